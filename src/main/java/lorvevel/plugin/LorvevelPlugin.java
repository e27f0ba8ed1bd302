package lorvevel.plugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.LeaSearchController;
import app.channels.ActivityLauncher;
import app.command.names.ConnectionCommandNames;
import app.command.names.DeviceCommandNames;
import app.command.names.FirmwareCommandNames;
import app.command.names.NotificationCommandNames;
import app.command.names.PeqCommandNames;
import app.command.names.SystemCommandNames;
import app.device2.AncStatusListener;
import app.device2.DeviceListenerBase;
import app.device2.DeviceSession;
import app.device2.DeviceStatusHandler;
import app.device2.EqStatusListener;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.IntPairCallback;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.prefs.DualSharedPrefs;
import app.result.EqPayloadResult;
import app.result.ErrorResult;
import app.result.PendingResult;
import app.result.ProfileResult;
import app.result.ResultSlot;
import app.result.StateResult;
import bridge.MethodCall;
import bridge.PluginBinding;
import bridge.PluginChannel;
import callback.ResultCallback;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$AppPackageInfo;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAProcess;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;
import com.velveza.lorvevel_dellaudio_plugin.AppPackageInfoBuilder;
import com.velveza.lorvevel_dellaudio_plugin.BluetoothStateBuilder;
import com.velveza.lorvevel_dellaudio_plugin.Device$AutoPowerOffInterval;
import com.velveza.lorvevel_dellaudio_plugin.Device$NoiseCancellation;
import com.velveza.lorvevel_dellaudio_plugin.Device$SideToneData;
import com.velveza.lorvevel_dellaudio_plugin.Device$VoiceAssistance;
import com.velveza.lorvevel_dellaudio_plugin.DeviceStateResponseBuilder;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$BluetoothState;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.Peq$CustomEqDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's start. The host attaches it with a binding; it then creates the method channels
 * under their names, fills DeviceSession, creates the handler, registers the Bluetooth
 * receivers, and routes each incoming call by channel and method name to the code that does its
 * work. A call answered by a result slot has the host result attached to that slot; a call
 * answered once by a job has it stored in the job's one-shot handle.
 */
public final class LorvevelPlugin {
    /** Main-thread handler the plugin's tasks are posted on; null while detached. */
    public static Handler handler;
    /** Whether every required permission is granted, as last checked. */
    public static boolean started;
    /** Permissions the plugin needs; POST_NOTIFICATIONS is not needed to start. */
    public static final ArrayList<String> requiredPermissions = new ArrayList<>();
    /** Set by the host (SetEnableBtPermission) once it has asked the user for the permissions. */
    public static boolean permissionGranted;
    /** True when the host app is debuggable: then a disconnect or failed connect stops the engine. */
    public static boolean isDebug;
    /** True while the plugin is being detached. */
    public static boolean detaching;
    /** True once the plugin is attached. */
    public static boolean initialized;

