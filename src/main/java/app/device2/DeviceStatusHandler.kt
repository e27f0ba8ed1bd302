/*
 * Routes replies from the device SDK to the plugin's result objects, choosing the destination by a
 * fixed integer index that each DeviceStatusHandler carries. On success, onSuccess checks the
 * runtime type of the message content, converts it to a Boolean, an Int, raw bytes or a serialized
 * Device$ protobuf, stores it as the result's payload and flushes it. On failure, onFailure passes
 * the status name and a fixed text to the matching sendError. The companion object holds one
 * instance per index. Multi-host names take two replies: the EDR reply (index 10) stores its bytes
 * in EqPayloadResult.lastEdrNamesHex and posts multiHostRunnable, and the LE reply (index 9)
 * decodes its own bytes and that stored buffer into one combined payload.
 */
package app.device2

import lorvevel.plugin.PluginTaskRunnable
import android.os.Handler
import android.os.Looper
import app.lorvevel.control.DeviceFlowManager
import app.result.BoolResultTask
import app.result.EqPayloadResult
import app.result.ErrorResult
import app.result.ProfileResult
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo
import com.lorvevel.sdk.api.utils.LorvevelMessageID
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.lorvevel.sdk.api.utils.DeviceType
import com.velveza.lorvevel_dellaudio_plugin.`Device$AutoPowerOffInterval`
import com.velveza.lorvevel_dellaudio_plugin.`Device$BatteryInfo`
import com.velveza.lorvevel_dellaudio_plugin.`Device$DeviceInfo`
import com.velveza.lorvevel_dellaudio_plugin.`Device$SideToneData`
import com.velveza.lorvevel_dellaudio_plugin.`Device$VoiceAssistance`
import app.prefs.DualSharedPrefs
import java.util.LinkedList
import util.ByteUtils
/**
 * The index is set at construction and picks the branch in both callbacks. Values 0 to 16 have
 * their own branches. Any other value, including 17 (voiceGuidanceStatus), takes the else branch,
 * which handles voice guidance.
 */
class DeviceStatusHandler(@JvmField val index: Int) : DeviceListenerBase() {
    companion object {
        @JvmField val adaptiveAncStatus = DeviceStatusHandler(0)
        @JvmField val aiMicNoiseStatus = DeviceStatusHandler(1)
        @JvmField val answerCallStatus = DeviceStatusHandler(2)
        @JvmField val autoPowerOffStatus = DeviceStatusHandler(3)
        @JvmField val busyLightStatus = DeviceStatusHandler(4)
        @JvmField val batteryInfoStatus = DeviceStatusHandler(5)
        @JvmField val disCmdStatus = DeviceStatusHandler(6)
        @JvmField val factoryResetStatus = DeviceStatusHandler(7)
        @JvmField val deviceInfoCallback = DeviceStatusHandler(8)
        @JvmField val multiHostGetNameCallback = DeviceStatusHandler(9)
        @JvmField val getEdrHostNameControlCommand = DeviceStatusHandler(10)
        /**
         * This is a PluginTaskRunnable, not a handler. The EDR host-name branch of onSuccess posts
         * it to the main looper.
         */
        @JvmField val multiHostRunnable = PluginTaskRunnable(3)
        @JvmField val customCommandCallback = DeviceStatusHandler(11)
        @JvmField val notificationMapCmdStatus = DeviceStatusHandler(12)
        @JvmField val sideToneStatus = DeviceStatusHandler(13)
        @JvmField val voiceAssistanceStatus = DeviceStatusHandler(14)
        @JvmField val wearDetectStatus = DeviceStatusHandler(15)
        @JvmField val incomingAudioStatus = DeviceStatusHandler(16)
        @JvmField val voiceGuidanceStatus = DeviceStatusHandler(17)
    }

