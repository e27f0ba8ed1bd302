/*
 * Builds one MMI request per stage, queues it, and parses the matching reply for that stage. The
 * stage number chosen at construction drives three switches. prepareRequest puts a Command or
 * CommandPacket on the inherited send queue and files it in the pending map under tag.
 * isExpectedResponse filters incoming frames, and onResponse looks the same entry up by tag, sets
 * its SendState and usually isRespSuccess and statusCode. Decoded values reach listeners through
 * MmiListenerManager notify calls or by updating each FlowNotifier's device control; those
 * listener loops skip a listener while DeviceFlowManager.runningFlow is null. Stage 2 writes the
 * static BaseRequest.isAgentRight, which the key action stages later copy into KeyMapCodec, so the
 * order of stages matters.
 */
package app.mmi.command;

import logging.LogHelper;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.lorvevel.control.FlowNotifier;
import app.lorvevel.control.FlowRequest;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.Ab1562DeviceControl;
import app.mmi2.MmiListener;
import app.mmi2.MmiListenerManager;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import app.peq.model.BytePair;
import util.ByteUtils;
import gesture.GestureEntry;
import codec.KeyMapCodec;
import app.ble.flags.AdvertisingFlags;
import role.FotaRole;
import packet.CommandPacket;

/**
 * The only field declared here is stageId. Everything else the methods touch (tag, expectedId,
 * expectedSeq, isRelay, logger, mPending, mQueue, listenerManager, manager) is inherited, so all
 * per-request bookkeeping lives in the base class.
 */
public final class MmiStageTask extends BaseRequest {

    /**
     * Selects the request built in prepareRequest and the parsing done in onResponse and
     * isExpectedResponse. Values outside 0..15 send nothing and fall to the default response branch.
     */
    public final int stageId;

    /**
     * This constructor assigns none of tag, expectedId or expectedSeq, yet every stage registers
     * its command under tag.
     */
    public MmiStageTask(MmiManager manager, int stageId) {
        super(manager);
        this.stageId = stageId;
    }

    /**
     * Defaults to stage 3. Unlike the other constructor, it also fills in tag, expectedId (3328,
     * which is 0x0D00) and expectedSeq, so this task can be matched without further setup.
     */
    public MmiStageTask(MmiManager manager) {
        super(manager);
        this.stageId = 3; // GetAvaDst
        tag = "GetAvaDst";
        expectedId = 3328;
        expectedSeq = 0x5B;
    }

