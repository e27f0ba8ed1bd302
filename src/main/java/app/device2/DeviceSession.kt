/*
 * Holds the plugin's single Bluetooth session: the method channels, the connected device, its
 * connection state, and helpers that report results back through the shared result slots.
 * connectDevice resolves a device by address, resets the result slots and asks the plugin to
 * connect. The connector later reports numeric events to onConnectionEvent, which maps each one to
 * a ConnectionState and publishes it through setConnectionState. The other methods report
 * permission, location and push notification status into result slots, post a local notification,
 * or open map navigation. The lateinit fields, above all pluginprocess, context, engineContext and
 * bluetoothAdapter, must be assigned before these methods run.
 */
package app.device2

import lorvevel.plugin.LorvevelPlugin
import lorvevel.plugin.DeferredActionRunnable
import lorvevel.plugin.PluginTaskRunnable
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.bluetooth.LeaSearchController
import app.channels.ActivityLauncher
import app.result.EqPayloadResult
import app.result.BoolResultTask
import app.result.ProfileResult
import app.result.ResultSlot
import app.io.CleanupTask
import bridge.PluginChannel
import com.dell.dellaudio.R
import com.velveza.lorvevel_dellaudio_plugin.`LorvevelBluetooth$DeviceStateResponse`
import com.velveza.lorvevel_dellaudio_plugin.`Peq$EqSheetResponse`
import com.velveza.lorvevel_dellaudio_plugin.`Push$PushNotificationState`
import app.lorvevel.control.DeviceFlowManager
import notifications.BubbleSupport
import notifications.ChannelSupport
import notifications.GroupSupport
import notifications.HistorySupport
import notifications.IconSupport
import notifications.NotificationDispatcher
import notifications.NotificationSideChannel
import notifications.NotificationTask
import notifications.StyleSupport
import usertrigger.PermissionCompat
import app.prefs.DualSharedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.ArrayList
import device.PeqMapper
import java.util.UUID

object DeviceSession {
    /**
     * Reading any lateinit field below before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bluetoothAdapter: LeaSearchController
    lateinit var statusMethodChannel: PluginChannel
    lateinit var peqMethodChannel: PluginChannel
    lateinit var pushNotificationMethodChannel: PluginChannel
    lateinit var deviceMethodChannel: PluginChannel
    lateinit var connectionMethodChannel: PluginChannel
    lateinit var firmwareMethodChannel: PluginChannel
    lateinit var pairMethodChannel: PluginChannel
    lateinit var eventChannel: Job

    /**
     * When true, a 1022 disconnect event skips sendEngineStatus.
     */
    var reconnectPending = false
    @JvmField
    var connectedDevice: BluetoothDevice?=null
    /**
     * Starts as DISCONNECTED. setConnectionState writes it and then posts the task that reports
     * it.
     */
    @JvmField var connectionState: `LorvevelBluetooth$DeviceStateResponse`.ConnectionState = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.DISCONNECTED
    @JvmField
    var connectAttempts =0
    @JvmField
    var pendingStateCount =0
    @JvmField
    var pendingEventCount =0
    @JvmField var pendingMessages : ArrayList<PeqMapper> = ArrayList()
    /** Set while DeviceState events are held back until the device is initialized. */
    @JvmField var suppressStateEvent = false
    /** The running job that a failed or dropped connect cancels. */
    @JvmField var pendingTask: Job? = null
    /**
     * The activity of this plugin instance is used for permission checks, system services and
     * starting activities.
     */
    lateinit var pluginprocess : LorvevelPlugin
    lateinit var context : Context
    /**
     * showNotification uses this context for the notification channel, the launch intent, the
     * builder and the dispatcher.
     */
    lateinit var engineContext : Context


    private val eqSheetResponse: `Peq$EqSheetResponse` = `Peq$EqSheetResponse`.newBuilder().build()
    private val backgroundScope = CoroutineScope(Dispatchers.IO);

    // Logging is disabled; messages are dropped.
    @JvmStatic
    fun logMessage(tag: String, message: String){
    }

