/*
 * Gathers the device setting command names into one public static ArrayList, in insertion order.
 * The names cover getters and setters for noise cancellation, battery, voice guidance, wear
 * detection, calls and custom commands. The list is built once, when the class is initialized.
 * Only the field reference is final, so any code holding the list can still add or remove entries
 * at runtime.
 */
package app.command.names;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class DeviceCommandNames {
    public static final ArrayList<String> commandNames = CollectionsKt.arrayListOf(
            "getANC",
            "anc",
            "getAutoPowerOffInterval",
            "getBatteryInfo",
            "getEarbudDeviceInfo",
            "setDeviceName",
            "setAutoPowerOffInterval",
            "getAiMicNoiseCancellationStatus",
            "setAiMicNoiseCancellationStatus",
            "getPeripheralsMode",
            "setSideTone",
            "getSideTone",
            "doResetToDefault",
            "getResetResponse",
            "getVoiceAssistance",
            "setVoiceAssistance",
            "setVoiceGuidanceStatus",
            "getVoiceGuidanceStatus",
            "getVoiceGuidanceLanguage",
            "getTelemetryData",
            "getBusyLightStatus",
            "setBusyLightStatus",
            "getSoundCap",
            "setSoundCap",
            "getAdaptiveAnc",
            "setAdaptiveANC",
            "getMultiHostName",
            "getWearDetection",
            "setWearDetection",
            "getIncomingAudio",
            "setIncomingAudio",
            "setWearDetection",
            "getDisInformation",
            "setAnswerCall",
            "getAnswerCall",
            "getCustomCommand",
            "setCustomCommand"
            );

    }