    /**
     * Each stage queues exactly one request and registers it under tag. The response handler
     * looks the command up under the same key, so two tasks sharing a stage name overwrite each
     * other.
     */
    @Override
    public void prepareRequest() {
        // These are local aliases of the inherited pending map and send queue. Every branch both
        // offers its object to the queue and stores that same object in the map, and onResponse
        // relies on finding it there again under tag.
        Map responseMap = mPending;
        ConcurrentLinkedQueue sendQueue = mQueue;

        switch (stageId) {

            // The payload is the three bytes 0x00, 0x0B, 0x01, sent with opcode 0x5A. The reply
            // handler later checks byte 7 of the response for the same 0x0B.
            case 0: { // MmiStageAncOff
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] streamArray;
                byte opcode;
                int responseKey = expectedId;

                out.write(0x00);
                out.write(0x0B);
                out.write(0x01);

                streamArray = out.toByteArray();
                opcode = (byte) 0x5A;

                Command command = new Command(streamArray, opcode, responseKey);
                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 1: { // MmiStageGetAncStatus
                // Sends the short 5 as its only payload. onResponse accepts the reply only when
                // the module id it rebuilds from bytes 6 and 7 is also 5.
                byte[] idBytes = ByteUtils.shortToBytes((short) 5);

                Command command = new Command(
                        idBytes,
                        (byte) 0x5A,
                        expectedId
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 2: { // agent channel
                // The two bytes go through buildCommand instead of the Command constructor, so the
                // opcode and response key are whatever that helper supplies rather than the 0x5A
                // used by the other stages.
                byte[] modeData = new byte[]{(byte) 0xB5, (byte) 0xF2};

                Command command = buildCommand(modeData);

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 3: { // GetAvaDst
                // Stage 3 queues a CommandPacket built from the number 3 alone; no payload bytes
                // are added in this method.
                CommandPacket packet = new CommandPacket(3);

                sendQueue.offer(packet);
                responseMap.put(tag, packet);
                break;
            }

            case 4: { // game mode state
                // Sends the short 6 with the fixed response key 0x0901, which is 2305. The reply
                // handler only notifies listeners when byte 6 of the reply is 6 again.
                byte[] idBytes = ByteUtils.shortToBytes((short) 6);

                Command command = new Command(
                        idBytes,
                        (byte) 0x5A,
                        0x0901
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 5: { // MmiStageGetKeyActionFromRam
                // With a null payload, the request is identified only by opcode 0x5A and response
                // key 0x0A0B. That key is 2571, the opCode onResponse waits for in stages 5 and 6.
                Command command = new Command(
                        null,
                        (byte) 0x5A,
                        0x0A0B
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 6: { // MmiStageGetKeyActionFromRam (relay)
                // This is the same request as stage 5, passed through toPacket. A CommandPacket
                // rather than a Command is therefore what gets queued and stored under tag.
                CommandPacket packet = toPacket(new Command(
                        null,
                        (byte) 0x5A,
                        0x0A0B
                ));

                sendQueue.offer(packet);
                responseMap.put(tag, packet);
                break;
            }

            case 7: { // link history
                // The three bytes 0x02, 0x01, 0x00 come back at bytes 7 to 9 of the reply. That
                // echo is how isExpectedResponse tells this reply apart from the stage 8 one.
                byte[] data = new byte[]{0x02, 0x01, 0x00};

                Command command = new Command(
                        data,
                        (byte) 0x5A,
                        expectedId
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 8: { // link device query
                // Differs from stage 7 only in the middle byte, 0x03 instead of 0x01, which is
                // what isExpectedResponse keys on.
                byte[] data = new byte[]{0x02, 0x03, 0x00};

                Command command = new Command(
                        data,
                        (byte) 0x5A,
                        expectedId
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 9: { // MmiStageGetPassThruGain
                // Sends the short 7. The reply must carry module id 7 in bytes 6 and 7 before any
                // gain is read from it.
                byte[] data = ByteUtils.shortToBytes((short) 7);

                Command command = new Command(
                        data,
                        (byte) 0x5A,
                        expectedId
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 10: { // share mode
                // Sends no payload. The reply's status and mode come back in bytes 6 and 7.
                Command command = new Command(
                        null,
                        (byte) 0x5A,
                        expectedId
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 11: { // MmiStageGetVaIndex
                // Packs two shorts back to back, -3350 then 100, into four bytes in the order
                // shortToBytes returns them. The response key 0x0A00 is 2560, the opCode
                // onResponse checks.
                byte[] data = ByteUtils.shortToBytes((short) -3350);
                byte[] data2 = ByteUtils.shortToBytes((short) 100);

                byte[] combined = new byte[]{
                        data[0], data[1], data2[0], data2[1]
                };

                Command command = new Command(
                        combined,
                        (byte) 0x5A,
                        0x0A00
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 12: { // MmiStageGetVaIndex (relay)
                // Uses the same four bytes and response key as stage 11, wrapped by toPacket for
                // the relay path.
                byte[] data = ByteUtils.shortToBytes((short) -3350);
                byte[] data2 = ByteUtils.shortToBytes((short) 100);
                byte[] combined = new byte[]{
                        data[0], data[1], data2[0], data2[1]
                };

                CommandPacket packet = toPacket(new Command(
                        combined,
                        (byte) 0x5A,
                        0x0A00
                ));

                sendQueue.offer(packet);
                responseMap.put(tag, packet);
                break;
            }

            case 13: { // MmiStageSetKeyActionToRam
                // Prepare context
                KeyMapCodec.isRelay = this.isRelay;
                // Both static KeyMapCodec fields are set immediately before encoding, from this
                // task's isRelay and the shared isAgentRight. Because the fields are static,
                // whichever task set them last is what the encoder sees.
                KeyMapCodec.relayEnabled = BaseRequest.isAgentRight;

                // Generate payload
                byte[] payload = KeyMapCodec.encodeKeyMap(AdvertisingFlags.flagsExtra);

                // Build command
                Command command = new Command(
                        payload,
                        (byte) 0x5A,
                        0x0A0A
                );

                // The response key 0x0A0A is 2570, the opCode that onResponse requires for stages
                // 13 and 14.
                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }

            case 14: { // MmiStageSetKeyActionToRam (relay)
                // Same preparation and payload as stage 13, but the command is wrapped by toPacket
                // before it is queued and stored.
                KeyMapCodec.isRelay = this.isRelay;
                KeyMapCodec.relayEnabled = BaseRequest.isAgentRight;

                byte[] payload = KeyMapCodec.encodeKeyMap(AdvertisingFlags.flagsExtra);

                // Wrap with CommandPacket
                CommandPacket packet = toPacket(
                        new Command(
                                payload,
                                (byte) 0x5A,
                                0x0A0A
                        )
                );

                sendQueue.offer(packet);
                responseMap.put(tag, packet);
                break;
            }

            case 15: { // MmiStage_IR_GetOnOff
                // Uses expectedId as the response key and sends no payload. onResponse treats only
                // a seven-byte reply as success.
                Command command = new Command(
                        null,
                        (byte) 0x5A,
                        this.expectedId
                );

                sendQueue.offer(command);
                responseMap.put(tag, command);
                break;
            }
        }
    }

    @Override
    public boolean isExpectedResponse(int responseId, int responseType, byte[] payload) {
        // Stages 7 and 8 share response type and id, so each also requires the reply to echo its
        // own request bytes at offsets 7 to 9. The length check of at least 10 comes first, so the
        // && short-circuit keeps the indexing in range. For example, a reply with bytes 7 to 9
        // equal to 2, 3, 0 matches stage 8 only.
        switch (stageId) {
            case 7: // link history
                return responseType == expectedSeq
                        && responseId == expectedId
                        && payload.length >= 10
                        && payload[7] == 2
                        && payload[8] == 1
                        && payload[9] == 0;

            case 8: // link device query
                return responseType == expectedSeq
                        && responseId == expectedId
                        && payload.length >= 10
                        && payload[7] == 2
                        && payload[8] == 3
                        && payload[9] == 0;

            default:
                // Every other stage, including 0 to 6 and 9 to 15, uses the inherited check
                // unchanged.
                return super.isExpectedResponse(responseId, responseType, payload);
        }
    }

    @Override
    public final void onResponse(int opCode, byte[] payload, byte status, int estimatedSize) {
        // Each branch reads fields at fixed payload offsets, and no branch reads below offset 6.
        // status is the separate byte argument, distinct from the status bytes some branches read
        // out of payload itself.
        switch (stageId) {
            case 0: { // MmiStageAncOff
                // Byte 7 must echo 0x0B, the middle request byte. Otherwise the command is reset
                // to NotSend with statusCode -1, and the handler returns before any listener hears
                // of the reply.
                byte ancStatus = payload[7];
                Command command = (Command) mPending.get(tag);

                if (ancStatus != 0x0B) {
                    isRespSuccess = false;
                    statusCode = -1;
                    command.state = SendState.NotSend;
                    return;
                }

                LogHelper.logValue("MmiStageAncOff resp status: ", status, this.logger, tag);

                // Only listeners whose running flow carries ANC_PASSTHRU_FILTER equal to 0 receive
                // a result. That result is the control's current ancSettings wrapped in a one-item
                // LorvevelAncStatusMsg.
                for (MmiListener listener : listenerManager.listeners.values()) {
                    if (listener != null) {
                        FlowNotifier flowNotifier = (FlowNotifier) listener;
                        FlowRequest flowRequest = DeviceFlowManager.runningFlow;

                        if (flowRequest == null) {
                            LorvevelLogger logger = flowNotifier.control.logger;
                            String tag = flowNotifier.control.logTag;
                            logger.d(tag, "state = mRunningFlow is null");
                            continue;
                        }

                        // The parameter is cast from the flow's params map to Integer. Because
                        // runningFlow is static, every listener in this loop sees the same filter
                        // value.
                        int filter = ((Integer) flowRequest.params.get("ANC_PASSTHRU_FILTER")).intValue();
                        if (filter != 0) {
                            continue;
                        }

                        LinkedList<LorvevelAncSettings> list = new LinkedList();
                        LorvevelAncSettings settings = flowNotifier.control.ancSettings;
                        list.add(settings);
                        LorvevelAncStatusMsg result = new LorvevelAncStatusMsg(list);
                        flowNotifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, result);
                    }
                }

                // The final state follows the status argument, not the byte checked above.
                // Listeners may therefore already have been notified when the command ends as
                // NotSend. isRespSuccess and statusCode are not set on this path.
                if (status == 0) {
                    command.state = SendState.Success;
                } else {
                    command.state = SendState.NotSend;
                }

                return;
            }

            case 1: { // MmiStageGetAncStatus
                LorvevelLogger logger = this.logger;
                String tag = this.tag;

                String logPrefix = "MmiStageGetAncStatus resp packet: ";
                LogHelper.logBytes(payload, "", new StringBuilder(logPrefix), logger, tag);

                Command command = (Command) mPending.get(tag);

                // Replies with another opCode are logged and then ignored, leaving the command's
                // state as it was.
                if (opCode != expectedId) {
                    return;
                }

                // Byte 8 is a status byte. A non-zero value marks the command NotSend without
                // setting isRespSuccess or statusCode.
                byte valueLow = payload[8];
                if (valueLow != 0) {
                    command.state = SendState.NotSend;
                    return;
                }

                // bytesToShort receives byte 7 first and byte 6 second, matching the order used
                // for every two-byte field in this method.
                byte moduleHigh = payload[7];
                byte moduleLow = payload[6];
                short moduleId = ByteUtils.bytesToShort(moduleHigh, moduleLow);

                String moduleMsg = "module id = ";
                LogHelper.logValue(moduleMsg, moduleId, this.logger, tag);

                // Any module id other than the 5 that was requested returns with the command state
                // unchanged.
                if (moduleId != 5) {
                    return;
                }

                isRespSuccess = true;
                statusCode = 0;
                command.state = SendState.Success;

                // Byte 9 goes to notifyAncStatus as-is. The second argument is the short built
                // from bytes 11 and 10 when the payload has at least 12 bytes, otherwise 100.
                byte r1 = payload[9];

                if (payload.length >= 12) {
                    byte highByte = payload[11];
                    byte lowByte = payload[10];
                    short gain = ByteUtils.bytesToShort(highByte, lowByte);

                    listenerManager.notifyAncStatus(r1, gain);
                } else {
                    listenerManager.notifyAncStatus(r1, (short) 100);
                }

                return;
            }

            case 2: { // agent channel
                String logPrefix = "resp status: ";
                LogHelper.logValue(logPrefix, status, this.logger, tag);

                Command command = (Command) mPending.get(tag);

                // A reply shorter than 13 bytes still counts as success. It leaves isAgentRight
                // and every listener untouched, so the previously stored side is kept.
                if (payload.length < 13) {
                    command.state = SendState.Success;
                    statusCode = 0;
                    return;
                }

                // Only the exact value 0x02 at byte 9 selects the right side; any other value,
                // such as 0x01 or 0x00, selects the left.
                byte mode = payload[9];

                if (mode == 0x02) {
                    // isAgentRight is static and stays set after this task. The key action stages
                    // copy it into KeyMapCodec, so this stage must run before them for the
                    // gestures to map to the right side.
                    BaseRequest.isAgentRight = true;
                } else {
                    BaseRequest.isAgentRight = false;
                }

                MmiManager mgr = manager;
                boolean agentIsRight = BaseRequest.isAgentRight;

                // Every non-null listener gets the flag copied into its device control and into
                // DeviceFlowManager.INSTANCE.debugEnabled before the runningFlow check. Those
                // copies happen even when channel assignment is skipped.
                for (MmiListener listener : ((MmiListenerManager) mgr.listenerRegistry).listeners.values()) {
                    if (listener != null) {
                        FlowNotifier notifier = (FlowNotifier) listener;
                        Ab1562DeviceControl deviceControl = notifier.control;
                        deviceControl.logger.d(deviceControl.logTag, "function = notifyAgentIsRight: " + agentIsRight);

                        notifier.control.isAgentRight = agentIsRight;
                        DeviceFlowManager.INSTANCE.debugEnabled = agentIsRight;

                        if (DeviceFlowManager.runningFlow == null) {
                            Ab1562DeviceControl current = notifier.control;
                            current.logger.d(current.logTag, "state = mRunningFlow is null");
                            continue;
                        }

                        // the agent's channel follows the side it is worn on
                        if (agentIsRight) {
                            notifier.control.agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
                            notifier.control.partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
                            continue;
                        }

                        // The left-agent case mirrors the right one: the agent gets STEREO_LEFT
                        // and the partner STEREO_RIGHT.
                        notifier.control.agentDevice.setChannel(AudioChannel.STEREO_LEFT);
                        notifier.control.partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
                    }
                }

                // Success is recorded whatever byte 9 held, since either side is a valid outcome;
                // isRespSuccess is not set here.
                command.state = SendState.Success;
                statusCode = 0;
                return;
            }

            case 3: { // GetAvaDst
                ArrayList<BytePair> list = new ArrayList<>();

                // Splits the payload from offset 6 into two-byte pairs. The bound length - 1 drops
                // a trailing odd byte, so an 11-byte payload yields pairs at bytes 6 and 7 and
                // bytes 8 and 9, and ignores byte 10. A payload of 7 bytes or fewer yields no
                // pairs.
                for (int idx = 6; idx < payload.length - 1; idx += 2) {
                    BytePair pair = new BytePair();
                    pair.first = payload[idx];
                    pair.second = payload[idx + 1];
                    list.add(pair);
                }

                BytePair target = null;

                // The first pair whose first byte is 5 is taken; any later match is ignored.
                for (BytePair p : list) {
                    if (p.first == 5) {
                        target = p;
                        break;
                    }
                }

                if (target == null) {
                    logger.d(tag, "partner not existing");
                }

                MmiManager mgr = manager;
                // currentStage is assigned even when no match exists, so a reply without a
                // matching pair clears it to null.
                mgr.currentStage = target;
                MmiListenerManager registry = (MmiListenerManager) mgr.listenerRegistry;

                // Unlike the other stages, this branch neither changes the pending command's state
                // nor sets isRespSuccess or statusCode; it only reports whether the pair was
                // found.
                if (target != null) {
                    registry.notifyPartnerIsExisting(true);
                } else {
                    registry.notifyPartnerIsExisting(false);
                }

                return;
            }

            case 4: { // game mode state
                LorvevelLogger logger = this.logger;
                String tag = this.tag;

                String logPrefix = "resp packet: ";
                String logSuffix = "";

                LogHelper.logBytes(payload, logSuffix, new StringBuilder(logPrefix), logger, tag);

                if (opCode != expectedId) {
                    return;
                }

                Command command = (Command) mPending.get(tag);

                // A non-zero byte 8 marks the command Error rather than NotSend, and statusCode
                // keeps its previous value.
                byte statusByte = payload[8];
                if (statusByte != 0) {
                    isRespSuccess = false;
                    command.state = SendState.Error;
                    return;
                }

                isRespSuccess = true;
                command.state = SendState.Success;

                // Success is recorded before this check. A reply whose byte 6 is not 6 therefore
                // still completes the command but notifies no listener.
                byte typeField = payload[6];
                if (typeField != 6) {
                    return;
                }

                byte valueField = payload[9];

                for (MmiListener listener : listenerManager.listeners.values()) {
                    if (listener != null) {
                        FlowNotifier notifier = (FlowNotifier) listener;
                        Ab1562DeviceControl deviceControl = notifier.control;

                        LorvevelLogger logger2 = deviceControl.logger;
                        String logTag = deviceControl.logTag;

                        logger2.d(logTag, "function = notifyGameModeState");

                        FlowRequest flowRequest = DeviceFlowManager.runningFlow;
                        if (flowRequest == null) {
                            LorvevelLogger logger3 = deviceControl.logger;
                            logger3.d(logTag, "state = mRunningFlow is null");
                            continue;
                        }

                        LorvevelBaseMsg response = new LorvevelBaseMsg();
                        response.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
                        // The content is byte 9 plus one as an int, so a raw 0 becomes 1 and a raw
                        // 1 becomes 2.
                        response.setMsgContent(valueField + 1);

                        deviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, response);
                    }
                }

                return;
            }

            case 5: { // MmiStageGetKeyActionFromRam
                LorvevelLogger logger = this.logger;
                String tag = this.tag;

                // Stages 5 and 6 share this handling line for line. The mode string only labels
                // the log line: "Relay" when isRelay is set, empty otherwise.
                String mode = "Relay";
                if (!this.isRelay) {
                    mode = "";
                }

                logger.d(tag, LogHelper.formatBytes(new StringBuilder("MmiStageGetKeyActionFromRam "), mode,
                        " resp packet: ", payload, ""));

                // 2571 is 0x0A0B, the response key given to the request in prepareRequest.
                if (opCode != 2571) {
                    return;
                }

                // A payload of six bytes or fewer holds nothing past the header, so the codec's
                // default entries are used instead of decoded ones.
                if (payload.length <= 6) {
                    logger.d(tag, "It doesn't exist key action setting.");

                    boolean flag1 = this.isRelay;
                    boolean flag2 = BaseRequest.isAgentRight;

                    KeyMapCodec.isRelay = flag1;
                    KeyMapCodec.relayEnabled = flag2;

                    ArrayList<GestureEntry> list1 = (ArrayList<GestureEntry>) KeyMapCodec.defaultEntries();
                    for (GestureEntry entry : list1) {
                        // Entries are added to the static AdvertisingFlags.flagsAll list, which
                        // this branch does not clear first, so the list is shared with every other
                        // task.
                        AdvertisingFlags.flagsAll.add(entry);
                    }

                    // The role id reports which side answered: PARTNER for a relayed task, AGENT
                    // otherwise.
                    listenerManager.notifyGetKeyMap((this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId());
                } else {
                    // Everything from byte 6 to the end is copied; a 20-byte payload gives 14
                    // bytes. The copy passes through ByteUtils.decodeBytes before decodeEntries.
                    int len = payload.length - 6;
                    byte[] copy = new byte[len];
                    System.arraycopy(payload, 6, copy, 0, len);

                    boolean flag1 = this.isRelay;
                    boolean flag2 = BaseRequest.isAgentRight;

                    KeyMapCodec.isRelay = flag1;
                    KeyMapCodec.relayEnabled = flag2;

                    ArrayList<GestureEntry> list2 =
                            (ArrayList<GestureEntry>) KeyMapCodec.decodeEntries(ByteUtils.decodeBytes(copy));
                    for (GestureEntry entry : list2) {
                        AdvertisingFlags.flagsAll.add(entry);
                    }

                    listenerManager.notifyGetKeyMap((this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId());
                }

                ((Command) mPending.get(tag)).state = SendState.Success;
                // Both the default and the decoded path end with Success, isRespSuccess true and
                // statusCode 0.
                isRespSuccess = true;
                statusCode = 0;
                return;
            }

            // This is the relay variant of stage 5, with identical handling; only the way
            // prepareRequest wrapped the request differs.
            case 6: { // MmiStageGetKeyActionFromRam (relay)
                LorvevelLogger logger = this.logger;
                String tag = this.tag;

                String mode = "Relay";
                if (!this.isRelay) {
                    mode = "";
                }

                logger.d(tag, LogHelper.formatBytes(new StringBuilder("MmiStageGetKeyActionFromRam "), mode,
                        " resp packet: ", payload, ""));

                if (opCode != 2571) {
                    return;
                }

                // Same empty-map fallback as stage 5: defaults are added to the shared list and
                // the role is reported.
                if (payload.length <= 6) {
                    logger.d(tag, "It doesn't exist key action setting.");

                    boolean flag1 = this.isRelay;
                    boolean flag2 = BaseRequest.isAgentRight;

                    KeyMapCodec.isRelay = flag1;
                    KeyMapCodec.relayEnabled = flag2;

                    ArrayList<GestureEntry> list1 = (ArrayList<GestureEntry>) KeyMapCodec.defaultEntries();
                    for (GestureEntry entry : list1) {
                        AdvertisingFlags.flagsAll.add(entry);
                    }

                    listenerManager.notifyGetKeyMap((this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId());
                } else {
                    // Same copy-from-offset-6 decoding as stage 5.
                    int len = payload.length - 6;
                    byte[] copy = new byte[len];
                    System.arraycopy(payload, 6, copy, 0, len);

                    boolean flag1 = this.isRelay;
                    boolean flag2 = BaseRequest.isAgentRight;

                    KeyMapCodec.isRelay = flag1;
                    KeyMapCodec.relayEnabled = flag2;

                    ArrayList<GestureEntry> list2 =
                            (ArrayList<GestureEntry>) KeyMapCodec.decodeEntries(ByteUtils.decodeBytes(copy));
                    for (GestureEntry entry : list2) {
                        AdvertisingFlags.flagsAll.add(entry);
                    }

                    listenerManager.notifyGetKeyMap((this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId());
                }

                ((Command) mPending.get(tag)).state = SendState.Success;
                isRespSuccess = true;
                statusCode = 0;
                return;
            }

            case 7: { // link history
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), this.logger, tag);

                Command command = (Command) mPending.get(tag);

                // A non-zero status argument resets the command to NotSend before byte 10 is ever
                // read.
                if (status != 0) {
                    command.state = SendState.NotSend;
                    return;
                }

                // Byte 10 is the record count, read as a signed byte. A value of 0x80 or above is
                // negative, so no record is collected.
                byte deviceCount = payload[10];
                LinkedList<byte[]> list = new LinkedList<>();

                // each device record is 37 bytes long
                int cursor = 11;
                // The loop stops at the count, or once cursor passes the payload end.
                // Arrays.copyOfRange pads with zeros when cursor + 37 exceeds the length, so a
                // short final record is zero-filled. With a count of 2, the records span bytes 11
                // to 47 and 48 to 84.
                for (int idx = 0; idx < deviceCount && cursor <= payload.length; idx++) {
                    byte[] segment = Arrays.copyOfRange(payload, cursor, cursor + 0x25);
                    list.add(segment);
                    cursor += 0x25;
                }

                // Success is set before the listeners run, whatever the record count; statusCode
                // is not touched.
                command.state = SendState.Success;
                isRespSuccess = true;

                MmiListenerManager manager = listenerManager;
                String debugMsg = "notifyLinkHistory: count= " + deviceCount;
                LorvevelLogger logger = manager.logger;
                logger.d("LorvevelMmiListenerMgr", debugMsg);

                for (MmiListener listener : manager.listeners.values()) {
                    if (listener != null) {
                        FlowNotifier notifier = (FlowNotifier) listener;
                        Ab1562DeviceControl deviceControl = notifier.control;

                        String countMsg = LogHelper.appendValue(deviceCount, "function = notifyLinkHistory: count: ");
                        LorvevelLogger twoArg = deviceControl.logger;
                        String tag = deviceControl.logTag;
                        twoArg.d(tag, countMsg);

                        FlowRequest flowRequest = DeviceFlowManager.runningFlow;
                        if (flowRequest == null) {
                            LorvevelLogger logger2 = deviceControl.logger;
                            logger2.d(tag, "state = mRunningFlow is null");
                            continue;
                        }

                        // Each listener's gestureCache is replaced with a fresh list, so records
                        // from an earlier query are dropped rather than merged.
                        deviceControl.gestureCache = new ArrayList<>();

                        for (byte[] entry : list) {
                            // A record splits into byte 0, six header bytes (1 to 6) and thirty
                            // data bytes (7 to 36). Byte 0 is passed for both of the first two
                            // constructor arguments.
                            byte flag = entry[0];
                            byte[] header = Arrays.copyOfRange(entry, 1, 7);
                            byte[] data = Arrays.copyOfRange(entry, 7, 0x25);

                            LorvevelLinkDeviceStatus status2 = new LorvevelLinkDeviceStatus(
                                    flag, flag, header, data);
                            deviceControl.gestureCache.add(status2);
                        }

                        // The snapshot wraps the control's own cache list and is delivered as a
                        // LINK_HISTORY message.
                        LorvevelLinkHistoryInfo snapshot = new LorvevelLinkHistoryInfo(deviceControl.gestureCache);

                        LorvevelBaseMsg response = new LorvevelBaseMsg();
                        response.setMessageId(LorvevelMessageID.LINK_HISTORY);
                        response.setMsgContent(snapshot);

                        deviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, response);
                    }
                }

                return;
            }

            case 8: { // link device query
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), this.logger, tag);

                Command command = (Command) mPending.get(tag);

                if (status != 0) {
                    command.state = SendState.NotSend;
                    return;
                }

                // Only the status argument decides success. Byte 10 is then passed to
                // notifyPairingModeState unchanged.
                command.state = SendState.Success;
                isRespSuccess = true;

                byte modeValue = payload[10];
                listenerManager.notifyPairingModeState(modeValue);

                return;
            }

            case 9: { // MmiStageGetPassThruGain
                LorvevelLogger logger = this.logger;
                String tag = this.tag;
                LogHelper.logBytes(payload, "",
                        new StringBuilder("MmiStageGetPassThruGain resp packet: "), logger, tag);

                // 2305 equals 0x0901, not expectedId, so the accepted response id is fixed regardless
                // of expectedId.
                if (opCode != 2305) {
                    return;
                }

                Command command = (Command) mPending.get(tag);

                // A non-zero byte 8 means failure: the command becomes NotSend, with isRespSuccess
                // and statusCode left as they were.
                byte statusValue = payload[8];
                if (statusValue != 0) {
                    command.state = SendState.NotSend;
                    return;
                }

                // The module id rebuilt from bytes 7 and 6 must be 7, the value sent in the
                // request; any other id returns without a state change.
                byte moduleHigh = payload[7];
                byte moduleLow = payload[6];
                short moduleId = ByteUtils.bytesToShort(moduleHigh, moduleLow);

                String moduleMsg = "module id = ";
                LogHelper.logValue(moduleMsg, moduleId, this.logger, tag);

                if (moduleId != 7) {
                    return;
                }

                isRespSuccess = true;
                statusCode = 0;
                command.state = SendState.Success;

                // The gain is built from bytes 10 and 9 and divided by 100 below. A raw value of
                // 150 becomes 1.5, and 100 becomes 1.0.
                byte gainHigh = payload[10];
                byte gainLow = payload[9];
                short gainValue = ByteUtils.bytesToShort(gainHigh, gainLow);

                for (MmiListener listener : listenerManager.listeners.values()) {
                    if (listener != null) {
                        FlowNotifier notifier = (FlowNotifier) listener;
                        Ab1562DeviceControl deviceControl = notifier.control;
                        LorvevelLogger logger2 = deviceControl.logger;
                        String logTag2 = deviceControl.logTag;

                        logger2.d(logTag2, "function = notifyGetPassThruGain");

                        FlowRequest flowRequest = DeviceFlowManager.runningFlow;
                        if (flowRequest == null) {
                            LorvevelLogger logger3 = deviceControl.logger;
                            logger3.d(logTag2, "state = mRunningFlow is null");
                            continue;
                        }

                        LorvevelAncSettings settings = deviceControl.ancSettings;
                        // Dividing by 100d keeps the fraction. The pass-through gain is stored
                        // first, then the filter and gain are refreshed from the control's current
                        // filter ordinal before the settings are sent.
                        double gainVal = gainValue / 100d;
                        settings.setPassthruGain(gainVal);

                        int filterIndex = Ab1562DeviceControl.getAncFilterOrdinal(deviceControl);
                        double queryVal = settings.queryGain(filterIndex);

                        settings.setFilter(filterIndex);
                        settings.setGain(queryVal);

                        LinkedList<LorvevelAncSettings> list = new LinkedList<>();
                        list.add(settings);

                        LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(list);
                        deviceControl.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                }

                return;
            }

            case 10: { // share mode
                String logMsg = LogHelper.bytesToString(payload, "", new StringBuilder("resp packet: "));
                LorvevelLogger logger = this.logger;
                logger.d(tag, logMsg);

                if (opCode != expectedId) {
                    return;
                }

                Command command = (Command) mPending.get(tag);

                // Byte 6 is status and byte 7 the mode. A non-zero status gives Error with
                // statusCode -1, while success leaves isRespSuccess and statusCode as they were.
                byte statusByte = payload[6];
                if (statusByte != 0) {
                    String msg = "status= ";
                    String tag = this.tag;
                    LogHelper.logStatus(statusByte, new StringBuilder(msg), logger, tag);
                    command.state = SendState.Error;
                    statusCode = -1;
                    return;
                }

                command.state = SendState.Success;
                byte modeValue = payload[7];
                listenerManager.notifyShareModeState(modeValue);

                return;
            }

            case 11: { // MmiStageGetVaIndex
                // Stages 11 and 12 share this logic; the "Relay" label only affects logging.
                String mode = "Relay";
                if (!this.isRelay) {
                    mode = "";
                }

                String logMsg = LogHelper.formatBytes(
                        new StringBuilder("MmiStageGetVaIndex "), mode, " resp packet: ",
                        payload, "");

                logger.d(tag, logMsg);

                // 2560 is 0x0A00, the response key of the request.
                if (opCode != 2560) {
                    return;
                }

                byte highByte = payload[7];
                byte lowByte = payload[6];
                short nvkeyLength = ByteUtils.bytesToShort(highByte, lowByte);

                // The reply is processed only when the length field in bytes 6 and 7 is 0, or the
                // payload is exactly 9 bytes. Any other reply returns without updating the
                // command's state.
                boolean needProcess = false;
                if (nvkeyLength == 0) {
                    needProcess = true;
                }
                if (payload.length == 9) {
                    needProcess = true;
                }
                if (!needProcess) {
                    return;
                }

                String log2 = "MmiStageGetVaIndex ";
                String isPartner = "";
                if (this.isRelay) {
                    isPartner = "Relay";
                }

                StringBuilder sb = new StringBuilder(log2);

                logger.d(tag, LogHelper.concat(sb, isPartner, " nvkeyLength: ", nvkeyLength));

                // Only a length of 1 is treated as carrying an index, read from byte 8. A 9-byte
                // reply with length 1 reports true and that byte, while a length of 0, or a 9-byte
                // reply with length 2, reports false and -1.
                if (nvkeyLength == 1) {
                    byte index = payload[8];

                    listenerManager.notifyGetVaIndex(
                            (this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(),
                            true,
                            index);
                } else {
                    listenerManager.notifyGetVaIndex(
                            (this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(),
                            false,
                            (byte) -1);
                }

                ((Command) mPending.get(tag)).state = SendState.Success;
                // Success is recorded for both the found and the not-found outcome.
                isRespSuccess = true;
                statusCode = 0;
                return;
            }

            case 12: { // MmiStageGetVaIndex (relay)
                String mode = "Relay";
                if (!this.isRelay) {
                    mode = "";
                }

                String logMsg = LogHelper.formatBytes(
                        new StringBuilder("MmiStageGetVaIndex "), mode, " resp packet: ",
                        payload, "");

                logger.d(tag, logMsg);

                if (opCode != 2560) {
                    return;
                }

                byte highByte = payload[7];
                byte lowByte = payload[6];
                short nvkeyLength = ByteUtils.bytesToShort(highByte, lowByte);

                boolean needProcess = false;
                // One condition combines the two separate checks that stage 11 makes, with the
                // same result.
                if (nvkeyLength == 0 || payload.length == 9) {
                    needProcess = true;
                }
                if (!needProcess) return;

                String log2 = "MmiStageGetVaIndex ";
                String isPartner = "";
                if (this.isRelay) isPartner = "Relay";

                StringBuilder sb = new StringBuilder(log2);

                logger.d(tag, LogHelper.concat(sb, isPartner, " nvkeyLength: ", nvkeyLength));

                if (nvkeyLength == 1) {
                    byte index = payload[8];

                    listenerManager.notifyGetVaIndex(
                            (this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(),
                            true,
                            index);
                } else {
                    listenerManager.notifyGetVaIndex(
                            (this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(),
                            false,
                            (byte) -1);
                }

                ((Command) mPending.get(tag)).state = SendState.Success;
                isRespSuccess = true;
                statusCode = 0;
                return;
            }

            case 13: { // MmiStageSetKeyActionToRam
                String partner = this.isRelay ? "Relay" : "";
                String log = LogHelper.formatBytes(
                        new StringBuilder("MmiStageSetKeyActionToRam "), partner, " resp packet: ",
                        payload,
                        "");

                logger.d(tag, log);

                // 2570 is 0x0A0A, matching the request's response key.
                if (opCode != 2570) {
                    return;
                }

                Command command = (Command) mPending.get(tag);
                // Listeners receive the status argument before it is checked, so a failed write is
                // reported to them too.
                listenerManager.notifyConnectState(
                        (this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(),
                        status);

                // A non-zero status leaves the command NotSend without touching isRespSuccess or
                // statusCode.
                if (status != 0) {
                    command.state = SendState.NotSend;
                    return;
                }

                command.state = SendState.Success;
                isRespSuccess = true;
                statusCode = 0;
                return;
            }

            // This is the relay variant of stage 13, with identical handling.
            case 14: { // MmiStageSetKeyActionToRam (relay)
                String partner = this.isRelay ? "Relay" : "";
                String log = LogHelper.formatBytes(
                        new StringBuilder("MmiStageSetKeyActionToRam "), partner, " resp packet: ",
                        payload,
                        "");

                logger.d(tag, log);

                if (opCode != 2570) {
                    return;
                }

                Command command = (Command) mPending.get(tag);
                listenerManager.notifyConnectState(
                        (this.isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(),
                        status);

                if (status != 0) {
                    command.state = SendState.NotSend;
                    return;
                }

                command.state = SendState.Success;
                isRespSuccess = true;
                statusCode = 0;
                return;
            }

            case 15: { // MmiStage_IR_GetOnOff
                LorvevelLogger logger = this.logger;
                String logTag = tag;

                LogHelper.logBytes(payload, "", new StringBuilder("MmiStage_IR_GetOnOff resp packet: "), logger, logTag);

                Command command = (Command) mPending.get(tag);

                // Only an exactly seven-byte reply counts as success, and its byte 6 goes to
                // notifyAutoPause. Any other length fails with statusCode -1 and NotSend.
                if (payload.length == 7) {
                    command.state = SendState.Success;
                    isRespSuccess = true;
                    statusCode = 0;

                    byte value = payload[6];

                    listenerManager.notifyAutoPause(value);
                    return;
                }

                isRespSuccess = false;
                statusCode = -1;
                command.state = SendState.NotSend;
                return;
            }

            default: { // RACE_NVKEY_RECLAIM
                String logPrefix = "RACE_NVKEY_RECLAIM resp status: ";
                // Handles every stageId outside 0 to 15.
                String logMsg = LogHelper.appendValue(status, logPrefix);

                logger.d(tag, logMsg);

                Command command = (Command) mPending.get(tag);

                // Success requires status 0. Failure sets NotSend but leaves statusCode and
                // isRespSuccess unchanged.
                if (status == 0) {
                    command.state = SendState.Success;
                    statusCode = 0;
                    return;
                }

                command.state = SendState.NotSend;
                return;
            }
        }
    }
}
