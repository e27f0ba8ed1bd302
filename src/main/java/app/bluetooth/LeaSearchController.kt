/*
 * Runs an LE Audio device search for the process given to startProcess and answers it with a
 * single LEA result, and separately reports BLE scan results for the connected-devices request.
 * startProcess stores the process, cancels the previous job and posts the start task with a 15 s
 * timeout. After that, scheduleDevice launches one coroutine per index of pendingDevices, and
 * continueSearch detaches the current device and advances that index. matchDevice probes a device
 * on Dispatchers.IO, applyModelAndCheckGroup maps a model code to a LeaModel, and
 * handleSingleDevice and handleMatchedPid decide whether to record, reply or move on. Every reply
 * checks and sets DualSharedPrefs.replied first, so only the first one posts a ConnectTask.
 */
package app.bluetooth

import text.StringUtils
import app.lorvevel.control.DeviceFlowManager
import app.device2.DeviceSession
import app.connect.DetachRequest
import app.prefs.DualSharedPrefs
import app.result.EqPayloadResult
import app.result.PendingResult
import lorvevel.plugin.PluginTaskRunnable
import app.task.ConnectTask
import util.ByteUtils
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothLeAudio
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.velveza.lorvevel_dellaudio_plugin.`LorvevelBluetooth$ConnectedDevicesResponse`
import com.velveza.lorvevel_dellaudio_plugin.`LorvevelBluetooth$DeviceStateResponse`
import com.velveza.lorvevel_dellaudio_plugin.`AppInfo$LEAProcess`
import com.velveza.lorvevel_dellaudio_plugin.`AppInfo$LEAResult`
import com.velveza.lorvevel_dellaudio_plugin.AppInfoLeaProcessBuilder
import com.velveza.lorvevel_dellaudio_plugin.LeaResultBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.min

/**
 * Holds the state of one search at a time: the process, the pending devices, the matched lists and
 * the running job. Starting a process or scheduling a device cancels the job left over from
 * before.
 */
class LeaSearchController(@JvmField val context: Context) {

    @JvmField val adapter: BluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * Owns the LE scanner, scan handlers and response builder that sendConnectedDevices drives,
     * and its lastScanTime feeds the delay in onPageChanged.
     */
    private val bluetoothHelper: BluetoothHelper = BluetoothHelper(context)
    @JvmField var leaResult: `AppInfo$LEAResult`? = null
    /**
     * When true, the next matchDevice detaches and destroys the connector before probing;
     * matchDevice and continueSearch reset it to false.
     */
    @JvmField var disconnecting: Boolean = false
    /**
     * Set only by startProcess; handleSingleDevice, handleMatchedPid and continueSearch read it,
     * so calling any of them first throws UninitializedPropertyAccessException.
     */
    lateinit var process: `AppInfo$LEAProcess`
    /**
     * Filled by computeHashedAddresses with one entry per device per call; nothing in this class
     * clears it.
     */
    @JvmField val hashedAddresses: ArrayList<String> = ArrayList()
    /**
     * Addresses of the devices that DeviceCallback reported as matched.
     */
    @JvmField val deviceList: ArrayList<String> = ArrayList()
    /**
     * Compared with the helper's lastScanTime in onPageChanged; the more recent of the two decides
     * how much of the scan window remains.
     */
    @JvmField var lastStartTime: Long = 0

    /**
     * Each task gets its own main-looper handler so it can be removed and reposted without
     * touching the others' queues.
     */
    private val pageHandler = Handler(Looper.getMainLooper())
    private val startHandler = Handler(Looper.getMainLooper())
    @JvmField val timeoutHandler = Handler(Looper.getMainLooper())
    private val retryHandler = Handler(Looper.getMainLooper())
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * Scan window length: onPageChanged waits out what is left of it, and sendConnectedDevices
     * uses it as the delay before stopCallback.
     */
    private val scanTimeoutMillis: Long = 7000

    /**
     * The ProfileTask instances share this controller and differ only by the int argument.
     * Handler.removeCallbacks matches by identity, so each must stay the same object for its
     * removal to work.
     */
    private val startRunnable: ProfileTask = ProfileTask(this, 0)
    @JvmField val retryRunnable: ProfileTask = ProfileTask(this, 1)
    @JvmField val connectRunnable: ProfileTask = ProfileTask(this, 2)
    @JvmField val pageDelayHandler = Handler(Looper.getMainLooper())

