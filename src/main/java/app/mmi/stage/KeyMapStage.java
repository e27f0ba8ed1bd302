/*
 * Builds and parses gesture key-map requests, with stageId choosing one of seven request shapes.
 * buildCommands queues one command per stage in cmdQueue and also stores it in cmdByName under
 * logTag, where handleResp finds it again to set its SendState. Stage 0 reads a capability block
 * and forwards it to each DeviceControlImpl listener; stages 1 and 2 read the key map into
 * AdvertisingFlags.flagsAll and report it; stage 4 and above encode maps from
 * AdvertisingFlags.flagsExtra and send them. Stages 2, 3, 5 and any value outside 0 to 6 go
 * through wrapCommand, while 0, 1, 4 and 6 send the bare Command. KeyMapCodec reads the static
 * isRelay and relayEnabled values, so they are copied in before each encode or decode.
 */
package app.mmi.stage;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import listener.GestureListener;

import packet.CommandPacket;

import codec.KeyMapCodec;

import role.FotaRole;

import app.ble.flags.AdvertisingFlags;

import util.ByteUtils;

import gesture.GestureEntry;

import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.DeviceFlowManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stages for reading/writing gesture key-action mappings
 * on a 158x device. Supports both local and
 * remote (relay) operations.
 */
public final class KeyMapStage extends MmiStage {

    // ======================= Fields ===================== //

    public final int stageId;

    // ======================= Constructor ================= //

    public KeyMapStage(LorvevelMmiConnector mgr, int stage) {
        // Only stageId is set here; isRelay, expectedCmdId and expectedMagic keep the MmiStage
        // defaults unless changed through their public fields before initQueue, and they decide
        // both the command ids used below and how onRxPacket filters replies.
        super(mgr);
        this.stageId = stage;
    }

    // ================= Command Building ================ //

    @Override
    public final void buildCommands() {
        Map cmds = cmdByName;
        ConcurrentLinkedQueue queue  = cmdQueue;
        // Each branch creates and queues exactly one object, so initQueue sees a queue size of 1
        // and polls the scheduler once.
        Command command = null;

        switch (this.stageId) {

            // The command id is expectedCmdId, which is 0 unless set beforehand, and handleResp
            // case 0 checks the reply against that same field.
            case 0:
                // query feature capabilities
                command = new Command(
                        new byte[]{
                                0x00, 0x01, 0x00, 0x00,
                                0x00, 0x00 },
                        (byte) 90,
                        expectedCmdId);
                queue.offer(command);
                cmds.put(logTag, command);
                break;

            case 1:
            case 2: {
                // get key map (stage 2 wraps it for relay)
                byte[] flashLen =
                        ByteUtils.shortToBytes(
                                (short) 0xF2D6);
                byte[] entArr =
                        ByteUtils.shortToBytes(
                                (short) 100);
                byte[] netData = new byte[]{
                        flashLen[0], flashLen[1],
                        entArr[0],   entArr[1] };
                command = new Command(
                        netData, (byte) 90,
                        0xA00);
                // Only stage 2 routes through wrapCommand, which addresses the manager's current
                // listener target or a default pair of 6 and -1.
                if (this.stageId == 2) {
                    CommandPacket packet =
                            wrapCommand(command);
                    queue.offer(packet);
                    cmds.put(logTag, packet);
                } else {
                    queue.offer(command);
                    cmds.put(logTag, command);
                }
                break;
            }

            case 3: {
                // relay request with a single zero byte
                ByteArrayOutputStream bos =
                        new ByteArrayOutputStream();
                bos.write(0x00);
                CommandPacket relayPacket = wrapCommand(
                        new Command(
                                bos.toByteArray(),
                                (byte) 90,
                                expectedMagic));
                queue.offer(relayPacket);
                cmds.put(logTag, relayPacket);
                break;
            }

            case 5:
            case 4: {
                // set key map (stage 5 wraps it for relay)
                KeyMapCodec.isRelay      = this.isRelay;
                KeyMapCodec.relayEnabled = relayEnabled;
                byte[] keyBytes =
                        KeyMapCodec.encodeKeyMap(
                                AdvertisingFlags.flagsExtra);
                byte[] netData =
                        new byte[2 + keyBytes.length];
                // The leading bytes 0xD6, 0xF2 are 0xF2D6 written low byte first, followed by the
                // encoded map; a 10-byte encoding gives a 12-byte netData.
                netData[0] = (byte) 0xD6;
                netData[1] = (byte) 0xF2;
                System.arraycopy(keyBytes, 0,
                        netData, 2,
                        keyBytes.length);
                // Stage 4 sends the bare Command under expectedCmdId; stage 5 wraps it and uses
                // expectedMagic instead.
                if (this.stageId == 4) {
                    command = new Command(
                            netData, (byte) 90,
                            expectedCmdId);
                    queue.offer(command);
                    cmds.put(logTag, command);
                } else {
                    CommandPacket localPacket =
                            wrapCommand(new Command(
                                    netData,
                                    (byte) 90,
                                    expectedMagic));
                    queue.offer(localPacket);
                    cmds.put(logTag, localPacket);
                }
                break;
            }

            // default shares this body with case 6, so any stageId outside 0 to 6 builds a wrapped
            // peer map under expectedMagic, while 6 itself sends it bare under expectedCmdId.
            default:
            case 6: {
                // set peer key map (other stages wrap it for relay)
                KeyMapCodec.isRelay      = this.isRelay;
                KeyMapCodec.relayEnabled = relayEnabled;
                byte[] peerBytes =
                        KeyMapCodec.encodePeerKeyMap(
                                AdvertisingFlags.flagsExtra);
                byte[] payload =
                        new byte[2 + peerBytes.length];
                // Same layout as stages 4 and 5, but with the prefix 0xEF, 0xF2 and the output of
                // encodePeerKeyMap.
                payload[0] = (byte) 0xEF;
                payload[1] = (byte) 0xF2;
                System.arraycopy(peerBytes, 0,
                        payload, 2,
                        peerBytes.length);
                if (this.stageId == 6) {
                    command = new Command(
                            payload, (byte) 90,
                            expectedCmdId);
                    queue.offer(command);
                    cmds.put(logTag, command);
                } else {
                    CommandPacket localPacket =
                            wrapCommand(new Command(
                                    payload,
                                    (byte) 90,
                                    expectedMagic));
                    queue.offer(localPacket);
                    cmds.put(logTag, localPacket);
                }
                break;
            }
        }
    }

