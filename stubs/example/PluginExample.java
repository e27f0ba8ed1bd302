package example;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import bridge.PluginBinding;
import app.lorvevel.control.DeviceFlowManager;
import callback.ResultCallback;
import headset.HeadsetStandIn;
import lorvevel.plugin.LorvevelPlugin;

import com.google.protobuf.GeneratedMessageLite;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$AppPackageInfo;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAProcess;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;
import com.velveza.lorvevel_dellaudio_plugin.Device$AutoPowerOffInterval;
import com.velveza.lorvevel_dellaudio_plugin.Device$BatteryInfo;
import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceInfo;
import com.velveza.lorvevel_dellaudio_plugin.Device$NoiseCancellation;
import com.velveza.lorvevel_dellaudio_plugin.Device$SideToneData;
import com.velveza.lorvevel_dellaudio_plugin.Device$VoiceAssistance;
import com.velveza.lorvevel_dellaudio_plugin.Fota$FotaResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$BluetoothState;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ConnectedDevicesResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.NotificationEvents$NotificationMessage;
import com.velveza.lorvevel_dellaudio_plugin.Peq$CustomEqDataSet;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheetResponse;
import com.velveza.lorvevel_dellaudio_plugin.Peq$PeqData;
import com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, and no more (a stand-in of the host app, which can't be had here): attaches the
 * plugin under Robolectric with the headset stand-in and plays the calls of a calls file (system
 * property example.calls), printing each call, its answer and each event the plugin pushes.
 * <p>
 * Calls file: one call per line, "channel method [argument]"; "#" starts a comment; a line
 * "headset key=value ..." sets the headset's starting state (name, battery, fw, chip, partner,
 * address, link=gatt, edrHosts/leHosts, lea=true, model, ppid), "headset notify/outOfRange/powerOff ..."
 * makes it act (see act); "wait ms" lets
 * that much time pass; "image path=... version=... size=..." writes a firmware image (see image);
 * "sdk method [argument ...]" calls the connected device control's method (see sdk);
 * "phone tapNotification" starts the host's activity with the last notification's intent.
 * An argument is true/false, a number, hex:bytes, text, or key=value pairs: the message the method
 * takes (set/add field=value, a field may repeat), or a map for createLocalNotification/openMap.
 * example.log=true prints the log too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PluginExample {
    /** Message of an answer or event, by method name. */
    private static final Map<String, Class<?>> ANSWERS = new HashMap<>();
    /** Message a method takes as its argument. */
    private static final Map<String, Class<?>> ARGUMENTS = new HashMap<>();

    static {
        ANSWERS.put("state", LorvevelBluetooth$BluetoothState.class);
        ANSWERS.put("getConnectedDevices", LorvevelBluetooth$ConnectedDevicesResponse.class);
        ANSWERS.put("deviceState", LorvevelBluetooth$DeviceStateResponse.class);
        ANSWERS.put("DeviceState", LorvevelBluetooth$DeviceStateResponse.class);
        ANSWERS.put("processLEA", AppInfo$LEAResult.class);
        ANSWERS.put("getBatteryInfo", Device$BatteryInfo.class);
        ANSWERS.put("getEarbudDeviceInfo", Device$DeviceInfo.class);
        ANSWERS.put("setDeviceName", Device$DeviceInfo.class);
        ANSWERS.put("getANC", Device$NoiseCancellation.class);
        ANSWERS.put("anc", Device$NoiseCancellation.class);
        ANSWERS.put("getSideTone", Device$SideToneData.class);
        ANSWERS.put("setSideTone", Device$SideToneData.class);
        ANSWERS.put("getAutoPowerOffInterval", Device$AutoPowerOffInterval.class);
        ANSWERS.put("setAutoPowerOffInterval", Device$AutoPowerOffInterval.class);
        ANSWERS.put("getVoiceAssistance", Device$VoiceAssistance.class);
        ANSWERS.put("setVoiceAssistance", Device$VoiceAssistance.class);
        ANSWERS.put("getPEQ", Peq$PeqData.class);
        ANSWERS.put("setPeqCategoryId", Peq$PeqData.class);
        ANSWERS.put("getPEQList", Peq$EqSheetResponse.class);
        ANSWERS.put("getCustomizePEQ", Peq$CustomEqDataSet.class);
        ANSWERS.put("realtimeCustomizePEQ", Peq$CustomEqDataSet.class);
        ANSWERS.put("startFirmwareUpdate", Fota$FotaResponse.class);
        ANSWERS.put("getFirmwareUpdateResponse", Fota$FotaResponse.class);
        ANSWERS.put("getPushNotificationPermission", Push$PushNotificationState.class);
        ANSWERS.put("requestPushNotificationPermission", Push$PushNotificationState.class);
        ANSWERS.put("getNotificationMessages", NotificationEvents$NotificationMessage.class);
        ANSWERS.put("getAppPackageInfo", AppInfo$AppPackageInfo.class);
        ARGUMENTS.put("processLEA", AppInfo$LEAProcess.class);
        ARGUMENTS.put("anc", Device$NoiseCancellation.class);
        ARGUMENTS.put("setSideTone", Device$SideToneData.class);
        ARGUMENTS.put("setAutoPowerOffInterval", Device$AutoPowerOffInterval.class);
        ARGUMENTS.put("setVoiceAssistance", Device$VoiceAssistance.class);
        ARGUMENTS.put("realtimeCustomizePEQ", Peq$CustomEqDataSet.class);
    }

    /** Runs the example through the Robolectric test runner. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(PluginExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        if (Boolean.getBoolean("example.log")) {
            ShadowLog.stream = System.out;
        }
        String path = System.getProperty("example.calls", "examples/connection.calls");
        List<String> lines = Files.readAllLines(Paths.get(path));
        Map<String, String> config = new HashMap<>();
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("headset") && words[1].contains("=")) {
                for (int i = 1; i < words.length; i++) {
                    String[] pair = words[i].split("=", 2);
                    config.put(pair[0].equals("fw") ? "firmware" : pair[0].equals("partner") ? "partner.name" : pair[0], pair[1]);
                }
            } else if (words[0].equals("image")) {
                image(words);
            }
        }
        HeadsetStandIn headset = HeadsetStandIn.fromConfig(config);
        headset.attach();
        headset.presentOnPhone();

        // The user has granted the permissions the plugin asks for.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(LorvevelPlugin.requiredPermissions.toArray(new String[0]));
        // The host runs in an activity of its own, the app's launcher activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.content.IntentFilter launcher = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(activity.getComponentName());
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(activity.getComponentName(), launcher);
        PluginBinding binding = new PluginBinding(application, activity,
                (channel, method, arguments) -> System.out.println("  event " + channel + " " + method + ": " + show(method, arguments)));
        LorvevelPlugin plugin = new LorvevelPlugin();
        plugin.onAttachedToEngine(binding);
        pass(200);

        for (String line : lines) {
            String call = line.replaceAll("#.*", "").trim();
            if (call.isEmpty() || call.matches("headset \\S*=.*") || call.startsWith("image ")) {
                continue;
            }
            String[] words = call.split("\\s+", 3);
            if (words[0].equals("wait")) {
                pass(Long.parseLong(words[1]));
                continue;
            }
            if (words[0].equals("headset")) {
                System.out.println("> " + call);
                act(headset, words);
                pass(200);
                continue;
            }
            if (call.equals("phone tapNotification")) {
                // the user taps the last notification posted: the host's activity is started with its intent
                System.out.println("> " + call);
                List<android.app.Notification> posted = shadowOf((android.app.NotificationManager)
                        application.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
                activity.setIntent(shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent());
                continue;
            }
            if (words[0].equals("sdk")) {
                System.out.println("> " + call);
                sdk(call.split("\\s+"));
                continue;
            }
            System.out.println("> " + call);
            Answer answer = new Answer(words[1]);
            binding.call(words[0], words[1], words.length > 2 ? argument(words[1], words[2]) : null, answer);
            for (long waited = 0; !answer.answered && waited < 10000; waited += 20) {
                pass(20);
            }
            if (!answer.answered) {
                System.out.println("  (no answer yet)");
            }
            for (android.content.Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started.getAction() + " " + started.getDataString());
            }
        }
        pass(500);
        plugin.onDetachedFromEngine(binding);
        pass(200);
        headset.detach();
    }

    /**
     * Writes a firmware image for the headset stand-in from "image path=file version=text size=bytes":
     * size bytes of data in whole 4 KB sectors (the last one 0xFF-padded), the version token the
     * stand-in's integrity check reads (type 2, length (2, LE), text) at offset 256.
     */
    public static void image(String[] words) throws Exception {
        Map<String, String> pairs = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            pairs.put(pair[0], pair[1]);
        }
        int size = Integer.parseInt(pairs.get("size"));
        byte[] data = new byte[(size + 4095) / 4096 * 4096];
        new java.util.Random(size).nextBytes(data);
        java.util.Arrays.fill(data, size, data.length, (byte) 0xFF);
        byte[] version = pairs.get("version").getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        data[256] = 2;
        data[257] = 0;
        data[258] = (byte) version.length;
        data[259] = (byte) (version.length >> 8);
        System.arraycopy(version, 0, data, 260, version.length);
        data[260 + version.length] = (byte) 0xFF;
        java.nio.file.Path path = Paths.get(pairs.get("path"));
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        Files.write(path, data);
    }

    /**
     * What the headset does unasked: "headset notify battery=65" (its level changes and it
     * notifies it), "headset outOfRange" (its LE link is lost), "headset powerOff" (its links drop
     * and the phone broadcasts the classic disconnect).
     */
    private static void act(HeadsetStandIn headset, String[] words) throws Exception {
        if (words[1].equals("notify") && words.length > 2 && words[2].startsWith("battery=")) {
            headset.notifyBattery(Integer.parseInt(words[2].substring(8)));
        } else if (words[1].equals("outOfRange")) {
            headset.loseLeLink();
        } else if (words[1].equals("powerOff")) {
            headset.powerOff();
        } else {
            throw new IllegalArgumentException("no headset action " + String.join(" ", words));
        }
    }

    /**
     * "sdk method [argument ...]": calls the method of the connected headset's device control (as a
     * caller of the SDK does, with the control from DeviceFlowManager) and prints what its listener
     * hears until 3 s pass with nothing more. An argument is a number, true/false, hex:bytes, text,
     * or the fields of a message object "key=value,key=value" (several objects of a list split by ";").
     */
    private static void sdk(String[] words) throws Exception {
        LorvevelDeviceControl control = DeviceFlowManager.INSTANCE.getDeviceControl();
        if (control == null) {
            System.out.println("< no connected device");
            return;
        }
        Method target = null;
        for (Method method : LorvevelDeviceControl.class.getMethods()) {
            if (method.getName().equals(words[1]) && method.getParameterCount() == words.length - 1) {
                target = method;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("no SDK call " + words[1] + " with " + (words.length - 2) + " arguments");
        }
        long[] heard = {System.currentTimeMillis()};
        LorvevelDeviceListener listener = new LorvevelDeviceListener() {
            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                hear("onChanged", code, msg);
            }

            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                hear("onRead", code, msg);
            }

            private void hear(String kind, LorvevelStatusCode code, LorvevelBaseMsg msg) {
                heard[0] = System.currentTimeMillis();
                System.out.println("< " + kind + (msg != null && msg.isPush() ? " (push)" : "") + " " + code + " "
                        + (msg == null ? "" : msg.getMsgID() + ": " + object(msg.getMsgContent())));
            }
        };
        // what the headset pushes meanwhile (a scan's finds, a broadcast's subgroups) reaches the global listeners
        LorvevelDeviceListener pushes = new LorvevelDeviceListener() {
            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                if (msg != null && msg.isPush()) {
                    listener.onChanged(code, msg);
                }
            }

            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            }
        };
        // the phone's media player (Robolectric's) plays any file as a minute of music
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        Object[] values = new Object[words.length - 1];
        java.lang.reflect.Type[] types = target.getGenericParameterTypes();
        for (int i = 0; i < words.length - 2; i++) {
            values[i] = sdkArgument(types[i], words[i + 2]);
        }
        values[values.length - 1] = listener;
        control.registerGlobalListener(pushes);
        target.invoke(control, values);
        while (System.currentTimeMillis() - heard[0] < 3000) {
            pass(20);
        }
        control.unregisterGlobalListener(pushes);
    }

    /** An SDK call's argument of the given type from its text. */
    private static Object sdkArgument(java.lang.reflect.Type type, String text) throws Exception {
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (String item : text.split(";")) {
                list.add(sdkArgument(((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0], item));
            }
            return list;
        }
        Class<?> kind = (Class<?>) type;
        if (kind == byte[].class || kind == String.class) {
            return kind == String.class ? text : argument("", text);
        }
        if (kind.isPrimitive() || Number.class.isAssignableFrom(kind) || kind == Boolean.class) {
            return value(kind, text);
        }
        // a message object without setters: its constructor takes the values in order
        String[] pairs = text.split(",");
        for (java.lang.reflect.Constructor<?> made : kind.getConstructors()) {
            if (made.getParameterCount() == pairs.length && kind.getConstructors().length == 1) {
                Object[] fields = new Object[pairs.length];
                for (int i = 0; i < pairs.length; i++) {
                    fields[i] = sdkArgument(made.getGenericParameterTypes()[i], pairs[i].split("=", 2)[1]);
                }
                return made.newInstance(fields);
            }
        }
        // a message object, filled through its setters
        Object object = kind.getConstructor().newInstance();
        for (String pair : text.split(",")) {
            String[] field = pair.split("=", 2);
            String name = "set" + Character.toUpperCase(field[0].charAt(0)) + field[0].substring(1);
            Method setter = null;
            for (Method method : kind.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1) {
                    setter = method;
                }
            }
            if (setter == null) {
                // a public field (the LE audio objects have no setters)
                java.lang.reflect.Field member = kind.getField(field[0]);
                member.set(object, sdkArgument(member.getGenericType(), field[1]));
                continue;
            }
            setter.invoke(object, sdkArgument(setter.getGenericParameterTypes()[0], field[1]));
        }
        return object;
    }

    /** A number or boolean of a primitive type from its text. */
    private static Object value(Class<?> kind, String text) {
        if (kind == boolean.class || kind == Boolean.class) {
            return Boolean.valueOf(text);
        }
        long number = Long.decode(text);
        return kind == byte.class || kind == Byte.class ? (Object) (byte) number
                : kind == short.class || kind == Short.class ? (Object) (short) number
                : kind == long.class || kind == Long.class ? (Object) number
                : kind == float.class || kind == Float.class ? (Object) Float.valueOf(text)
                : (Object) (int) number;
    }

    /** A listener's message content as text: bytes as hex, an SDK object by its getters, a list item by item. */
    private static String object(Object value) {
        if (value instanceof byte[]) {
            return show("", value);
        }
        if (value instanceof java.util.Collection) {
            StringBuilder list = new StringBuilder("[");
            for (Object item : (java.util.Collection<?>) value) {
                list.append(list.length() > 1 ? ", " : "").append(object(item));
            }
            return list.append("]").toString();
        }
        if (value != null && value.getClass().isArray()) {
            java.util.List<Object> items = new java.util.ArrayList<>();
            // a long array by its first four items and its length
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < Math.min(length, 4); i++) {
                items.add(java.lang.reflect.Array.get(value, i));
            }
            return object(items) + (length > 4 ? " (" + length + " values)" : "");
        }
        if (value == null || !value.getClass().getName().startsWith("com.lorvevel.") || value.getClass().isEnum()) {
            return String.valueOf(value);
        }
        Map<String, Method> getters = new TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                    && method.getDeclaringClass() != Object.class
                    && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)) {
                getters.put(Character.toLowerCase(name.charAt(name.startsWith("is") ? 2 : 3)) + name.substring(name.startsWith("is") ? 3 : 4), method);
            }
        }
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Method> getter : getters.entrySet()) {
            Object field;
            try {
                field = getter.getValue().invoke(value);
            } catch (ReflectiveOperationException | RuntimeException e) {
                continue;
            }
            text.append(text.length() > 1 ? ", " : " ").append(getter.getKey()).append(": ").append(object(field));
        }
        // public fields without a getter (the LE audio objects')
        for (java.lang.reflect.Field member : value.getClass().getFields()) {
            if (!Modifier.isStatic(member.getModifiers()) && !getters.containsKey(member.getName())) {
                try {
                    text.append(text.length() > 1 ? ", " : " ").append(member.getName()).append(": ").append(object(member.get(value)));
                } catch (IllegalAccessException e) {
                    continue;
                }
            }
        }
        return text.append(" }").toString();
    }

    /** Lets time pass: the main looper runs what is due, the device threads get the same time. */
    private static void pass(long millis) throws InterruptedException {
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The host's result of one call: prints the answer; a second answer is refused. */
    private static final class Answer implements ResultCallback {
        private final String method;
        private volatile boolean answered;

        Answer(String method) {
            this.method = method;
        }

        private void answer(String text) {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
            System.out.println("< " + text);
        }

        @Override
        public void success(Object result) {
            answer(show(method, result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("not implemented");
        }
    }

    /** An answer or event as text: a protobuf payload as its message. */
    public static String show(String method, Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            Class<?> type = ANSWERS.get(method);
            if (type != null) {
                try {
                    return type.getSimpleName() + " " + text(type.getMethod("parseFrom", byte[].class).invoke(null, (Object) bytes));
                } catch (ReflectiveOperationException e) {
                    // not that message: shown as bytes
                }
            }
            StringBuilder hex = new StringBuilder("hex:");
            for (byte b : bytes) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        return String.valueOf(value);
    }

    /** A message as text: every field by its getter, enums by name, nested messages in full. */
    private static String text(Object value) throws ReflectiveOperationException {
        if (value instanceof List) {
            StringBuilder list = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                list.append(list.length() > 1 ? ", " : "").append(text(item));
            }
            return list.append("]").toString();
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (!(value instanceof GeneratedMessageLite)) {
            return String.valueOf(value);
        }
        Map<String, Method> getters = new TreeMap<>();
        for (Method method : value.getClass().getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 0 && method.getName().startsWith("get")
                    && method.getName().length() > 3) {
                getters.put(method.getName().substring(3), method);
            }
        }
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Method> getter : getters.entrySet()) {
            String name = getter.getKey();
            // each field once: not the number of an enum, the size of a list or map, the bytes of
            // a string, a list's builder view or a map's old getter
            String base = name.replaceFirst("(Value|Count|Bytes|OrBuilderList)$", "");
            if (!base.equals(name) && (getters.containsKey(base) || getters.containsKey(base + "List")
                    || getters.containsKey(base + "Map")) || getters.containsKey(name + "Map")
                    || name.equals("DefaultInstanceForType")) {
                continue;
            }
            String field = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            text.append(text.length() > 1 ? ", " : " ").append(field).append(": ").append(text(getter.getValue().invoke(value)));
        }
        return text.append(" }").toString();
    }

    /** A call's argument from its text. */
    public static Object argument(String method, String text) throws Exception {
        if (text.contains("=")) {
            Map<String, String> pairs = new LinkedHashMap<>();
            Class<?> type = ARGUMENTS.get(method);
            if (type == null) {
                Map<String, Object> map = new HashMap<>();
                for (String word : text.split("\\s+")) {
                    String[] pair = word.split("=", 2);
                    map.put(pair[0], number(pair[1]));
                }
                return map;
            }
            // The message is filled through its own setters, as the host's generated code does.
            GeneratedMessageLite<?, ?> message = (GeneratedMessageLite<?, ?>) type.getMethod("getDefaultInstance").invoke(null);
            Object mutable = message.getClass().getMethod("dynamicMethod", GeneratedMessageLite.MethodToInvoke.class,
                    Object.class, Object.class).invoke(message, GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
            for (String word : text.split("\\s+")) {
                String[] pair = word.split("=", 2);
                set(mutable, pair[0], pair[1]);
            }
            return ((GeneratedMessageLite<?, ?>) mutable).toByteArray();
        }
        if (text.startsWith("hex:")) {
            String hex = text.substring(4);
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        return number(text);
    }

    private static Object number(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException e2) {
                return text;
            }
        }
    }

    /** Sets (or, for a repeated field, adds) one field of a message from its text. */
    private static void set(Object message, String field, String text) throws Exception {
        String name = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        for (Method method : message.getClass().getDeclaredMethods()) {
            if ((method.getName().equals("set" + name) || method.getName().equals("add" + name))
                    && method.getParameterCount() == 1) {
                Class<?> type = method.getParameterTypes()[0];
                Object value;
                if (type == boolean.class) {
                    value = Boolean.valueOf(text);
                } else if (type == int.class) {
                    value = Integer.decode(text);
                } else if (type == float.class) {
                    value = Float.valueOf(text);
                } else if (type == String.class) {
                    value = text;
                } else if (type.isEnum()) {
                    value = type.getMethod("valueOf", String.class).invoke(null, text);
                } else {
                    continue;
                }
                method.setAccessible(true);
                method.invoke(message, value);
                return;
            }
        }
        throw new IllegalArgumentException("no field " + field + " in " + message.getClass().getSimpleName());
    }
}
