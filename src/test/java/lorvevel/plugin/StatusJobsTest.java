package lorvevel.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import app.result.EqPayloadResult;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$AppPackageInfo;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;
import com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState;
import com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState.AuthorizationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status channel's jobs, from the host's call on LorvevelPlugin to the phone (Robolectric's
 * permissions, notification manager, location manager, activities) or the headset stand-in and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private PluginHost host;

    @Before
    public void attach() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB158x");
        config.put("link", "gatt");
        host = new PluginHost(config);
        // the stream's slot is a static shared by the tests: each starts and ends without a timeout
        EqPayloadResult.sentinelC.reset();
    }

    @After
    public void detach() throws Exception {
        host.detach();
        EqPayloadResult.sentinelC.reset();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private List<ConnectionState> states() throws Exception {
        List<ConnectionState> states = new ArrayList<>();
        for (Object event : host.events("DeviceState")) {
            states.add(LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event).getState());
        }
        return states;
    }

    private AuthorizationState pushState(String method) throws Exception {
        return Push$PushNotificationState.parseFrom((byte[]) host.call("status", method, null).value).getState();
    }

    @Test
    public void pushNotificationPermissionFollowsTheGrant() throws Exception {
        assertEquals(AuthorizationState.authorized, pushState("getPushNotificationPermission"));
        shadowOf(host.application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // the request answers with the state as it is, as the get does
        assertEquals(AuthorizationState.denied, pushState("requestPushNotificationPermission"));
        assertEquals(AuthorizationState.denied, pushState("getPushNotificationPermission"));
    }

    @Test
    public void locationPermissionNeedsFineLocationAndGps() throws Exception {
        assertEquals(true, host.call("status", "getLocationPermission", null).value);
        assertEquals(true, host.call("status", "isPreciseLocation", null).value);
        LocationManager location = (LocationManager) host.application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, host.call("status", "getLocationPermission", null).value);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(host.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(false, host.call("status", "isPreciseLocation", null).value);
    }

    /** Makes the host app's launcher activity known: the notification opens it. */
    private void launcher() throws Exception {
        ComponentName launcher = new ComponentName(host.application, "HostActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.application.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(host.application.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    @Test
    public void createLocalNotificationPostsItUnlessNotificationsAreDenied() throws Exception {
        launcher();
        NotificationManager manager = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        PluginHost.Answer answer = host.call("status", "createLocalNotification",
                map("deviceId", "Headset", "message", "Update ready", "type", "fw", "fwVersion", "1.2.4"));
        assertEquals(1, answer.count);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("dellaudio.apps.notifications", notification.getChannelId());
        assertEquals("Update ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("SELECT_NOTIFICATION", launch.getAction());
        assertEquals("Headset", launch.getStringExtra("deviceId"));
        assertEquals("fw", launch.getStringExtra("type"));
        assertEquals("1.2.4", launch.getStringExtra("fwVersion"));

        // without the permission nothing is posted; the call is answered all the same
        shadowOf(host.application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(1, host.call("status", "createLocalNotification",
                map("deviceId", "Headset", "message", "Again", "type", "fw", "fwVersion", "1.2.4")).count);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void notificationAppLaunchDetailsAreTheExtrasOfTheNotificationTheHostWasLaunchedFrom() throws Exception {
        launcher();
        assertNull(host.call("status", "getNotificationAppLaunchDetails", null).value);
        Map<String, Object> extras = map("deviceId", "Headset", "message", "Update ready", "type", "fw", "fwVersion", "1.2.4");
        host.call("status", "createLocalNotification", extras);
        NotificationManager manager = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        ((Activity) host.plugin.activity).setIntent(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(extras, host.call("status", "getNotificationAppLaunchDetails", null).value);
    }

    @Test
    public void appPackageInfoIsWhatThePackageManagerSaysOfTheHostApp() throws Exception {
        AppInfo$AppPackageInfo info = AppInfo$AppPackageInfo.parseFrom((byte[]) host.call("status", "getAppPackageInfo", null).value);
        assertEquals(host.application.getPackageName(), info.getPackageName());
        assertEquals(host.application.getApplicationInfo().loadLabel(host.application.getPackageManager()), info.getAppName());
        assertEquals("", info.getBuildSignature());
    }

    @Test
    public void openUrlStartsTheViewIntentOfTheUrl() throws Exception {
        assertNull(host.call("status", "openURL", "https://www.example.com/help").errorCode);
        Intent started = shadowOf(host.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/help", started.getDataString());
    }

    @Test
    public void openMapOpensDirectionsToTheAddressButNotToNone() throws Exception {
        assertNull(host.call("status", "openMap", map("latitude", 52.37, "longitude", 4.89, "address", "")).errorCode);
        assertNull(shadowOf(host.application).getNextStartedActivity());
        assertNull(host.call("status", "openMap", map("latitude", 52.37, "longitude", 4.89, "address", "Home")).errorCode);
        // no maps app on the phone: the web directions open
        Intent started = shadowOf(host.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=(Home)&travelmode=driving&dir_action=navigate",
                started.getDataString());
    }

    @Test
    public void listenConnectionTimeoutAnswersALinkLostWithCause8() throws Exception {
        host.call("connection", "connect", ADDRESS);
        long end = System.currentTimeMillis() + 15000;
        while (!states().contains(ConnectionState.ONINITIALIZED) && System.currentTimeMillis() < end) {
            host.pass(50);
        }
        PluginHost.Answer answer = host.call("status", "getListenConnectionTimeout", null, 200);
        assertEquals(0, answer.count);
        host.headset.loseLeLink();
        for (int i = 0; i < 100 && answer.count == 0; i++) {
            host.pass(20);
        }
        assertEquals(true, answer.value);
        assertTrue(states().contains(ConnectionState.DISCONNECTED));
    }

    @Test
    public void methodsNothingDoesTheWorkOfAreNotImplemented() throws Exception {
        for (String method : new String[] {"getAddressFromLatLong", "getCurrentLocation", "setFindMyCommand", "openSystemSetting"}) {
            assertTrue(method, host.call("status", method, null).notImplemented);
        }
    }
}