    /**
     * Each index reports on the result object that its onSuccess branch would fill, with the SDK
     * status name as the error code. The one exception is index 11, where the message ID decides
     * which result fails.
     */
    override fun onFailure(status: LorvevelStatusCode, message: LorvevelBaseMsg) {
        when (index) {
            0 -> {
                EqPayloadResult.adaptiveAncResult.sendError(status.name, "Fail to communicate with device for adaptive anc status.")
            }

            1 -> {
                EqPayloadResult.aiMicNoiseResult.sendError(status.name, "Fail to communicate with device for Ai Mic Noise status.")
            }

            2 -> {
                EqPayloadResult.answerCallResult.sendError(status.name, "Fail to communicate with device for Answer Call status.")
            }

            3 -> {
                EqPayloadResult.autoPowerOffResult.sendError(status.name, "Fail to communicate with device for auto power off status.")
            }

            4 -> {
                EqPayloadResult.busyLightResult.sendError(status.name, "Fail to communicate with device for BusyLight status.")
            }

            5 -> {
                EqPayloadResult.batteryInfoResult.sendError(status.name, "Fail to communicate with device for battery info.")
            }

            6 -> {
                EqPayloadResult.disResult.sendError(status.name, "Fail to communicate with device for dis information.")
            }

            7 -> {
                EqPayloadResult.factoryResetResult.sendError(status.name, "Fail to communicate with device for Factory Reset status.")
            }

            8 -> {
                EqPayloadResult.deviceInfoCallback.sendError(status.name, "Fail to communicate with device for device info.")
            }

            9 -> {
                // Indices 9 and 10 report on the same multiHostNamesResult, so the caller cannot
                // tell from the error alone which transport failed; only this log line tells them
                // apart.
                DeviceSession.logMessage("plugin", "Get LE multihost error")
                EqPayloadResult.multiHostNamesResult.sendError(status.name, "Fail to communicate with device for multi host names.")
            }

            10 -> {
                DeviceSession.logMessage("plugin", "Get edr multihost error")
                EqPayloadResult.multiHostNamesResult.sendError(status.name, "Fail to communicate with device for multi host names.")
            }

            11 -> {
                val type = message.msgID
                val name = message.msgID.name
                DeviceSession.logMessage(
                    "global plugin",
                    "receive message error id $type name $name"
                )
                // Only the custom notification and custom command IDs produce a sendError. A
                // failure with any other message ID is logged and nothing else is reported.
                if (message.msgID == LorvevelMessageID.CUSTOM_NOTIFICATION) {
                    EqPayloadResult.notificationResult.sendError(status.name, "Fail to communicate with device for notification")
                } else if (message.msgID == LorvevelMessageID.SEND_CUSTOM_CMD) {
                    EqPayloadResult.customCommandResult.sendError(status.name, "Fail to communicate with device for custom command")
                }
            }

            12 -> {
                EqPayloadResult.notificationMapResult.sendError(status.name, "Fail to communicate with device for notification map")
            }
            13 -> {
                EqPayloadResult.sideToneResult.sendError(status.name, "Fail to communicate with device for SideTone status.")
            }
            14 -> {
                ProfileResult.instance.sendError(status.name, "Fail to communicate with device for voice assistance.")
            }
            15 -> {
                ErrorResult.wearDetectionResult.sendError(status.name, "Fail to communicate with device for wear detection.")
            }
            16 -> {
                EqPayloadResult.incomingAudioResult.sendError(status.name, "Fail to communicate with device for Incoming Audio status.")
            }
            else -> {
                // Reached for index 17 and for any index outside 0 to 16.
                ErrorResult.voiceGuidanceResult.sendError(status.name, "Fail to communicate with device for Voice Guidance.")
            }
        }
    }