    /**
     * Page from the previous onPageChanged call, used to detect a move from SEARCH to HOME.
     */
    private var currentPageName: String = ""
    /**
     * Reset to true on every onPageChanged and cleared only on SEARCH to HOME.
     * sendConnectedDevices reads it to choose between restarting the scan and reporting the
     * partial result.
     */
    private var firstPage: Boolean = true
    private val pageRunnable: ProfileTask = ProfileTask(this, 3)
    @JvmField val timeoutRunnable: ProfileTask = ProfileTask(this, 4)
    @JvmField val scanRunnable: ProfileTask = ProfileTask(this, 5)
    private val pageTimeoutRunnable: ProfileTask = ProfileTask(this, 6)

    /**
     * Job of the current per-device coroutine: scheduleDevice replaces it and startProcess cancels
     * it.
     */
    @JvmField var job: Job? = Job()
    /**
     * Walked by index: continueSearch advances until the next index reaches the list size.
     */
    @JvmField val pendingDevices: MutableList<BluetoothDevice> = ArrayList()
    /**
     * Filled only in add-new auto search and sent together by continueSearch once pendingDevices
     * is exhausted; nothing here clears either list.
     */
    @JvmField val matchedNewDevices: MutableList<`AppInfo$LEAResult`.LEADevice> = ArrayList()
    @JvmField val matchedExistingDevices: MutableList<`AppInfo$LEAResult`.LEADevice> = ArrayList()
    @JvmField val pendingList: MutableList<Int> = mutableListOf()

    /**
     * Same identity rule as the ProfileTask fields: one listener per int argument, kept for the
     * controller's lifetime.
     */
    @JvmField val connectCallback: ProfileListener = ProfileListener(this, 2)
    @JvmField val bondCallback: ProfileListener = ProfileListener(this, 1)
    @JvmField val stateCallback: ProfileListener = ProfileListener(this, 0)
    @JvmField val profileListener: LeaProfileListener = LeaProfileListener(this)

    companion object {
        // Static entry points forwarding to the private implementations, so code outside the
        // class, Java included through @JvmStatic, can call them.
        @JvmStatic
        fun filterBondedLeDevices(ctrl: LeaSearchController, profile: BluetoothProfile): MutableList<BluetoothDevice> =
            ctrl.filterBondedLeDevices(profile)

        @JvmStatic
        suspend fun matchDevice(ctrl: LeaSearchController, oneDevice: BluetoothDevice, filterDellList: List<BluetoothDevice>): Boolean =
            ctrl.matchDevice(oneDevice, filterDellList)
    }

    /**
     * Returns the bonded devices whose address is among the LE Audio profile's connected devices,
     * in the order of the bonded set. For example, bonded A, B, C with connected B, D gives [B]. A
     * profile that is not BluetoothLeAudio throws ClassCastException at the cast.
     */
    private fun filterBondedLeDevices(profile: BluetoothProfile): MutableList<BluetoothDevice> {
        val leAudioProfile: BluetoothLeAudio = profile as BluetoothLeAudio
        val bondedDevices = adapter.bondedDevices
        val connectedDevices: MutableList<BluetoothDevice> = leAudioProfile.connectedDevices
        val arrayList: ArrayList<String> = ArrayList(connectedDevices.size)
        for (item: BluetoothDevice in connectedDevices) {
            arrayList.add(item.address)
        }
        // This address set is used only in a log line; the match below compares addresses against
        // connectedDevices2 directly.
        val set: Set<String?> = arrayList.toSet()
        val connectedDevices2: MutableList<BluetoothDevice> = leAudioProfile.connectedDevices
        for (device: BluetoothDevice in connectedDevices2) {
            val address = device.address
            DeviceSession.logMessage("RxBluetooth", "get lea profile connected device address $address")
        }
        // Keep only bonded devices that are also connected over the LE Audio profile
        val list: MutableList<BluetoothDevice> = ArrayList()
        for (bonded: BluetoothDevice in bondedDevices) {
            if (connectedDevices2.firstOrNull { it.address == bonded.address } != null) {
                val address2: String = bonded.address
                DeviceSession.logMessage("RxBluetooth", "get lea profile bonded device address $address2")
                DeviceSession.logMessage("RxBluetooth", "get lea profile match profile addresses $set")
                list.add(bonded)
            }
        }
        DeviceSession.logMessage("RxBluetooth", "get lea profile connected add to filterList $list")
        return list
    }