    static {
        if (Build.VERSION.SDK_INT >= 31) {
            requiredPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            requiredPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            requiredPermissions.add(Manifest.permission.BLUETOOTH);
            requiredPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /** The activity the host runs in (the application context when it has none). */
    public Context activity;
    /** The plugin's connection listener on the connector: it reports to DeviceSession. */
    public final IntPairCallback mmiListener = new ProgressListenerAdapter();

    private PluginBinding binding;
    private final AclDisconnectReceiver aclDisconnectReceiver = new AclDisconnectReceiver();
    private final BluetoothConnectionReceiver connectionReceiver = new BluetoothConnectionReceiver();

    public void onAttachedToEngine(PluginBinding binding) {
        this.binding = binding;
        Context context = binding.getApplicationContext();
        activity = binding.getActivity() != null ? binding.getActivity() : context;
        handler = new Handler(Looper.getMainLooper());
        detaching = false;
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        DeviceSession.context = context;
        DeviceSession.engineContext = context;
        DeviceSession.pluginprocess = this;
        DeviceSession.bluetoothAdapter = new LeaSearchController(context);
        DeviceSession.statusMethodChannel = channel("status");
        DeviceSession.peqMethodChannel = channel("peq");
        DeviceSession.pushNotificationMethodChannel = channel("pushNotification");
        DeviceSession.deviceMethodChannel = channel("device");
        DeviceSession.connectionMethodChannel = channel("connection");
        DeviceSession.firmwareMethodChannel = channel("firmware");
        DeviceSession.pairMethodChannel = channel("pair");

        context.registerReceiver(aclDisconnectReceiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        IntentFilter filter = new IntentFilter("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        context.registerReceiver(connectionReceiver, filter);

        handler.post(new DeferredActionRunnable(this, 0));
        initialized = true;
    }

    public void onDetachedFromEngine(PluginBinding binding) {
        detaching = true;
        Context context = binding.getApplicationContext();
        handler.post(new PluginTaskRunnable(0));
        DeviceSession.INSTANCE.sendEngineStatus(context, true);
        context.unregisterReceiver(aclDisconnectReceiver);
        context.unregisterReceiver(connectionReceiver);
        for (PluginChannel channel : new PluginChannel[]{DeviceSession.statusMethodChannel,
                DeviceSession.peqMethodChannel, DeviceSession.pushNotificationMethodChannel,
                DeviceSession.deviceMethodChannel, DeviceSession.connectionMethodChannel,
                DeviceSession.firmwareMethodChannel, DeviceSession.pairMethodChannel}) {
            channel.setMethodCallHandler(null);
        }
        initialized = false;
    }

    /** Connects the device: the plugin's listener hears the connection events. */
    public void connect(BluetoothDevice device) {
        LorvevelMmiConnector connector = DeviceFlowManager.INSTANCE.mLorvevelConnector;
        connector.registerConnectionListener(mmiListener);
        connector.connect(toLorvevelDevice(device));
    }

    /** The SDK's device for a Bluetooth device: LE-only devices go over GATT, others over SPP. */
    public static LorvevelDevice toLorvevelDevice(BluetoothDevice device) {
        LorvevelDevice lorvevelDevice = new LorvevelDevice();
        lorvevelDevice.setTargetAddr(device.getAddress());
        lorvevelDevice.setDeviceMAC(device.getAddress());
        lorvevelDevice.setDeviceName(device.getName());
        lorvevelDevice.setPreferredProtocol(device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                ? ConnectionProtocol.PROTOCOL_BLE : ConnectionProtocol.PROTOCOL_SPP);
        return lorvevelDevice;
    }

    private PluginChannel channel(String name) {
        PluginChannel channel = new PluginChannel(binding, name);
        channel.setMethodCallHandler((call, result) -> onMethodCall(channel, call, result));
        return channel;
    }

    private void onMethodCall(PluginChannel channel, MethodCall call, ResultCallback result) {
        String method = call.method;
        Object args = call.arguments;
        try {
            switch (channel.name) {
                case "connection":
                    if (ConnectionCommandNames.commandNames.contains(method)) {
                        onConnectionCall(channel, method, args, result);
                        return;
                    }
                    break;
                case "device":
                    if (DeviceCommandNames.commandNames.contains(method)) {
                        onDeviceCall(channel, method, args, result);
                        return;
                    }
                    break;
                case "peq":
                    if (PeqCommandNames.commandNames.contains(method)) {
                        onPeqCall(channel, method, args, result);
                        return;
                    }
                    break;
                case "firmware":
                    if (FirmwareCommandNames.commandNames.contains(method)) {
                        onFirmwareCall(channel, method, args, result);
                        return;
                    }
                    break;
                case "status":
                    if (SystemCommandNames.commandNames.contains(method)) {
                        onSystemCall(channel, method, args, result);
                        return;
                    }
                    break;
                case "pushNotification":
                    if (NotificationCommandNames.commandNames.contains(method)) {
                        onNotificationCall(channel, method, result);
                        return;
                    }
                    break;
                default:
                    break;
            }
            result.notImplemented();
        } catch (Exception e) {
            // An argument of the wrong kind or a rejected address ends the call with an error.
            result.error(method, e.toString(), null);
        }
    }

    /** A call answered by a slot starts afresh: the slot's next payload is its answer. */
    private static void attach(PendingResult slot, ResultCallback result, PluginChannel channel, String method) {
        slot.reset();
        slot.attach(result, channel, method);
    }

    /** The device control, or null after the slot has been told that no headset is there. */
    private static LorvevelDeviceControl control(PendingResult slot) {
        LorvevelDeviceControl control = DeviceFlowManager.INSTANCE.getDeviceControl();
        if (control == null) {
            slot.sendError(LorvevelStatusCode.STATUS_FAIL.name(), "No connected device.");
        }
        return control;
    }

    private void onConnectionCall(PluginChannel channel, String method, Object args, ResultCallback result)
            throws Exception {
        Context context = DeviceSession.context;
        LeaSearchController search = DeviceSession.bluetoothAdapter;
        switch (method) {
            case "state": {
                BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // STATE_OFF (10) to STATE_TURNING_OFF (13) are the message's values 1 to 4.
                LorvevelBluetooth$BluetoothState.BluetoothStateType type = adapter == null ? null
                        : LorvevelBluetooth$BluetoothState.BluetoothStateType.forNumber(adapter.getState() - 9);
                BluetoothStateBuilder builder = LorvevelBluetooth$BluetoothState.newBuilder();
                builder.setState(type == null ? LorvevelBluetooth$BluetoothState.BluetoothStateType.UNKNOWN : type);
                result.success(builder.build().toByteArray());
                return;
            }
            case "getConnectedDevices":
                attach(EqPayloadResult.connectedDevicesResult, result, channel, method);
                search.sendConnectedDevices();
                return;
            case "deviceState": {
                BluetoothDevice device = DeviceSession.connectedDevice;
                DeviceStateResponseBuilder builder = LorvevelBluetooth$DeviceStateResponse.newBuilder();
                builder.setRemoteId(device == null ? "" : device.getAddress());
                builder.setState(DeviceSession.connectionState);
                StateResult slot = StateResult.instance;
                attach(slot, result, channel, method);
                slot.payload = builder.build().toByteArray();
                slot.flush();
                return;
            }
            case "connect":
                DeviceSession.INSTANCE.connectDevice((String) args);
                result.success(null);
                return;
            case "disconnect":
                DeviceFlowManager.INSTANCE.mLorvevelConnector.disconnect();
                handler.post(new PluginTaskRunnable(5));
                result.success(null);
                return;
            case "doRefresh":
                DeviceSession.INSTANCE.sendEngineStatus(context, false);
                result.success(null);
                return;
            case "SetEnableBtPermission":
                permissionGranted = args == null || (Boolean) args;
                attach(EqPayloadResult.sentinelM, result, channel, method);
                DeviceSession.INSTANCE.refreshPermissions();
                return;
            case "isEnableBtPermission":
                attach(EqPayloadResult.sentinelM, result, channel, method);
                DeviceSession.INSTANCE.refreshPermissions();
                return;
            case "getEDR":
                DualSharedPrefs.edrLauncher = result;
                DualSharedPrefs.edrSink = result;
                search.onPageChanged(args == null ? "" : (String) args);
                return;
            case "listenDisconnectedEdr":
                // A stream: an id already waiting is delivered at once.
                EqPayloadResult.sentinelV.attach(result, channel, method);
                return;
            case "isLEASupport": {
                BluetoothAdapter adapter = search.adapter;
                result.success(Build.VERSION.SDK_INT >= 33
                        && adapter.isLeAudioSupported() == BluetoothStatusCodes.FEATURE_SUPPORTED);
                return;
            }
            case "getLEA":
                DualSharedPrefs.leaLauncher = result;
                DualSharedPrefs.launcher = result;
                DualSharedPrefs.leaSink = result;
                // With the host's saved LE devices the bonded ones are filtered against them.
                if (args != null) {
                    search.leaResult = AppInfo$LEAResult.parseFrom((byte[]) args);
                    search.handler.post(search.connectRunnable);
                } else {
                    search.handler.post(search.retryRunnable);
                }
                return;
            case "processLEA":
                DualSharedPrefs.pendingResult = result;
                DualSharedPrefs.resultSink = result;
                DualSharedPrefs.filterLauncher = result;
                DualSharedPrefs.connectSink = result;
                DualSharedPrefs.replied = false;
                DualSharedPrefs.resultSent = false;
                DualSharedPrefs.filterSent = false;
                DualSharedPrefs.connectNotified = false;
                search.startProcess(AppInfo$LEAProcess.parseFrom((byte[]) args));
                return;
            default:
                result.notImplemented();
        }
    }

    private void onDeviceCall(PluginChannel channel, String method, Object args, ResultCallback result)
            throws Exception {
        LorvevelDeviceControl control;
        switch (method) {
            case "getBatteryInfo":
                attach(EqPayloadResult.batteryInfoResult, result, channel, method);
                if ((control = control(EqPayloadResult.batteryInfoResult)) != null) {
                    control.getBatteryInfo(DeviceStatusHandler.batteryInfoStatus);
                }
                return;
            case "getEarbudDeviceInfo":
                attach(EqPayloadResult.deviceInfoCallback, result, channel, method);
                if ((control = control(EqPayloadResult.deviceInfoCallback)) != null) {
                    control.getDeviceInfo(DeviceStatusHandler.deviceInfoCallback);
                }
                return;
            case "setDeviceName":
                attach(EqPayloadResult.deviceInfoCallback, result, channel, method);
                if ((control = control(EqPayloadResult.deviceInfoCallback)) != null) {
                    // The set reports the name alone: the answer is the device info read afresh.
                    LorvevelDeviceControl named = control;
                    control.setDeviceName((String) args, new DeviceListenerBase() {
                        @Override
                        public void onFailure(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage) {
                            DeviceStatusHandler.deviceInfoCallback.onFailure(statusCode, baseMessage);
                        }

                        @Override
                        public void onSuccess(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage, boolean isRead) {
                            named.getDeviceInfo(DeviceStatusHandler.deviceInfoCallback);
                        }
                    });
                }
                return;
            case "getDisInformation":
                attach(EqPayloadResult.disResult, result, channel, method);
                if ((control = control(EqPayloadResult.disResult)) != null) {
                    control.GetDisInformation(((Number) args).byteValue(), DeviceStatusHandler.disCmdStatus);
                }
                return;
            case "getMultiHostName":
                attach(EqPayloadResult.multiHostNamesResult, result, channel, method);
                if ((control = control(EqPayloadResult.multiHostNamesResult)) != null) {
                    control.GetEDRHostName(DeviceStatusHandler.getEdrHostNameControlCommand);
                }
                return;
            case "getANC":
                attach(EqPayloadResult.sentinelH, result, channel, method);
                if ((control = control(EqPayloadResult.sentinelH)) != null) {
                    control.getAncSetting(AncStatusListener.INSTANCE);
                }
                return;
            case "anc": {
                attach(EqPayloadResult.sentinelH, result, channel, method);
                Device$NoiseCancellation anc = Device$NoiseCancellation.parseFrom((byte[]) args);
                // Type 1 is noise cancelling, 2 pass-through, 3 off; the gain is sent offset by 20.
                LorvevelAncSettings settings = new LorvevelAncSettings();
                settings.setFilter(anc.getType() == 1 ? LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                        : anc.getType() == 2 ? LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                        : LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal());
                settings.setGain(anc.getGain() - 20);
                if ((control = control(EqPayloadResult.sentinelH)) != null) {
                    control.setAncSetting(settings, false, AncStatusListener.INSTANCE);
                }
                return;
            }
            case "getAdaptiveAnc":
                attach(EqPayloadResult.adaptiveAncResult, result, channel, method);
                if ((control = control(EqPayloadResult.adaptiveAncResult)) != null) {
                    control.getFullAdaptiveAncStatus(DeviceStatusHandler.adaptiveAncStatus);
                }
                return;
            case "setAdaptiveANC":
                attach(EqPayloadResult.adaptiveAncResult, result, channel, method);
                if ((control = control(EqPayloadResult.adaptiveAncResult)) != null) {
                    byte mode = (byte) ((Boolean) args ? 1 : 0);
                    // The index is an ANC filter (ANC1 to ANC4): the control refuses any other.
                    control.setFullAdaptiveAncStatus(LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal(),
                            new LorvevelFullAdaptiveAncInfo(mode, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0),
                            DeviceStatusHandler.adaptiveAncStatus);
                }
                return;
            case "getAiMicNoiseCancellationStatus":
                attach(EqPayloadResult.aiMicNoiseResult, result, channel, method);
                if ((control = control(EqPayloadResult.aiMicNoiseResult)) != null) {
                    control.getAinrStatus(DeviceStatusHandler.aiMicNoiseStatus);
                }
                return;
            case "setAiMicNoiseCancellationStatus":
                attach(EqPayloadResult.aiMicNoiseResult, result, channel, method);
                if ((control = control(EqPayloadResult.aiMicNoiseResult)) != null) {
                    control.setAinrStatus((byte) ((Boolean) args ? 1 : 0), DeviceStatusHandler.aiMicNoiseStatus);
                }
                return;
            case "getSideTone":
                attach(EqPayloadResult.sideToneResult, result, channel, method);
                if ((control = control(EqPayloadResult.sideToneResult)) != null) {
                    control.getSidetoneState(DeviceStatusHandler.sideToneStatus);
                }
                return;
            case "setSideTone": {
                attach(EqPayloadResult.sideToneResult, result, channel, method);
                Device$SideToneData sideTone = Device$SideToneData.parseFrom((byte[]) args);
                if ((control = control(EqPayloadResult.sideToneResult)) != null) {
                    control.setSidetoneState(new LorvevelSidetoneInfo(sideTone.getIsEnable(),
                            (short) sideTone.getSideToneLevel()), DeviceStatusHandler.sideToneStatus);
                }
                return;
            }
            case "getAutoPowerOffInterval":
                attach(EqPayloadResult.autoPowerOffResult, result, channel, method);
                if ((control = control(EqPayloadResult.autoPowerOffResult)) != null) {
                    control.GetAutoPowerOff(DeviceStatusHandler.autoPowerOffStatus);
                }
                return;
            case "setAutoPowerOffInterval": {
                attach(EqPayloadResult.autoPowerOffResult, result, channel, method);
                Device$AutoPowerOffInterval interval = Device$AutoPowerOffInterval.parseFrom((byte[]) args);
                if ((control = control(EqPayloadResult.autoPowerOffResult)) != null) {
                    control.SetAutoPowerOff((short) interval.getValue(), DeviceStatusHandler.autoPowerOffStatus);
                }
                return;
            }
            case "getBusyLightStatus":
                attach(EqPayloadResult.busyLightResult, result, channel, method);
                if ((control = control(EqPayloadResult.busyLightResult)) != null) {
                    control.GetBusyLightStatus(DeviceStatusHandler.busyLightStatus);
                }
                return;
            case "setBusyLightStatus":
                attach(EqPayloadResult.busyLightResult, result, channel, method);
                if ((control = control(EqPayloadResult.busyLightResult)) != null) {
                    control.SetBusyLightStatus((byte) ((Boolean) args ? 1 : 0), DeviceStatusHandler.busyLightStatus);
                }
                return;
            case "getWearDetection":
                attach(ErrorResult.wearDetectionResult, result, channel, method);
                if ((control = control(ErrorResult.wearDetectionResult)) != null) {
                    control.GetWearDetection(DeviceStatusHandler.wearDetectStatus);
                }
                return;
            case "setWearDetection":
                attach(ErrorResult.wearDetectionResult, result, channel, method);
                if ((control = control(ErrorResult.wearDetectionResult)) != null) {
                    control.SetWearDetection(((Number) args).shortValue(), DeviceStatusHandler.wearDetectStatus);
                }
                return;
            case "getVoiceAssistance":
                attach(ProfileResult.instance, result, channel, method);
                if ((control = control(ProfileResult.instance)) != null) {
                    control.getMultiAIStatus(DeviceStatusHandler.voiceAssistanceStatus);
                }
                return;
            case "setVoiceAssistance": {
                attach(ProfileResult.instance, result, channel, method);
                Device$VoiceAssistance.VoiceAssistanceType type = Device$VoiceAssistance.parseFrom((byte[]) args).getType();
                // The device's values: -1 Siri, 0 Alexa, 1 Google.
                int value = type == Device$VoiceAssistance.VoiceAssistanceType.SIRI ? -1
                        : type == Device$VoiceAssistance.VoiceAssistanceType.GOOGLE ? 1 : 0;
                if ((control = control(ProfileResult.instance)) != null) {
                    control.setMultiAIStatus(value, DeviceStatusHandler.voiceAssistanceStatus);
                }
                return;
            }
            case "getVoiceGuidanceStatus":
                attach(ErrorResult.voiceGuidanceResult, result, channel, method);
                if ((control = control(ErrorResult.voiceGuidanceResult)) != null) {
                    control.GetVoiceGuidanceStatus(DeviceStatusHandler.voiceGuidanceStatus);
                }
                return;
            case "setVoiceGuidanceStatus":
                attach(ErrorResult.voiceGuidanceResult, result, channel, method);
                if ((control = control(ErrorResult.voiceGuidanceResult)) != null) {
                    control.SetVoiceGuidanceStatus((byte) ((Boolean) args ? 1 : 0), DeviceStatusHandler.voiceGuidanceStatus);
                }
                return;
            case "doResetToDefault":
                // Success answers through the one-shot sink, a failure through the slot.
                EqPayloadResult.resultSink = result;
                attach(EqPayloadResult.factoryResetResult, result, channel, method);
                if ((control = control(EqPayloadResult.factoryResetResult)) != null) {
                    control.setFactoryReset(DeviceStatusHandler.factoryResetStatus);
                }
                return;
            case "getResetResponse":
                EqPayloadResult.factoryResetResult.attach(result, channel, method);
                return;
            case "getCustomCommand":
                EqPayloadResult.customCommandResult.attach(result, channel, method);
                return;
            case "setCustomCommand": {
                attach(EqPayloadResult.customCommandResult, result, channel, method);
                LorvevelCmdSettings settings = new LorvevelCmdSettings();
                settings.setCommand((byte[]) args);
                settings.setRespType((byte) 0x5B);
                if ((control = control(EqPayloadResult.customCommandResult)) != null) {
                    control.sendCustomCommand(settings, DeviceStatusHandler.customCommandCallback);
                }
                return;
            }
            case "getTelemetryData": {
                // Answered with the reply's bytes, as getDisInformation is.
                EqPayloadResult slot = EqPayloadResult.telemetryResult;
                attach(slot, result, channel, method);
                if ((control = control(slot)) != null) {
                    control.GetTelemetryData(((Number) args).byteValue(), new DeviceListenerBase() {
                        @Override
                        public void onFailure(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage) {
                            slot.sendError(statusCode.name(), "Fail to communicate with device for telemetry data.");
                        }

                        @Override
                        public void onSuccess(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage, boolean isRead) {
                            slot.payload = (byte[]) baseMessage.getMsgContent();
                            slot.flush();
                        }
                    });
                }
                return;
            }
            case "getIncomingAudio":
                // The downlink (incoming audio) noise reduction: an on/off byte, 1 on, as the
                // handler reads it.
                attach(EqPayloadResult.incomingAudioResult, result, channel, method);
                if ((control = control(EqPayloadResult.incomingAudioResult)) != null) {
                    control.GetDownlinkNR(DeviceStatusHandler.incomingAudioStatus);
                }
                return;
            case "setIncomingAudio":
                attach(EqPayloadResult.incomingAudioResult, result, channel, method);
                if ((control = control(EqPayloadResult.incomingAudioResult)) != null) {
                    control.SetDownlinkNR((byte) ((Boolean) args ? 1 : 0), DeviceStatusHandler.incomingAudioStatus);
                }
                return;
            default:
                // getPeripheralsMode, get/setSoundCap, getVoiceGuidanceLanguage: nothing does
                // their work; get/setAnswerCall: no SDK call's values fit its handler (README).
                result.notImplemented();
        }
    }

    private void onPeqCall(PluginChannel channel, String method, Object args, ResultCallback result)
            throws Exception {
        PEQControl control = DeviceFlowManager.INSTANCE.getPeqControl();
        PendingResult slot = method.equals("getCustomizePEQ") ? EqPayloadResult.customEqResult
                : method.equals("realtimeCustomizePEQ") ? EqPayloadResult.customEqStatusResult
                : EqPayloadResult.eqStatusResult;
        if (control == null) {
            if (method.equals("getPEQList")) {
                result.error(LorvevelStatusCode.STATUS_FAIL.name(), "No connected device.", null);
            } else {
                attach(slot, result, channel, method);
                slot.sendError(LorvevelStatusCode.STATUS_FAIL.name(), "No connected device.");
            }
            return;
        }
        // Only a realtime change reports its failure as a custom EQ failure.
        EqStatusListener.customEqPending = false;
        switch (method) {
            case "getPEQ":
            case "getCustomizePEQ":
                attach(slot, result, channel, method);
                control.getAllEQSettings(EqStatusListener.INSTANCE);
                return;
            case "getPEQList":
                DualSharedPrefs.pendingLauncher = result;
                control.getAllEQSettings(EqStatusListener.INSTANCE);
                return;
            case "setPeqCategoryId":
                attach(slot, result, channel, method);
                // Selects the sheet (no payload, not saved); replaceEQSetting would move a sheet's
                // data into another slot, and its answer is no EQ status the listener reports.
                control.setEQSetting(((Number) args).intValue(), null, false, EqStatusListener.INSTANCE);
                return;
            case "realtimeCustomizePEQ": {
                // A failure answers through the status slot, a change through the custom EQ slot:
                // whichever comes first is the call's answer.
                result = new FirstAnswer(result);
                attach(slot, result, channel, method);
                attach(EqPayloadResult.customEqResult, result, channel, method);
                Peq$CustomEqDataSet data = Peq$CustomEqDataSet.parseFrom((byte[]) args);
                Object previous = EqPayloadResult.customEqResult.payload;
                EqStatusListener.pendingCustomEq = previous instanceof byte[]
                        ? Peq$CustomEqDataSet.parseFrom((byte[]) previous) : null;
                EqStatusListener.customEqPending = true;
                ArrayList<LorvevelEQPayload.EQIDParam> bands = new ArrayList<>();
                for (int i = 0; i < data.getFreqValuesCount(); i++) {
                    LorvevelEQPayload.EQIDParam band = new LorvevelEQPayload.EQIDParam();
                    band.setFrequency(data.getFreqValuesList().get(i));
                    band.setGainValue(data.getGainValuesList().get(i));
                    band.setQValue(data.getQValuesList().get(i));
                    // The host's bands are peaking filters.
                    band.setBandType(2);
                    bands.add(band);
                }
                LorvevelEQPayload payload = new LorvevelEQPayload();
                payload.setIirParams(bands);
                payload.setBandCount(bands.size());
                // The host gives no rate: the coefficients are made for 48 kHz (and 44.1 kHz, which
                // the manager always has).
                payload.setSampleRate(48000);
                control.setEQSetting(data.getCategoryId(), payload, true, EqStatusListener.INSTANCE);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    /** The result of a call two slots may answer: the first answer is the call's, later ones are dropped. */
    private static final class FirstAnswer implements ResultCallback {
        private final ResultCallback result;
        private boolean answered;

        FirstAnswer(ResultCallback result) {
            this.result = result;
        }

        @Override
        public void success(Object value) {
            if (!answered) {
                answered = true;
                result.success(value);
            }
        }

        @Override
        public void error(String code, String message, Object details) {
            if (!answered) {
                answered = true;
                result.error(code, message, details);
            }
        }

        @Override
        public void notImplemented() {
            if (!answered) {
                answered = true;
                result.notImplemented();
            }
        }
    }

    private void onFirmwareCall(PluginChannel channel, String method, Object args, ResultCallback result) {
        LorvevelFOTAControl control = DeviceFlowManager.INSTANCE.getFotaControl();
        EqPayloadResult slot = EqPayloadResult.fotaResult;
        if (method.equals("getFirmwareUpdateResponse")) {
            // A stream: the last progress is delivered at once.
            slot.attach(result, channel, method);
            return;
        }
        if (control == null) {
            result.error(LorvevelStatusCode.STATUS_FAIL.name(), "No connected device.", null);
            return;
        }
        switch (method) {
            case "startFirmwareUpdate": {
                attach(slot, result, channel, method);
                // FotaProgressListener hears the update as a registered listener (so it is not
                // passed to startDataTransfer as well: it would hear every event twice).
                new PluginTaskRunnable(1).run();
                FotaSettings settings = new FotaSettings();
                // One image for the device: the controls read the left or the right path.
                settings.setLeftBinFilePath((String) args);
                settings.setRightBinFilePath((String) args);
                // Earbuds with a partner (as the device control last reported it) update both.
                if (DeviceFlowManager.INSTANCE.busy) {
                    settings.setFotaTarget(FotaSettings.FotaTargetEnum.Dual);
                }
                // The hash and erase-status block of the transfer (0 would make it empty): 512 KB.
                settings.setPartialReadFlashLengthKB(512);
                if (!control.startDataTransfer(settings, null)) {
                    slot.sendError(LorvevelStatusCode.STATUS_FAIL.name(), "Fail to start firmware update.");
                }
                return;
            }
            case "cancelUpdateFW":
                result.success(control.stopDataTransfer());
                return;
            case "applyNewFirmware":
                result.success(control.applyNewFirmware(args == null ? 0 : ((Number) args).intValue()));
                return;
            default:
                result.notImplemented();
        }
    }

    private void onSystemCall(PluginChannel channel, String method, Object args, ResultCallback result)
            throws Exception {
        switch (method) {
            case "getPushNotificationPermission":
            case "requestPushNotificationPermission":
                attach(ResultSlot.pushResult, result, channel, method);
                DeviceSession.INSTANCE.sendPushNotificationState();
                return;
            case "getLocationPermission":
            case "isPreciseLocation":
                ActivityLauncher.pendingResult = result;
                ActivityLauncher.locationReported = false;
                DeviceSession.INSTANCE.checkLocationAccess();
                return;
            case "createLocalNotification": {
                Map<?, ?> map = (Map<?, ?>) args;
                DeviceSession.INSTANCE.showNotification(String.valueOf(map.get("deviceId")),
                        String.valueOf(map.get("message")), String.valueOf(map.get("type")),
                        String.valueOf(map.get("fwVersion")));
                result.success(null);
                return;
            }
            case "openMap": {
                Map<?, ?> map = (Map<?, ?>) args;
                DeviceSession.INSTANCE.openNavigation(((Number) map.get("latitude")).doubleValue(),
                        ((Number) map.get("longitude")).doubleValue(), String.valueOf(map.get("address")));
                result.success(null);
                return;
            }
            case "getListenConnectionTimeout":
                // A stream: a timeout already reported is delivered at once.
                EqPayloadResult.sentinelC.attach(result, channel, method);
                return;
            case "getNotificationAppLaunchDetails": {
                // The extras of a notification of showNotification the host activity was
                // launched from, as createLocalNotification takes them; nothing otherwise.
                Intent intent = activity instanceof Activity ? ((Activity) activity).getIntent() : null;
                if (intent == null || !"SELECT_NOTIFICATION".equals(intent.getAction())) {
                    result.success(null);
                    return;
                }
                Map<String, Object> details = new HashMap<>();
                for (String key : new String[]{"deviceId", "message", "type", "fwVersion"}) {
                    details.put(key, intent.getStringExtra(key));
                }
                result.success(details);
                return;
            }
            case "getAppPackageInfo": {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                String installer = manager.getInstallerPackageName(info.packageName);
                AppPackageInfoBuilder builder = AppInfo$AppPackageInfo.newBuilder();
                builder.setAppName(String.valueOf(info.applicationInfo.loadLabel(manager)));
                builder.setPackageName(info.packageName);
                builder.setVersion(info.versionName == null ? "" : info.versionName);
                builder.setBuildNumber(String.valueOf(info.getLongVersionCode()));
                builder.setBuildSignature();
                builder.setInstallerStore(installer == null ? "" : installer);
                result.success(builder.build().toByteArray());
                return;
            }
            case "openURL":
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) args)), null);
                result.success(null);
                return;
            default:
                // getAddressFromLatLong, getCurrentLocation, setFindMyCommand and
                // openSystemSetting: nothing does their work (README).
                result.notImplemented();
        }
    }

    private void onNotificationCall(PluginChannel channel, String method, ResultCallback result) {
        switch (method) {
            case "getNotificationMessages":
                // A stream of the headset's notifications, heard through the global listener.
                EqPayloadResult.notificationResult.attach(result, channel, method);
                handler.post(new PluginTaskRunnable(2));
                return;
            case "getNotificationMap": {
                attach(EqPayloadResult.notificationMapResult, result, channel, method);
                LorvevelDeviceControl control = control(EqPayloadResult.notificationMapResult);
                if (control != null) {
                    control.GetNotificationMap(DeviceStatusHandler.notificationMapCmdStatus);
                }
                return;
            }
            default:
                result.notImplemented();
        }
    }
}