    /**
     * Clears six EqPayloadResult slots and the profile result. This runs before each connect
     * attempt and at the end of sendEngineStatus.
     */
    fun  resetAllChannels(){
        EqPayloadResult.sentinelK.reset()
        EqPayloadResult.sentinelL.reset()
        EqPayloadResult.sentinelR.reset()
        EqPayloadResult.sentinelS.reset()
        EqPayloadResult.sentinelY.reset()
        EqPayloadResult.sentinelJ.reset()
        ProfileResult.instance.reset()
    }

    /**
     * Both tasks go to the plugin handler, so nothing is posted while that handler is null. An
     * exception while posting the cleanup task is swallowed, so the slots are still reset
     * afterwards.
     */
    fun sendEngineStatus(context: Context, isRelease:Boolean) {
        LorvevelPlugin.handler?.post(ProcessStopTask(isRelease))
        try {
            LorvevelPlugin.handler?.post(CleanupTask(context,2))
        }catch (e : Exception){}

        resetAllChannels()
    }

    /**
     * Creates the notification channel with high importance on first use, then builds a
     * notification that opens the app's launch activity with action SELECT_NOTIFICATION. The
     * device name, message, type and firmware version are carried as extras. If the app has no
     * launch intent, the intent is null.
     */
    fun showNotification(deviceName: String, notificationTxt: String, entity: String, fwVersion: String) {
        val context = engineContext
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var _channel = notificationManager.getNotificationChannel("dellaudio.apps.notifications")
        if (_channel==null) {
            _channel = NotificationChannel(
                "dellaudio.apps.notifications",
                "ACME_SOUND_CHANNEL",
                NotificationManager.IMPORTANCE_HIGH
            )
            val context1 = engineContext
            val manager1 =
                context1.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager1.createNotificationChannel(_channel)
        }
        val packageName = engineContext.packageName
        val intent =
            engineContext.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                action = "SELECT_NOTIFICATION"
                putExtra("notificationId", 1101)
                putExtra("deviceId", deviceName)
                putExtra("message", notificationTxt)
                putExtra("type", entity)
                putExtra("fwVersion", fwVersion)
            }


        // The request code is derived from a random UUID. Each notification therefore gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier one.
        val contentIntent = PendingIntent.getActivity(engineContext, UUID.randomUUID().mostSignificantBits.toInt(),intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT);


        val context1 = engineContext
        val actions = arrayListOf<Notification>()
        val extraNotifications = arrayListOf<Notification>()
        val wearableActions = arrayListOf<Notification.Action>()
        // This default Notification only supplies values to the builder. Only its time, icon,
        // stream type and the AUTO_CANCEL flag are set.
        val mNotification = Notification().apply {
            `when` = System.currentTimeMillis()
            audioStreamType = -1
        }
        val invisibleActions = ArrayList<String>()
        mNotification.icon = R.mipmap.ic_launcher
        mNotification.flags =
            mNotification.flags or Notification.FLAG_AUTO_CANCEL

        // Messages longer than 5120 characters are cut. For example, a 6000-character text shows
        // its first 5120 characters.
        val trimmedMessage = if (notificationTxt.length > 5120)
            notificationTxt.subSequence(0, 5120)
        else
            notificationTxt