    /**
     * Runs DeviceCallback on Dispatchers.IO and waits for its Boolean. If the caller was
     * cancelled, await throws, the catch runs, and ensureActive rethrows the cancellation instead
     * of returning false.
     */
    private suspend fun matchDevice(oneDevice: BluetoothDevice, filterDellList: List<BluetoothDevice>): Boolean {
        // A probe left in the disconnecting state is cleared first: detach, wait 1000 ms, destroy
        // the shared connector, then wait another 500 ms before starting the new match.
        if (disconnecting) {
            DetachRequest()
            disconnecting = false
            delay(1000)
            DeviceSession.logMessage("pluginRepo", "bef destroy in LEA auto list exception")
            DeviceFlowManager.INSTANCE.mLorvevelConnector.destroy()
            delay(500)
        }
        // The new Job is a child of the calling coroutine's job, so cancelling job from
        // startProcess or scheduleDevice also cancels this match. As a supervisor it keeps a
        // failed match from cancelling the caller.
        val newJob = SupervisorJob(coroutineContext[Job])
        val deferred: Deferred<Any?> = CoroutineScope(Dispatchers.IO + newJob).async(
            block = DeviceCallback(
                this@LeaSearchController,
                oneDevice,
                filterDellList
            )
        )
        try {
            // Any failure inside the async block, including a result that is not a Boolean, is
            // reported as no match rather than propagated. A cancelled caller stops here.
            val wasMatchSuccessful = deferred.`await`() as Boolean
            val msg = "Was match successful?$wasMatchSuccessful"
            DeviceSession.logMessage("pluginRepo", msg)
            return wasMatchSuccessful
        } catch (e: Exception) {
            DeviceSession.logMessage("pluginRepo", "Matching failed: ${e.message}")
            coroutineContext.ensureActive()
            return false
        } finally {
            // A SupervisorJob with a parent stays active until completed, and the caller's job
            // would wait on it, so it is completed on every exit path.
            newJob.complete()
        }
    }


    /**
     * Handles a device without a product id. In add-new auto search it appends the device to
     * matchedNewDevices and moves on. In add-new single search it replies with this device and
     * ends without continuing. Outside add-new mode it simply moves to the next device. fullModel
     * is written only when showGroups is true.
     */
    suspend fun handleSingleDevice(
        resultBuilder: LeaResultBuilder,
        device: BluetoothDevice,
        currentIndex: Int,
        fullModel: String,
        showGroups: Boolean
    ) {
        if (process.isAddNewDevice) {
            if (process.isAutoSearch) {
                resultBuilder.setEnabled(true)
                val leDeviceBuilder: AppInfoLeaProcessBuilder = `AppInfo$LEAResult`.LEADevice.newBuilder()
                val leaModel = resultBuilder.getType2()
                leDeviceBuilder.setType(leaModel)
                val deviceAddress = device.address
                leDeviceBuilder.setAddress(deviceAddress)
                if (showGroups) {
                    leDeviceBuilder.setFullModel(fullModel)
                }
                val builtDevice = leDeviceBuilder.build()
                matchedNewDevices.add(builtDevice)
                continueSearch(currentIndex, resultBuilder)
            } else {
                // This branch ends the search with a reply, so the pending timeout task is removed
                // first.
                timeoutHandler.removeCallbacks(timeoutRunnable)
                resultBuilder.setEnabled(true)
                DeviceSession.notifyLeAudioDevice(device)
                val address = device.address
                resultBuilder.setAddress(address)
                if (showGroups) {
                    resultBuilder.setFullModel(fullModel)
                }
                val resultLead = resultBuilder.build() as `AppInfo$LEAResult`

                try {
                    // Only the first reply for a request posts, and replied is set before post. If
                    // building or posting throws, PluginTaskRunnable(15) is posted instead.
                    if (!DualSharedPrefs.replied) {
                        DualSharedPrefs.replied = true
                        val pendingResult = DualSharedPrefs.pendingResult
                        if (pendingResult != null) {
                            DualSharedPrefs.post(
                                ConnectTask(
                                    7,
                                    pendingResult,
                                    resultLead
                                )
                            )
                        } else return
                    } else return
                } catch (e: Exception) {
                    DualSharedPrefs.post(PluginTaskRunnable(15))
                    return
                }
            }
        } else {
            continueSearch(currentIndex, resultBuilder)
        }
    }