    // ================= Response Handling ================= //

    @Override
    public final void handleResp(
            int command, byte[] responsePacket,
            byte status, int fieldD) {
        // In relay mode onRxPacket has already stripped the first 8 bytes and replaced command
        // with the value from readMagic, so every offset and id check below applies to that inner
        // packet. status equals statusCode as onRxPacket read it, and onRxPacket recomputes
        // respSuccess from statusCode after this returns.
        switch (this.stageId) {

            case 0:
                LogHelper.logBytes(responsePacket, "",
                        new StringBuilder("resp packet: "),
                        logger, logTag);
                Command cmd0 = (Command) cmdByName.get(logTag);

                // A reply with another id, or one shorter than 14 bytes, counts as a failure; at
                // exactly 14 bytes the capability payload is the 6 bytes from offset 8 on.
                if (command == expectedCmdId &&
                        responsePacket.length >= 14) {
                    cmd0.state   = SendState.Success;
                    respSuccess  = true;
                    statusCode   = 0;
                    byte[] payload0 = new byte[
                            responsePacket.length - 8];
                    System.arraycopy(responsePacket, 8,
                            payload0, 0, payload0.length);
                    // Every non-null listener is cast to DeviceControlImpl. When no
                    // DeviceFlowManager flow is running the result is only logged; otherwise the
                    // same payload0 is delivered as a FEATURE_CAPABILITIES message with
                    // STATUS_SUCCESS.
                    for (GestureListener listener :
                            keyMapManager
                                    .listeners.values()) {
                        if (listener == null) continue;
                        DeviceControlImpl ctrl =
                                (DeviceControlImpl) listener;

                        if (DeviceFlowManager.runningFlow
                                == null) {
                            ctrl.logger2.d(ctrl.logTag,
                                    "state = mRunningFlow"
                                            + " is null");
                        } else {
                            LorvevelBaseMsg msg =
                                    new LorvevelBaseMsg();
                            msg.setMessageId(
                                    LorvevelMessageID
                                            .LORVEVEL_FEATURE_CAPABILITIES);
                            msg.setMsgContent(
                                    new LorvevelFeatureCapabilities(payload0));
                            ctrl.updateResult(
                                    LorvevelStatusCode
                                            .STATUS_SUCCESS,
                                    msg);
                        }
                    }
                } else {
                    respSuccess = false;
                    statusCode  = -1;
                    cmd0.state  = SendState.NotSend;
                }
                break;

            case 1:
                logger.d(logTag, LogHelper.formatPacket(
                        new StringBuilder(
                                "MmiStageGetKeyMap "),
                        this.isRelay ? "Relay" : "",
                        " resp packet: ",
                        responsePacket, ""));
                // A wrong id or a packet shorter than 8 bytes leaves the command's state and
                // statusCode untouched, so the outcome rests on the status onRxPacket already
                // read.
                if (command == 0xA00 &&
                        responsePacket.length >= 8) {
                    // The entry length comes from bytes 6 and 7; zero means the device holds no
                    // mapping, and the codec's default entries are reported in its place.
                    short respLen1 =
                            ByteUtils.bytesToShort(
                                    responsePacket[0x07],
                                    responsePacket[0x06]);
                    LogHelper.logValue(
                            "MmiStageGetKeyMap resp length: ",
                            respLen1, logger, logTag);
                    if (respLen1 == 0) {
                        logger.d(logTag,
                                "It doesn't exist key" +
                                        " action setting.");
                        KeyMapCodec.isRelay      = this.isRelay;
                        KeyMapCodec.relayEnabled = relayEnabled;
                        ArrayList list =
                                KeyMapCodec.defaultEntries();
                        for (GestureEntry entry : (ArrayList<GestureEntry>) list) {
                            // Entries are appended to AdvertisingFlags.flagsAll; nothing here clears it
                            // first.
                            AdvertisingFlags.flagsAll.add(entry);
                        }
                        // Relay stages report under the id of FotaRole.PARTNER and local ones
                        // under the id of FotaRole.AGENT, here and in the other notify calls.
                        keyMapManager.notifyKeyMap(
                                (this.isRelay
                                        ? FotaRole.PARTNER
                                        : FotaRole.AGENT).getId(),
                                list);
                    } else {
                        // Everything after the 8-byte header goes through parseKeyEntries and then
                        // decodeEntries; a 20-byte reply yields 12 bytes of entry data.
                        byte[] entries = new byte[
                                responsePacket.length - 8];
                        System.arraycopy(responsePacket, 8,
                                entries, 0, entries.length);
                        KeyMapCodec.isRelay      = this.isRelay;
                        KeyMapCodec.relayEnabled = relayEnabled;
                        ArrayList list =
                                KeyMapCodec.decodeEntries(
                                        ByteUtils.parseKeyEntries(entries));
                        for (GestureEntry entry : (ArrayList<GestureEntry>) list) {
                            AdvertisingFlags.flagsAll.add(entry);
                        }
                        keyMapManager.notifyKeyMap(
                                (this.isRelay
                                        ? FotaRole.PARTNER
                                        : FotaRole.AGENT).getId(),
                                list);
                    }
                    ((Command) cmdByName.get(logTag)).state =
                            SendState.Success;
                    respSuccess = true;
                    statusCode  = 0;
                }
                break;

            // Same steps as case 1; stage 2 differs only in how its request was sent.
            case 2:
                logger.d(logTag, LogHelper.formatPacket(
                        new StringBuilder(
                                "MmiStageGetKeyMap "),
                        this.isRelay ? "Relay" : "",
                        " resp packet: ",
                        responsePacket, ""));
                if (command == 0xA00 &&
                        responsePacket.length >= 8) {
                    short respLen2 =
                            ByteUtils.bytesToShort(
                                    responsePacket[0x07],
                                    responsePacket[0x06]);
                    LogHelper.logValue(
                            "MmiStageGetKeyMap resp length: ",
                            respLen2, logger, logTag);
                    if (respLen2 == 0) {
                        logger.d(logTag,
                                "It doesn't exist key" +
                                        " action setting.");
                        KeyMapCodec.isRelay      = this.isRelay;
                        KeyMapCodec.relayEnabled = relayEnabled;
                        ArrayList list =
                                KeyMapCodec.defaultEntries();
                        for (GestureEntry entry : (ArrayList<GestureEntry>) list) {
                            AdvertisingFlags.flagsAll.add(entry);
                        }
                        keyMapManager.notifyKeyMap(
                                (this.isRelay
                                        ? FotaRole.PARTNER
                                        : FotaRole.AGENT).getId(),
                                list);
                    } else {
                        byte[] entries = new byte[
                                responsePacket.length - 8];
                        System.arraycopy(responsePacket, 8,
                                entries, 0, entries.length);
                        KeyMapCodec.isRelay      = this.isRelay;
                        KeyMapCodec.relayEnabled = relayEnabled;
                        ArrayList list =
                                KeyMapCodec.decodeEntries(
                                        ByteUtils.parseKeyEntries(entries));
                        for (GestureEntry entry : (ArrayList<GestureEntry>) list) {
                            AdvertisingFlags.flagsAll.add(entry);
                        }
                        keyMapManager.notifyKeyMap(
                                (this.isRelay
                                        ? FotaRole.PARTNER
                                        : FotaRole.AGENT).getId(),
                                list);
                    }
                    ((Command) cmdByName.get(logTag)).state =
                            SendState.Success;
                    respSuccess = true;
                    statusCode  = 0;
                }
                break;

            case 3:
                // Only the status byte decides this stage; the length from bytes 2 and 3 is logged
                // but not checked.
                LogHelper.logValue("resp length: ",
                        ByteUtils.bytesToShort(
                                responsePacket[0x03],
                                responsePacket[0x02]),
                        logger, logTag);
                Command cmd3 = (Command) cmdByName.get(logTag);
                if (status == 0) {
                    respSuccess = true;
                    statusCode  = 0;
                    cmd3.state  = SendState.Success;
                    // Reached only when status is 0, so notifyStageStatus always receives 0.
                    keyMapManager.notifyStageStatus(
                            status);
                } else {
                    respSuccess = false;
                    statusCode  = -1;
                    cmd3.state  = SendState.NotSend;
                }
                break;

            case 4:
            case 5:
            // default sits with 4 and 5 here, whereas buildCommands grouped it with 6, so a
            // stageId above 6 sends a peer map but is judged as a key-map write expecting id
            // 0xA01.
            default:
                logger.d(logTag, LogHelper.formatPacket(
                        new StringBuilder(
                                "MmiStageSetKeyMap "),
                        this.isRelay ? "Relay" : "",
                        " resp packet: ",
                        responsePacket, ""));
                if (command == 0xA01) {
                    Command setCmd =
                            (Command) cmdByName.get(logTag);
                    // The listener hears the status whether or not it is zero. A non-zero status
                    // only marks the command NotSend and leaves respSuccess and statusCode to
                    // onRxPacket, which turns them into a failure.
                    keyMapManager.notifyKeyMapSet(
                            (this.isRelay
                                    ? FotaRole.PARTNER
                                    : FotaRole.AGENT).getId(),
                            status);
                    if (status == 0) {
                        setCmd.state = SendState.Success;
                        respSuccess  = true;
                        statusCode   = 0;
                    } else {
                        setCmd.state = SendState.NotSend;
                    }
                }
                break;

            case 6:
                logger.d(logTag, LogHelper.formatPacket(
                        new StringBuilder(
                                "MmiStageSetPeerKeyMap "),
                        this.isRelay ? "Relay" : "",
                        " resp packet: ",
                        responsePacket, ""));
                // Only the command's state changes here; respSuccess, statusCode and listeners are
                // left alone, so onRxPacket settles success from the status alone.
                if (command == expectedCmdId) {
                    Command setPeerCmd =
                            (Command) cmdByName.get(logTag);
                    if (status == 0) {
                        setPeerCmd.state =
                                SendState.Success;
                    } else {
                        setPeerCmd.state =
                                SendState.NotSend;
                    }
                }
                break;
        }
    }
}