        ArrayList<Any>()
        val extras = Bundle()
        val b = ChannelSupport.createBuilder(context1, "dellaudio.apps.notifications")
        b.setWhen(mNotification.`when`)
            .setSmallIcon(mNotification.icon, mNotification.iconLevel)
            .setContent(mNotification.contentView)
            .setTicker(mNotification.tickerText, null)
            .setVibrate(mNotification.vibrate)
            .setLights(
                mNotification.ledARGB,
                mNotification.ledOnMS,
                mNotification.ledOffMS
            )
            .setOngoing((mNotification.flags and Notification.FLAG_ONGOING_EVENT) != 0)
            .setOnlyAlertOnce((mNotification.flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0)
            .setAutoCancel((mNotification.flags and Notification.FLAG_AUTO_CANCEL) != 0)
            .setDefaults(mNotification.defaults)
            .setContentTitle(null)
            .setContentText(trimmedMessage)
            .setContentInfo(null)
            .setContentIntent(contentIntent)
            .setDeleteIntent(mNotification.deleteIntent)
            .setFullScreenIntent(
                null,
                (mNotification.flags and Notification.FLAG_HIGH_PRIORITY) != 0
            )
            .setNumber(0)

            .setProgress(0, 0, false)
        IconSupport.setLargeIcon(b, null)
        b.setSubText(null)
            .setUsesChronometer(false)
            .setPriority(Notification.PRIORITY_DEFAULT)
        // Entries of these lists are not supported; any entry aborts with ClassCastException.
        val actionIterator = actions.iterator()
        if (actionIterator.hasNext()) {
            actionIterator.next().javaClass
            throw ClassCastException()
        }
        b.setShowWhen(true)
        GroupSupport.setLocalOnly(b, false)
        GroupSupport.setGroup(b, null)
        GroupSupport.setSortKey(b, null)
        GroupSupport.setGroupSummary(b, false)
        StyleSupport.setCategory(b, null)
        StyleSupport.setColor(b, 0)
        StyleSupport.setVisibility(b, 0)
        StyleSupport.setPublicVersion(b, null)
        StyleSupport.setSound(b, mNotification.sound, mNotification.audioAttributes)
        if (!invisibleActions.isEmpty()) {
            for (item in invisibleActions) {
                StyleSupport.addPerson(b, item)
            }
        }
        // wearableActions is created empty above, so this branch is skipped, carExtras stays null,
        // and setExtras receives null.
        val carExtras: Bundle?
        if (wearableActions.size > 0) {
            carExtras = Bundle()
            var carExtender = carExtras.getBundle("android.car.EXTENSIONS")
            if (carExtender == null) {
                carExtender = Bundle()
            }
            val wearExtender = Bundle(carExtender)
            val wearOnlyActions = Bundle()
            if (wearableActions.size > 0) {
                Integer.toString(0)
                if (wearableActions[0] == null) {
                    Bundle()
                    throw NullPointerException()
                }
                throw ClassCastException()
            }
            carExtender.putBundle("invisible_actions", wearOnlyActions)
            wearExtender.putBundle("invisible_actions", wearOnlyActions)
            carExtras.putBundle("android.car.EXTENSIONS", carExtender)
            extras.putBundle("android.car.EXTENSIONS", wearExtender)
        } else {
            carExtras = null
        }
        b.setExtras(carExtras)
        HistorySupport.setRemoteInputHistory(b, null)
        ChannelSupport.setBadgeIconType(b, 0)
        ChannelSupport.setSettingsText(b, null)
        ChannelSupport.setShortcutId(b, null)
        ChannelSupport.setTimeoutAfter(b, 0L)
        ChannelSupport.setGroupAlertBehavior(b, 0)
        ChannelSupport.setColorized(b, true)
        // The channel id is a non-empty literal, so this always runs and clears builder-level
        // sound, defaults, lights and vibration.
        if (!TextUtils.isEmpty("dellaudio.apps.notifications")) {
            b.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
        }
        val extraIterator = extraNotifications.iterator()
        if (extraIterator.hasNext()) {
            extraIterator.next().javaClass
            throw ClassCastException()
        }
        BubbleSupport.setAllowSystemGeneratedContextualActions(b, true)
        BubbleSupport.setBubbleMetadata(b, null)
        val notification = b.build()

        val context2 = engineContext
        val notificationCompatManager = NotificationDispatcher(context2)
        val context4 = engineContext
        // From API 33 a result other than 0 (PERMISSION_GRANTED) ends the call silently, and
        // nothing is posted. Below API 33 there is no such permission to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PermissionCompat.checkSelfPermission(context4, "android.permission.POST_NOTIFICATIONS") != 0) {
            return
        }