    /**
     * Handles a device that reported a product id, checking it against process.pIdList. In add-new
     * auto search, a pid already in the list goes to matchedExistingDevices and any other pid goes
     * to matchedNewDevices. In add-new single search only an unknown pid replies. Outside add-new
     * mode only a known pid replies; every other case moves to the next device.
     */
    suspend fun handleMatchedPid(
        ppid: String,
        resultBuilder: LeaResultBuilder,
        device: BluetoothDevice,
        currentIndex: Int,
        fullModel: String,
        showGroups: Boolean
    ) {

        var existingDeviceName: String? = null

        for (pid in process.pIdList) {
            // The raw lengths must be equal and the trimmed texts must also match. For example, "
            // 12" and "12 " (both length 3) match, but "12" and " 12" do not, because their
            // lengths differ.
            if (pid.length == ppid.length && pid.trim() == ppid.trim()) {
                existingDeviceName = pid
                break
            }
        }

        val handler1 = timeoutHandler
        val runnable = timeoutRunnable

        if (process.isAddNewDevice) {
            if (existingDeviceName != null) {
                DeviceSession.logMessage("RxBluetooth", "Lea process find a match pid found existing 1")
                if (process.isAutoSearch) {
                    resultBuilder.setEnabled(true)
                    val leDeviceBuilder: AppInfoLeaProcessBuilder = `AppInfo$LEAResult`.LEADevice.newBuilder()
                    val leaModel = resultBuilder.getType2()
                    leDeviceBuilder.setType(leaModel)
                    val deviceAddress = device.address
                    leDeviceBuilder.setAddress(deviceAddress)
                    if (showGroups) {
                        leDeviceBuilder.setFullModel(fullModel)
                    }
                    val modelString = ppid.trim()
                    leDeviceBuilder.setPid(modelString)
                    DeviceSession.logMessage("RxBluetooth", "Lea process find a match pid add one device ${leDeviceBuilder.build()}")
                    val builtDevice = leDeviceBuilder.build()
                    matchedExistingDevices.add(builtDevice)
                }
                // In single search a known pid is skipped in add-new mode; in both modes the
                // search continues with the next device.
                continueSearch(currentIndex, resultBuilder)
            } else {
                DeviceSession.logMessage("RxBluetooth", "Lea process find a match pid found not existing")
                if (process.isAutoSearch) {
                    resultBuilder.setEnabled(true)
                    val leDeviceBuilder: AppInfoLeaProcessBuilder = `AppInfo$LEAResult`.LEADevice.newBuilder()
                    val leaModel = resultBuilder.getType2()
                    leDeviceBuilder.setType(leaModel)
                    val deviceAddress = device.address
                    leDeviceBuilder.setAddress(deviceAddress)
                    if (showGroups) {
                        leDeviceBuilder.setFullModel(fullModel)
                    }
                    val modelString = ppid.trim()
                    leDeviceBuilder.setPid(modelString)
                    DeviceSession.logMessage("RxBluetooth", "Lea process find a match pid found not existing one device ${device.address}")
                    val builtDevice = leDeviceBuilder.build()
                    matchedNewDevices.add(builtDevice)
                } else {
                    // Single search on an unknown pid answers at once and returns from every path,
                    // so continueSearch at the end of this branch runs only for auto search.
                    handler1.removeCallbacks(runnable)
                    resultBuilder.setEnabled(true)

                    resultBuilder.setAddress(device.address)
                    if (showGroups) {
                        resultBuilder.setFullModel(fullModel)
                    }
                    val modelString = ppid.trim()
                    resultBuilder.setPid(modelString)
                    DeviceSession.notifyLeAudioDevice(device)
                    val leaResult = resultBuilder.build() as `AppInfo$LEAResult`
                    try {
                        if (DualSharedPrefs.replied) return
                        DualSharedPrefs.replied = true
                        val pendingResult = DualSharedPrefs.pendingResult
                        if (pendingResult != null) {
                            DualSharedPrefs.post(ConnectTask(7, pendingResult, leaResult))
                        }
                        return
                    } catch (e: Exception) {
                        DualSharedPrefs.post(PluginTaskRunnable(15))
                        return
                    }
                }
                continueSearch(currentIndex, resultBuilder)
            }
        } else {
            // Outside add-new mode only a pid already in pIdList ends the search with a reply;
            // anything else moves to the next device.
            if (existingDeviceName != null) {
                DeviceSession.logMessage("RxBluetooth", "Lea process find a match pid")
                handler1.removeCallbacks(runnable)
                resultBuilder.setEnabled(true)

                resultBuilder.setAddress(device.address)
                if (showGroups) {
                    resultBuilder.setFullModel(fullModel)
                }
                val modelString = ppid.trim()
                resultBuilder.setPid(modelString)
                DeviceSession.notifyLeAudioDevice(device)
                val leaResult = resultBuilder.build() as `AppInfo$LEAResult`
                try {
                    if (DualSharedPrefs.replied) return
                    DualSharedPrefs.replied = true
                    val pendingResult = DualSharedPrefs.pendingResult
                    if (pendingResult != null) {
                        DualSharedPrefs.post(ConnectTask(7, pendingResult, leaResult))
                    } else return
                } catch (e: Exception) {
                    DualSharedPrefs.post(PluginTaskRunnable(15))
                    return
                }
            } else {
                DeviceSession.logMessage("RxBluetooth", "Lea process no match go next device pidList ${process.pIdList}")
                DeviceSession.logMessage("RxBluetooth", "Lea process no match go next device current ppid $ppid")
                continueSearch(currentIndex, resultBuilder)
            }
        }
    }