    /**
     * Each branch acts only when msgContent has the runtime type it expects. If the type differs,
     * nothing is stored or flushed, so the caller receives no reply for that call. The exception
     * is the factory reset branch, which has a fallback.
     */
    override fun onSuccess(
        status: LorvevelStatusCode,
        content: LorvevelBaseMsg,
        posInBatch: Boolean
    ) {
        when(index) {
            0 -> {
                val adaptiveAnc = content.msgContent
                if (adaptiveAnc is LorvevelFullAdaptiveAncInfo) {
                    val adaptiveAncInfo = EqPayloadResult.adaptiveAncResult
                    // Any nonzero mode counts as on; for example, mode 2 gives true.
                    adaptiveAncInfo.payload = adaptiveAnc.mode.toInt() != 0
                    adaptiveAncInfo.flush()
                }
            }
            1 -> {
                val aiMicNoise = content.msgContent
                if (aiMicNoise is Byte) {
                    val aiMicNoiseInfo = EqPayloadResult.aiMicNoiseResult
                    // Only a value of exactly 1 gives true; 0, 2 or any other byte gives false.
                    aiMicNoiseInfo.payload = aiMicNoise.toInt() == 1
                    aiMicNoiseInfo.flush()
                }
            }
            2 -> {
                val answerCall = content.msgContent
                if (answerCall is Byte) {
                    val answerCallInfo = EqPayloadResult.answerCallResult
                    // True only when the byte equals 3. For example, a reply of 1 gives false.
                    answerCallInfo.payload = answerCall == 3.toByte()
                    answerCallInfo.flush()
                }
            }
            3 -> {
                val autoPowerOff = content.msgContent
                if (autoPowerOff is Short) {
                    val autoPowerOffInfo = EqPayloadResult.autoPowerOffResult
                    // The Short is widened to Int with its sign kept, so a negative reading stays
                    // negative in the protobuf interval.
                    val autoOffInterval =
                        `Device$AutoPowerOffInterval`.newBuilder().setIntervalValue(
                            autoPowerOff.toInt()).build()
                    autoPowerOffInfo.payload = autoOffInterval.toByteArray()
                    autoPowerOffInfo.flush()
                }
            }
            4 -> {
                val busyLight = content.msgContent
                if (busyLight is Byte) {
                    val busyLightInfo = EqPayloadResult.busyLightResult
                    busyLightInfo.payload = busyLight.toInt() == 1
                    busyLightInfo.flush()
                }
            }
            5 -> {
                val batteryInfo = content.msgContent
                if (batteryInfo is LorvevelBatteryInfo) {
                    val batteryInfoInfo = EqPayloadResult.batteryInfoResult
                    // The device type is read from DeviceFlowManager when the reply arrives, not
                    // when the request was made.
                    val devType = DeviceFlowManager.INSTANCE.deviceType
                    val batteryData = `Device$BatteryInfo`.newBuilder()
                    when(devType) {
                        // Headsets report a single entry with charging code 0 and the master
                        // level.
                        DeviceType.HEADSET -> {
                            `Device$BatteryInfo`.DeviceBattery.newBuilder()
                                .setCharging(0)
                                .setLevel(batteryInfo.masterLevel)
                                .build().let {
                                    batteryData.setBattery(it)
                                }
                        }
                        DeviceType.EARBUDS -> {
                            val boxLevel = batteryInfo.boxLevel
                            val slaveLevel: Int
                            val masterLevel: Int
                            // With debug enabled the reported levels are used as they are.
                            // Otherwise they are exchanged. For example, master 80 and slave 60
                            // give an entry with charging code 1 at level 80 and an entry with
                            // code 2 at level 60 when debug is off. With debug on, code 1 gets 60
                            // and code 2 gets 80.
                            if (DeviceFlowManager.INSTANCE.debugEnabled) {
                                slaveLevel = batteryInfo.slaveLevel
                                masterLevel = batteryInfo.masterLevel
                            } else {
                                slaveLevel = batteryInfo.masterLevel
                                masterLevel = batteryInfo.slaveLevel
                            }

                            // Three entries are built with charging codes 1, 2 and 3 and passed to
                            // setBattery in that order. Codes 1 and 2 take the two earbud levels
                            // and code 3 takes the box level.
                            `Device$BatteryInfo`.DeviceBattery.newBuilder()
                                .setCharging(1)
                                .setLevel(slaveLevel)
                                .build()
                                .let {
                                    batteryData.setBattery(it)
                                }
                            `Device$BatteryInfo`.DeviceBattery.newBuilder()
                                .setCharging(2)
                                .setLevel(masterLevel)
                                .build()
                                .let {
                                    batteryData.setBattery(it)
                                }
                            `Device$BatteryInfo`.DeviceBattery.newBuilder()
                                .setCharging(3)
                                .setLevel(boxLevel)
                                .build()
                                .let {
                                    batteryData.setBattery(it)
                                }
                        }
                        else -> {
                            // Any device type other than HEADSET or EARBUDS is treated like a
                            // headset: one entry with code 0 and the master level.
                            `Device$BatteryInfo`.DeviceBattery.newBuilder()
                                .setCharging(0)
                                .setLevel(batteryInfo.masterLevel)
                                .build()
                                .let {
                                    batteryData.setBattery(it)
                                }
                        }
                    }

                    // The builder is serialized only once, after the device-type branch has set
                    // its entries.
                    batteryInfoInfo.payload = batteryData.build().toByteArray()
                    batteryInfoInfo.flush()
                }
            }
            6 -> {
                val disData = content.msgContent
                if (disData is ByteArray) {
                    val disInfo = EqPayloadResult.disResult
                    disInfo.payload = disData
                    disInfo.flush()
                }
            }
            7 -> {
                val factoryReset = content.msgContent
                // A Boolean content is passed on as the reset result. Any other content falls back
                // to the status code, giving true only for STATUS_SUCCESS.
                if (factoryReset is Boolean) {
                    try {
                        val boolResult = EqPayloadResult.resultSink
                        // If resultSink is null, nothing is posted and no reset answer is sent.
                        if (boolResult != null) {
                            DualSharedPrefs.post(BoolResultTask(boolResult, factoryReset, 0))
                        }
                    } catch (ex: Exception) {
                        // An exception while building or posting the task is answered by posting
                        // PluginTaskRunnable(11) instead.
                        DualSharedPrefs.post(PluginTaskRunnable(11))
                    }
                } else {
                    var count = true
                    if (status != LorvevelStatusCode.STATUS_SUCCESS) {
                        count = false
                    }
                    try {
                        val boolResult = EqPayloadResult.resultSink
                        if (boolResult != null) {
                            DualSharedPrefs.post(BoolResultTask(boolResult, count, 0))
                        }
                    } catch (ex: Exception) {
                        DualSharedPrefs.post(PluginTaskRunnable(11))
                    }
                }
            }
            8 -> {
                // Only a LorvevelDeviceInfoMsg whose content is a LinkedList produces a result. In
                // every other case, device stays null and nothing is flushed.
                if (content is LorvevelDeviceInfoMsg) {
                    val context = content.msgContent
                    var device: `Device$DeviceInfo`? = null
                    if (context is LinkedList<*>) {
                        // Entries that are not LorvevelDevice are dropped before the info is built.
                        val deviceOfs = context.filterIsInstance<LorvevelDevice>()
                        device = DualSharedPrefs.buildDeviceInfo(LinkedList(deviceOfs))
                    }
                    if (device != null) {
                        val callbackInfo = EqPayloadResult.deviceInfoCallback
                        // The built info is also kept in EqPayloadResult.deviceInfo alongside the
                        // flushed bytes.
                        EqPayloadResult.deviceInfo = device
                        callbackInfo.payload = device.toByteArray()
                        callbackInfo.flush()
                    }
                }
            }
            9 -> {
                DeviceSession.logMessage("plugin", "Get LE multihost success 1")
                if (content.msgContent is ByteArray) {
                    DeviceSession.logMessage("plugin", "Get LE multihost success 2")
                    val rawHostNames = content.msgContent as ByteArray
                    val multiHostNamesLE = EqPayloadResult.multiHostNamesResult
                    // The set starts with an empty string, so its size minus one is the number of
                    // real names. Being a set, it merges a name that appears in both the LE and
                    // EDR buffers into one entry.
                    val setFullHostNamesLE = mutableSetOf("")
                    val resultBytesLE = arrayListOf<Byte>()

                    // A buffer of 8 bytes or fewer is not decoded. That cannot hold the count byte
                    // plus the 11-byte entry header, and the EDR buffer may still add names.
                    if (rawHostNames.isNotEmpty() && rawHostNames.size > 8) {
                        val rawIndex = rawHostNames.toList()
                        try {
                            // The first byte is the entry count. toInt keeps the sign, so a count
                            // byte of 0x80 or above becomes negative and the decode is skipped.
                            val byte0 = rawHostNames[0].toInt()
                            if (byte0 > 0) {
                                DeviceSession.logMessage("pluginRepo", "hostnames for lea decode 1")
                                // each entry: name length (little-endian) at +7/+8, name starts at +11
                                var offset = 1
                                for (i in 1..byte0) {
                                    val nameLength =
                                        (rawHostNames[offset + 8].toInt() and 0xFF) shl 8 or (rawHostNames[offset + 7].toInt() and 0xFF)
                                    val fromIndex = offset + 11
                                    offset = nameLength + fromIndex
                                    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                                    val hostString = String(rawIndex.subList(fromIndex, offset).toByteArray())
                                    // An entry whose name length is 0 yields an empty string and
                                    // is not added.
                                    if (hostString.isNotEmpty()) {
                                        setFullHostNamesLE.add(hostString)
                                    }
                                }
                                DeviceSession.logMessage(
                                    "pluginRepo",
                                    "hostnames for lea decode 2"
                                )
                            }
                        } catch (exception: Exception) {
                            DeviceSession.logMessage(
                                "pluginRepo",
                                "hostnames for lea decode error $exception"
                            )
                        }
                    }
                    // This is the buffer saved by the EDR branch (index 10). It is decoded with
                    // the same entry layout and merged into the same set. If it is null or 8 bytes
                    // or fewer, it is skipped. This branch reads it without clearing it.
                    val contentworkaround = EqPayloadResult.lastEdrNamesHex
                    if (contentworkaround != null && contentworkaround.isNotEmpty() && contentworkaround.size > 8) {
                        val rawIndex = contentworkaround.toList()
                        try {
                            val byte0 = contentworkaround[0].toInt()
                            if (byte0 > 0) {
                                DeviceSession.logMessage(
                                    "pluginRepo",
                                    "hostnames for edr decode 1"
                                )
                                var offset = 1
                                for (i in 1..byte0) {
                                    val nameLength =
                                        (contentworkaround[offset + 8].toInt() and 0xFF) shl 8 or (contentworkaround[offset + 7].toInt() and 0xFF)
                                    val fromIndex = offset + 11
                                    offset = nameLength + fromIndex
                                    val hostString = String(rawIndex.subList(fromIndex, offset).toByteArray())
                                    if (hostString.isNotEmpty()) {
                                        setFullHostNamesLE.add(hostString)
                                    }
                                }
                                DeviceSession.logMessage(
                                    "pluginRepo",
                                    "hostnames for edr decode 2"
                                )
                            }
                        } catch (exception: Exception) {
                            DeviceSession.logMessage(
                                "pluginRepo",
                                "hostnames for edr decode error $exception"
                            )
                        }
                    }
                    resultBytesLE.clear()
                    // A size above 1 means at least one real name besides the empty seed string.
                    if (setFullHostNamesLE.isNotEmpty() && setFullHostNamesLE.size > 1) {
                        // The count excludes the seed. toByte keeps only the low 8 bits of the
                        // number.
                        val numberOfHostnames = setFullHostNamesLE.size - 1
                        val innerResult = arrayListOf<Byte>()
                        val newFormat = byteArrayOf(0x00, 0x11, 0x00, 0x11, 0x00, 0x11, 0x00)
                        // Layout: one count byte, then for each name the fixed header, the
                        // lengthPrefix bytes and the name bytes. For example, the single name
                        // Alpha gives 1, the 7 header bytes, the prefix for 5, and the 5 name
                        // bytes.
                        resultBytesLE.add(numberOfHostnames.toByte())
                        for (host in setFullHostNamesLE) {
                            // Skips the empty seed string so that it never becomes an entry.
                            if (host.isNotEmpty()) {
                                innerResult.clear()
                                //fixed 7-byte header in front of each host name
                                resultBytesLE.addAll(newFormat.toList())
                                //include the value of the hostname to the result
                                val hostNameValueBytes = host.toByteArray()
                                val hostNameValueList = hostNameValueBytes.toList()
                                val hostNameLengthBytes =
                                    ByteUtils.lengthPrefix(hostNameValueList.size)!!
                                val hostNameLengthList = hostNameLengthBytes.toList()
                                //specify the length of the host name
                                resultBytesLE.addAll(hostNameLengthList)
                                //specify the host name
                                resultBytesLE.addAll(hostNameValueList)
                            }
                        }
                    } else {
                        DeviceSession.logMessage("pluginRepo", "hostnames list is empty")
                    }
                    setFullHostNamesLE.clear()
                    // When no names were found, the payload is two zero bytes rather than an empty
                    // array.
                    if (resultBytesLE.isEmpty()) {
                        resultBytesLE.add(0)
                        resultBytesLE.add(0)
                    }
                    multiHostNamesLE.payload = resultBytesLE.toByteArray()
                    multiHostNamesLE.flush()
                }
            }
            10 -> {
                DeviceSession.logMessage("plugin", "Get edr multihost success")
                if (content.msgContent is ByteArray) {
                    val edrHostNames = content.msgContent as ByteArray
                    DeviceSession.logMessage("plugin", "Get edr multihost success")
                    // The EDR names are not flushed here. They are only saved for the LE branch to
                    // merge.
                    EqPayloadResult.lastEdrNamesHex = edrHostNames
                    // A new main-looper Handler is created on each call. It removes
                    // multiHostRunnable and then posts it again to run 800 ms later on the main
                    // thread.
                    Handler(Looper.getMainLooper()).run {
                        this.removeCallbacks(multiHostRunnable)
                        this.postDelayed(multiHostRunnable, 800L)
                    }
                }
            }
            11 -> {
                val typeRe = content.msgID
                val idRe = content.msgID.name
                DeviceSession.logMessage("global plugin", "receive message id $typeRe name $idRe")
                // On success, only the custom notification and custom command IDs flush a payload,
                // and each needs ByteArray content. Any other ID is logged above and otherwise
                // ignored.
                if (status == LorvevelStatusCode.STATUS_SUCCESS) {
                    if (content.msgID == LorvevelMessageID.CUSTOM_NOTIFICATION) {
                        if (content.msgContent is ByteArray) {
                            val notificationInfo = content.msgContent as ByteArray
                            val notifyData = EqPayloadResult.notificationResult
                            notifyData.payload = notificationInfo
                            notifyData.flush()
                        }
                    } else if (content.msgID == LorvevelMessageID.SEND_CUSTOM_CMD) {
                        if (content.msgContent is ByteArray) {
                            val dataContent = content.msgContent as ByteArray
                            val customCmdData = EqPayloadResult.customCommandResult
                            customCmdData.payload = dataContent
                            customCmdData.flush()
                        }
                    }
                } else {
                    // A non-success status in this branch is only logged. Unlike onFailure, no
                    // sendError is sent, so the caller gets no answer.
                    val failTypeRe = content.msgID
                    val idfailRe = content.msgID.name
                    DeviceSession.logMessage(
                        "global plugin",
                        "receive fail message id $failTypeRe name $idfailRe"
                    )
                }
            }
            12 -> {
                val notificationMap = content.msgContent
                if (notificationMap is ByteArray) {
                    val notificationMapData = EqPayloadResult.notificationMapResult
                    notificationMapData.payload = notificationMap
                    notificationMapData.flush()
                }
            }
            13 -> {
                val sideTone = content.msgContent
                if (sideTone is LorvevelSidetoneInfo) {
                    val levelId = sideTone.level
                    // Levels 0 to 5 pass through unchanged. Any other level is reported as 3; for
                    // example, level 9 becomes 3.
                    val levelFID = when(levelId) {
                        0.toShort() -> 0
                        1.toShort() -> 1
                        2.toShort() -> 2
                        3.toShort() -> 3
                        4.toShort() -> 4
                        5.toShort() -> 5
                        else -> 3
                    }
                    val sideToneData = EqPayloadResult.sideToneResult
                    val sideToneArray = `Device$SideToneData`.newBuilder()
                        .setOn(sideTone.isOn)
                        .setLevel(levelFID)
                        .build()
                    sideToneData.payload = sideToneArray.toByteArray()
                    sideToneData.flush()
                }
            }
            14 -> {
                val voiceAssistance = content.msgContent
                if (voiceAssistance is Int) {
                    val voiceAssistanceInfo = ProfileResult.instance
                    // -1 maps to SIRI and 1 to GOOGLE. Both 0 and every other value map to ALEXA;
                    // for example, 7 gives ALEXA.
                    val assistanceType = when(voiceAssistance) {
                        -1 -> `Device$VoiceAssistance`.VoiceAssistanceType.SIRI
                        else -> {
                            if (voiceAssistance == 0) {
                                `Device$VoiceAssistance`.VoiceAssistanceType.ALEXA
                            } else if (voiceAssistance == 1) {
                                `Device$VoiceAssistance`.VoiceAssistanceType.GOOGLE
                            } else {
                                `Device$VoiceAssistance`.VoiceAssistanceType.ALEXA
                            }
                        }
                    }
                    val uidv = `Device$VoiceAssistance`.newBuilder().apply {
                        setAssistanceType(assistanceType)
                    }.build()
                    voiceAssistanceInfo.payload = uidv.toByteArray()
                    voiceAssistanceInfo.flush()
                }
            }
            15 -> {
                val wearDetect = content.msgContent
                if (wearDetect is Short) {
                    val wearDetectInfo = ErrorResult.wearDetectionResult
                    // The raw Short is widened to Int with no mapping, so the receiver interprets
                    // the value.
                    wearDetectInfo.payload = wearDetect.toInt()
                    wearDetectInfo.flush()
                }
            }
            16 -> {
                val incomingAudio = content.msgContent
                if (incomingAudio is Byte) {
                    val incomingAudioInfo = EqPayloadResult.incomingAudioResult
                    // Only exactly 1 counts as on; any other byte gives false.
                    incomingAudioInfo.payload = incomingAudio.toInt() == 1
                    incomingAudioInfo.flush()
                }
            }
            else -> {
                // Runs for index 17 and for any index outside 0 to 16. Only a Byte of exactly 1 is
                // reported as true.
                val voiceGuidance = content.msgContent
                if (voiceGuidance is Byte) {
                    val voiceGuidanceInfo = ErrorResult.voiceGuidanceResult
                    voiceGuidanceInfo.payload = voiceGuidance.toInt() == 1
                    voiceGuidanceInfo.flush()
                }
            }
        }
    }
}