        // Each call draws a fresh random id. notify therefore adds a new entry instead of
        // replacing an earlier notification with the same tag and id.
        val id = UUID.randomUUID().mostSignificantBits.toInt()
        val extras2 = notification.extras
        // When the built extras request the side channel, the notification is queued as a task on
        // the shared side channel, which is created lazily under its lock. Any notification
        // already shown with this id is then cancelled. Otherwise it is posted directly with a
        // null tag.
        if (extras2 != null && extras2.getBoolean("android.support.useSideChannel")) {
            val task = NotificationTask(context2.getPackageName(), id, notification)
            synchronized(NotificationDispatcher.sideChannelLock) {
                if (NotificationDispatcher.sideChannel == null) {
                    NotificationDispatcher.sideChannel =
                        NotificationSideChannel(context2.getApplicationContext())
                }
                NotificationDispatcher.sideChannel!!.handler.obtainMessage(0, task).sendToTarget()
            }
            notificationCompatManager.manager.cancel(null as String?, id)
            return
        }

        notificationCompatManager.manager.notify(null as String?, id, notification)

    }
    /**
     * The device argument is not passed on. Only a DeferredActionRunnable with code 1 is posted to
     * the plugin handler.
     */
    fun notifyLeAudioDevice(leAudioDevice: BluetoothDevice) {
        val plugin = pluginprocess
        LorvevelPlugin.handler?.post(DeferredActionRunnable(plugin, 1))
    }
    /**
     * Location counts as available only when fine location is granted and, from API 31, the GPS
     * provider is also enabled.
     */
    fun checkLocationAccess(
    ) {
        var locationEnabled =
            PermissionCompat.checkSelfPermission(pluginprocess.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            val locationManager =
                pluginprocess.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationEnabled =
                locationEnabled && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        try {
            // The flag is set before the result is posted, so only the first call reports while
            // the flag stays set. This holds even when pendingResult is null. An exception here
            // posts PluginTaskRunnable(13) instead.
            if (!ActivityLauncher.locationReported) {
                ActivityLauncher.locationReported = true
                ActivityLauncher.pendingResult?.let {
                    DualSharedPrefs.post(BoolResultTask(it, locationEnabled, 1))
                }
            }
        } catch (e: Exception) {
            DualSharedPrefs.post(PluginTaskRunnable(13))
        }
    }
    /**
     * A null or empty address returns at once, without changing connectionState. If connect
     * throws, task 4 is posted and the state becomes DISCONNECTED.
     */
    fun connectDevice(rawId: String?) {
        if (rawId == null || rawId.isEmpty()) return
        connectedDevice = bluetoothAdapter.adapter.getRemoteDevice(rawId)

        if (connectedDevice != null) {
            try {
                resetAllChannels()
                pluginprocess.connect(connectedDevice!!)
            } catch (e: Exception) {
                try {
                    LorvevelPlugin.handler?.post(PluginTaskRunnable(4))
                } catch (e: Exception) {
                }
                setConnectionState(`LorvevelBluetooth$DeviceStateResponse`.ConnectionState.DISCONNECTED)
            }
        } else setConnectionState(`LorvevelBluetooth$DeviceStateResponse`.ConnectionState.DISCONNECTED)
    }

    /**
     * As a side effect, this sets LorvevelPlugin.started to true only when every required
     * permission is granted. The payload is 1 when all permissions are granted, 2 when some are
     * missing but permissionGranted is set, and 0 otherwise.
     */
    fun refreshPermissions() {
        val plugin = pluginprocess
        LorvevelPlugin.started = true
        for (permission in LorvevelPlugin.requiredPermissions) {
            if (PermissionCompat.checkSelfPermission(plugin.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                LorvevelPlugin.started = false
                break
            }
        }
        if (LorvevelPlugin.started) {
            EqPayloadResult.sentinelM.setPayload(1)
        } else if (LorvevelPlugin.permissionGranted) {
            EqPayloadResult.sentinelM.setPayload(2)
        } else {
            EqPayloadResult.sentinelM.setPayload(0)
        }
    }

    fun sendPushNotificationState() {
        val plugin = pluginprocess
        // Below API 33 the status follows whether notifications are enabled for the app. Only 2
        // maps to authorized.
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionCompat.checkSelfPermission(plugin.activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) 2 else 1
        }
        else
            if ((plugin.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()) 2 else 1
        // The authorization state is serialized as protobuf bytes into the push result slot and
        // then flushed.
        val st = ResultSlot.pushResult
        st.payload = `Push$PushNotificationState`.newBuilder()
            .applyState(if (status == 2) `Push$PushNotificationState`.AuthorizationState.authorized else `Push$PushNotificationState`.AuthorizationState.denied).build().toByteArray()
        st.flush()
    }

    fun openNavigation(latitude: Double, longitude: Double, address: String) {
        val plugin = pluginprocess
        // A blank address does nothing. The Google Maps navigation URI is preferred. When no
        // activity can handle it, the web directions URL built from the address is opened instead.
        if (address.isNotEmpty()) {

            val navUri = Uri.parse("google.navigation:q=" + Uri.encode(address))
            val mapIntent = Intent(Intent.ACTION_VIEW, navUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (mapIntent.resolveActivity( plugin.activity.packageManager) != null)
                plugin.activity.startActivity(mapIntent, null)
            else {
                logMessage("pluginRepo", "call google openmap but map package not available")
                val GMAPS_URL =
                    if (address.isNotEmpty())
                        "https://www.google.com/maps/dir/?api=1&destination=" +
                                "(" + address + ")" +
                                "&travelmode=driving&dir_action=navigate"
                    else
                        "https://www.google.com/maps/dir/?api=1&destination=" + latitude + "," + longitude
                val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(GMAPS_URL))
                plugin.activity.startActivity(mapsIntent, null)
            }
        }
    }

    /**
     * The field is written before task 6 is posted, so the posted task runs after the new state is
     * stored.
     */
    fun setConnectionState(state: `LorvevelBluetooth$DeviceStateResponse`.ConnectionState) {
        connectionState = state
        DualSharedPrefs.post(PluginTaskRunnable(6))
    }

    /**
     * Maps connector events as follows: 1022 to DISCONNECTED, 1011 to CONNECTING, 1021 to
     * DISCONNECTING, 1012 to ONINITIALIZED, 1031 to CONNECTFAIL and 1032 to INITIALIZATIONFAIL.
     * Any other id becomes CONNECTTIMEOUT. Every branch ends in setConnectionState.
     */
    fun onConnectionEvent(eventId: Int, causeCode: Int) {
        val state: `LorvevelBluetooth$DeviceStateResponse`.ConnectionState
        when (eventId) {
            1022 -> {

                try {


                    // A non-release engine status is sent only when no reconnect is pending,
                    // isDebug is set and the plugin is not detaching.
                    if(!reconnectPending&& LorvevelPlugin.isDebug) {
                        if(!LorvevelPlugin.detaching)
                            sendEngineStatus(context.applicationContext,false)
                        else{
                            logMessage("pluginRepo","Lorvevel connector disconnect but detachjob destroying")
                        }
                    }
                    logMessage("pluginRepo","Lorvevel connector disconnect p1 code: "+causeCode)
                    // Only cause code 8 flushes true to sentinelC. Other codes only reach the log
                    // call.
                    if(causeCode == 8){
                        val linkKeyResult = EqPayloadResult.sentinelC
                        linkKeyResult.payload = true
                        linkKeyResult.flush()
                    }

                }
                catch (e:Exception){
                    // An exception here is passed to logMessage, which drops it. The state still
                    // becomes DISCONNECTED.
                    logMessage("pluginRepo","Lorvevel connector disconnect catch exception "+e)
                }
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.DISCONNECTED
            }
            1011 -> {
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.CONNECTING
            }
            1021 -> {
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.DISCONNECTING
            }
            1012 -> {
                // Reaching the initialized state clears the flow manager's initializing flag.
                DeviceFlowManager.INSTANCE.initializing = false
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.ONINITIALIZED
            }
            1031 -> {
                // A failed connect sends the release variant of the engine status, and only in
                // debug mode.
                if(LorvevelPlugin.isDebug)
                sendEngineStatus(context.applicationContext,true)
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.CONNECTFAIL
            }
            1032 -> {
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.INITIALIZATIONFAIL
            }
            else -> {
                state = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.CONNECTTIMEOUT
            }
        }
        setConnectionState(state)
    }
}