    /**
     * Sets the builder's type from the model code, then reports whether that type fits the
     * requested group. The type is set even when the result is false. For example, "A522" with
     * earbuds sets WL3024 and returns false, while "A522" with headSet returns true.
     */
    fun applyModelAndCheckGroup(
        fullModel: String,
        resultBuilder: LeaResultBuilder,
        groupTypeOrNull: `AppInfo$LEAProcess`.GroupType?
    ): Boolean {
                when (fullModel) {
                        "AB30" -> resultBuilder.setType(`AppInfo$LEAResult`.LeaModel.EB525)
                        "8222" -> resultBuilder.setType(`AppInfo$LEAResult`.LeaModel.SL525)
                        "A520" -> resultBuilder.setType(`AppInfo$LEAResult`.LeaModel.WL5024)
                        "A522" -> resultBuilder.setType(`AppInfo$LEAResult`.LeaModel.WL3024)
                        "A526" -> resultBuilder.setType(`AppInfo$LEAResult`.LeaModel.WL7024)
                        else -> resultBuilder.setType(`AppInfo$LEAResult`.LeaModel.UNSPECIFIED)
                    }

                // A null or unknown group accepts every type, UNSPECIFIED included.
                return if (groupTypeOrNull == null || groupTypeOrNull == `AppInfo$LEAProcess`.GroupType.unknown) {
                        true
                    } else {
                        when (groupTypeOrNull) {
                                `AppInfo$LEAProcess`.GroupType.headSet -> (
                                        resultBuilder.getType2() == `AppInfo$LEAResult`.LeaModel.WL3024
                                                || resultBuilder.getType2() == `AppInfo$LEAResult`.LeaModel.WL5024
                                                || resultBuilder.getType2() == `AppInfo$LEAResult`.LeaModel.WL7024
                                        )

                                `AppInfo$LEAProcess`.GroupType.earbuds -> (resultBuilder.getType2() == `AppInfo$LEAResult`.LeaModel.EB525)
                                `AppInfo$LEAProcess`.GroupType.speakerPhone -> (resultBuilder.getType2() == `AppInfo$LEAResult`.LeaModel.SL525)
                                // unknown was already accepted above; it is listed again only to
                                // keep the when exhaustive, and UNRECOGNIZED is rejected.
                                `AppInfo$LEAProcess`.GroupType.unknown,
                                `AppInfo$LEAProcess`.GroupType.UNRECOGNIZED -> false
                            }
                    }
            }

    /**
     * For each device, reverses the order of the colon-separated address parts, passes them
     * through ByteUtils.toBytes, takes the MD5 digest, and appends at most the first 16 characters
     * of the formatted hex text to hashedAddresses.
     */
    fun computeHashedAddresses(devices: List<BluetoothDevice>) {
        for (device: BluetoothDevice in devices) {
            val addr = device.address
            val parts: List<String> = addr.split(":")
            // Address octets in reverse order, hashed with MD5; the first 16 hex chars are kept
            var addrInverse: String = ""
            // Each part is prepended, so parts AA, BB, CC build up as "AA", "BBAA", then "CCBBAA".
            for (i in parts.indices) {
                addrInverse = parts[i] + addrInverse
            }

            DeviceSession.logMessage("RxBluetooth", "addr direct mac reverse string: $addrInverse")

            var md5: String = ""
            try {
                val md: MessageDigest = MessageDigest.getInstance("MD5")
                val bytes: ByteArray? = ByteUtils.toBytes(addrInverse)
                // BigInteger with signum 1 reads the digest as a positive number, and toString(16)
                // drops leading zeros, so this hex text can be shorter than 32 characters before
                // formatHexDigest is applied.
                md5 = StringUtils.formatHexDigest(BigInteger(1, md.digest(bytes)).toString(16))
            } catch (_: Exception) {
            }

            // min keeps substring in range when the text is shorter than 16 characters.
            val hashedAddress: String = md5.substring(0, min(md5.length, 16))
            hashedAddresses.add(hashedAddress)
        }
    }

    /**
     * Entry point of a search: must run before any handler that reads process.
     */
    fun startProcess(leaProcess: `AppInfo$LEAProcess`) {
        this.process = leaProcess
        DeviceSession.logMessage("RxBluetooth", "get lea profile " + leaProcess.groupType)
        startHandler.removeCallbacks(startRunnable)
        timeoutHandler.removeCallbacks(timeoutRunnable)
        // Cancelling the old job stops a per-device coroutine left over from an earlier search.
        job?.cancel()
        // With Bluetooth on, the start task runs at once and the timeout task is queued 15000 ms
        // later.
        if (adapter.isEnabled) {
            startHandler.post(startRunnable)
            timeoutHandler.postDelayed(timeoutRunnable, 15000)
            return
        }
        // With Bluetooth off, the request gets an immediate reply with enabled set to false,
        // subject to the same replied rule.
        val leaResultBuilder: LeaResultBuilder = `AppInfo$LEAResult`.newBuilder()
        leaResultBuilder.setEnabled(false)
        val leaResult1 = leaResultBuilder.build() as `AppInfo$LEAResult`
        try {
            if (DualSharedPrefs.replied) {
                return
            }
            DualSharedPrefs.replied = true
            val pendingResult = DualSharedPrefs.pendingResult
            if (pendingResult != null) {
                DualSharedPrefs.post(ConnectTask(7, pendingResult, leaResult1))
            }
        } catch (e: Exception) {
            DualSharedPrefs.post(PluginTaskRunnable(15))
        }
    }

    /**
     * Queues pageRunnable after a delay and scanRunnable 4000 ms after that. The delay is zero
     * when no scan has run yet, or when moving from SEARCH to HOME. Otherwise it is what remains
     * of the 7000 ms window since the later of lastStartTime and the helper's lastScanTime.
     * Example: start 2000 ms ago and scan 5000 ms ago give elapsed = 2000 and delay = 5000, so
     * pageRunnable runs at 5000 ms and scanRunnable at 9000 ms.
     */
    fun onPageChanged(currentPage: String) {
        this.firstPage = true
        var delay = 0L
        if (this.bluetoothHelper.lastScanTime > 0) {
            if (currentPage == HomeTab.HOME.value && currentPageName == HomeTab.SEARCH.value) {
                this.firstPage = false
            }
            if (this.firstPage) {
                // Wait out whatever is left of the scan window since the last start or scan
                val elapsed = min(
                    (System.currentTimeMillis() - this.lastStartTime),
                    (System.currentTimeMillis() - this.bluetoothHelper.lastScanTime)
                )
                if (elapsed < scanTimeoutMillis) {
                    delay = scanTimeoutMillis - elapsed
                }
            }
        }
        this.currentPageName = currentPage
        this.pageDelayHandler.removeCallbacks(scanRunnable)
        this.pageHandler.removeCallbacks(pageRunnable)
        this.pageDelayHandler.postDelayed(scanRunnable, delay + 4000)
        this.pageHandler.postDelayed(pageRunnable, delay)
    }

    /**
     * Answers the connected-devices request. With Bluetooth off it flushes an empty response at
     * once. Otherwise it either restarts the scan or, when firstPage is false, flushes what the
     * running scan has collected and starts collecting again.
     */
    fun sendConnectedDevices() {
        val enabled = this.adapter.isEnabled
        val complete: PendingResult = EqPayloadResult.connectedDevicesResult
        if (enabled) {
            val helper = this.bluetoothHelper
            val timeout = this.scanTimeoutMillis
            val freshScan = this.firstPage
            val emptyBuilder = `LorvevelBluetooth$ConnectedDevicesResponse`.newBuilder()
            helper.responseBuilder = emptyBuilder
            // In the fresh-scan path this empty payload is the only one set here, and flush is not
            // called in that path.
            complete.payload = emptyBuilder.build().toByteArray()
            if (!helper.isBluetoothEnabled()) {
                val resetBuilder = `LorvevelBluetooth$ConnectedDevicesResponse`.newBuilder()
                helper.responseBuilder = resetBuilder
                complete.payload = resetBuilder.build().toByteArray()
                complete.flush()
            } else {
                // The scanner is fetched lazily on first use; the non-null assertion throws if the
                // helper has no adapter.
                if (helper.leScanner == null) {
                    helper.leScanner = helper.adapter!!.bluetoothLeScanner
                }
                // A fresh scan cancels the queued scan and stop tasks, stops a running scan,
                // queues stopCallback after the scan window, clears the collected devices, and
                // posts the scan again when permissions allow.
                if (freshScan) {
                    System.currentTimeMillis()
                    helper.mainHandler.removeCallbacks(helper.scanCallback)
                    helper.callbackHandler.removeCallbacks(helper.stopCallback)
                    if (helper.scanning && helper.isBluetoothEnabled() && BluetoothHelper.checkPermissions(helper.context)) {
                        helper.leScanner?.stopScan(helper.timeoutRunnable)
                    }
                    helper.callbackHandler.postDelayed(helper.stopCallback, timeout)
                    try {
                        helper.devices.clear()
                        helper.responseBuilder = `LorvevelBluetooth$ConnectedDevicesResponse`.newBuilder()
                        if (BluetoothHelper.checkPermissions(helper.context)) {
                            helper.mainHandler.post(helper.scanCallback)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // Report what the running scan has found so far, then start collecting again
                    helper.callbackHandler.removeCallbacks(helper.stopCallback)
                    complete.payload = helper.responseBuilder.build().toByteArray()
                    complete.flush()
                    helper.devices.clear()
                    helper.responseBuilder = `LorvevelBluetooth$ConnectedDevicesResponse`.newBuilder()
                    helper.callbackHandler.postDelayed(helper.stopCallback, timeout)
                    // If no scan is running, one is restarted so the newly queued stopCallback has
                    // results to collect.
                    if (!helper.scanning) {
                        helper.mainHandler.removeCallbacks(helper.scanCallback)
                        try {
                            helper.devices.clear()
                            helper.responseBuilder = `LorvevelBluetooth$ConnectedDevicesResponse`.newBuilder()
                            if (BluetoothHelper.checkPermissions(helper.context)) {
                                helper.mainHandler.post(helper.scanCallback)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } else {
            // With the adapter off, an empty response is flushed right away and no scan is
            // touched.
            complete.payload = `LorvevelBluetooth$ConnectedDevicesResponse`.newBuilder().build().toByteArray()
            complete.flush()
        }

    }
    /**
     * Detaches the current device, marks the session DISCONNECTED, waits 300 ms, and then
     * schedules the next index. When no device is left it ends the search with one reply. For
     * example, with 3 pending devices, currentIndex 2 gives nextIndex 3, which is not below 3, so
     * the search finishes.
     */
    suspend fun continueSearch(currentIndex: Int, resultBuilder: LeaResultBuilder) {
        DeviceSession.logMessage("RxBluetooth", "disconnect device go next device ${pendingDevices.size}")
        DetachRequest()
        val nextIndex = currentIndex + 1
        DeviceSession.connectionState = `LorvevelBluetooth$DeviceStateResponse`.ConnectionState.DISCONNECTED
        delay(300)
        disconnecting = false
        if (nextIndex < pendingDevices.size) {
            scheduleDevice(nextIndex)
        } else if (process.isAutoSearch) {
            DeviceSession.logMessage("RxBluetooth", "Auto search reach no more device disconnect device go back")
            // Auto search succeeds if either list holds a device; both lists go out together in
            // one result.
            val totalDevices = matchedNewDevices.size + matchedExistingDevices.size
            if (totalDevices > 0) {
                resultBuilder.setEnabled(true)

                timeoutHandler.removeCallbacks(timeoutRunnable)

                resultBuilder.addAllExistingDevices(matchedExistingDevices)
                resultBuilder.addAllNewDevices(matchedNewDevices)
                DeviceSession.logMessage("RxBluetooth", "Auto search reach no more device exist: $matchedExistingDevices new: $matchedNewDevices")
                val leaResult = resultBuilder.build() as `AppInfo$LEAResult`
                if (!DualSharedPrefs.replied) {
                    try {
                        DualSharedPrefs.replied = true
                        val pendingResult = DualSharedPrefs.pendingResult
                        if (pendingResult != null) {
                            DualSharedPrefs.post(ConnectTask(7, pendingResult, leaResult))
                        }
                    } catch (e: Exception) {
                        DualSharedPrefs.post(PluginTaskRunnable(15))
                    }
                }
            } else {
                DeviceSession.logMessage("RxBluetooth", "Auto search reach no more device result empty")
                timeoutHandler.removeCallbacks(timeoutRunnable)
                // No device was recorded during the walk, so the result is sent with enabled
                // false.
                resultBuilder.setEnabled(false)
                val leaResult = resultBuilder.build() as `AppInfo$LEAResult`
                if (!DualSharedPrefs.replied) {
                    try {
                        DualSharedPrefs.replied = true
                        val pendingResult = DualSharedPrefs.pendingResult
                        if (pendingResult != null) {
                            DualSharedPrefs.post(ConnectTask(7, pendingResult, leaResult))
                        }
                    } catch (e: Exception) {
                        DualSharedPrefs.post(PluginTaskRunnable(15))
                    }
                }
            }
        } else {
            // A non-auto search that reaches the end never matched a device, since a match replies
            // and returns earlier, so it replies with enabled false.
            timeoutHandler.removeCallbacks(timeoutRunnable)
            resultBuilder.setEnabled(false)
            val leaResult = resultBuilder.build() as `AppInfo$LEAResult`
            if (!DualSharedPrefs.replied) {
                try {
                    DualSharedPrefs.replied = true
                    val pendingResult = DualSharedPrefs.pendingResult
                    if (pendingResult != null) {
                        DualSharedPrefs.post(ConnectTask(7, pendingResult, leaResult))
                    }
                } catch (e: Exception) {
                    DualSharedPrefs.post(PluginTaskRunnable(15))
                }
            }
        }
    }

    /**
     * Launches GetDeviceInfoJob for one index under a new root Job, not a child of the caller. The
     * previous job is cancelled first, so only one per-device coroutine runs at a time.
     */
    fun scheduleDevice(currentIndex: Int) {
        job?.cancel()
        val newJob = Job()
        job = newJob
        CoroutineScope(Dispatchers.IO + newJob).launch(
            block = GetDeviceInfoJob(this@LeaSearchController, currentIndex)
        )
    }

}

/**
 * One bonded LE device matched by the LEA auto filter. A device in the filtered list matches at
 * once; any other is probed by connecting to it (the next match destroys the connector again).
 * A match adds the device's address to the owner's deviceList; the result is the Boolean match.
 */
class DeviceCallback(
    private val owner: LeaSearchController,
    private val device: BluetoothDevice,
    private val filterDellList: List<BluetoothDevice>,
) : suspend (CoroutineScope) -> Any? {
    /**
     * Because || short-circuits, ConnectAsyncJob is created and run only when the address is not
     * in filterDellList; any result of run other than 1 counts as no match.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val matched = filterDellList.any { it.address == device.address } ||
            ConnectAsyncJob(owner, device).run() == 1
        if (matched) {
            owner.deviceList.add(device.address)
        }
        return matched
    }
}
