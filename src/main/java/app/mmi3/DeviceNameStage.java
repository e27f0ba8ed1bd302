/*
 * Builds one request and decodes its reply for a single step of the MMI exchange, with the
 * behaviour picked entirely by stageId. prepareQueue must run first. It queues one Command for
 * expectedId and records it in commandMap under tag. onResponse later fetches that same entry to
 * mark it Success, Error or NotSend. The reply payload is read at fixed byte offsets, and the
 * decoded value goes either to every non-null listener in scheduler.listeners or to a scheduler
 * callback. Failures set mnotifyCode to -1, and a few stages also set respSuccess.
 */
package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import listener.MmiListener;
import util.ByteUtils;

/**
 * queue, commandMap, tag, expectedId, expectedSeq, logger, scheduler, mnotifyCode and respSuccess
 * are all inherited; this class only fills and reads them according to stageId.
 */
public final class DeviceNameStage extends MmiStage {
    /**
     * Selects both the request payload in prepareQueue and the reply layout in onResponse; ids 0
     * to 15 have their own cases and any other value falls into the default branches.
     */
    public final int stageId;

    /** The boolean only tells this constructor apart; its value is not used. */
    public DeviceNameStage(MmiManager manager, int id, boolean ignored) {
        // Unlike the two-argument constructor, this one assigns no tag, expectedId or expectedSeq,
        // so they keep whatever MmiStage gives them, and prepareQueue keys the command by that
        // tag.
        super(manager);
        stageId = id;
    }

    /**
     * Only id 6 is singled out: it gets the LE tag and reply id 3269. Every other id gets the EDR
     * tag and 3270, so stages 0, 5 and 9 all send with 3270 and log under the same tag. Both
     * branches use sequence 0x5B.
     */
    public DeviceNameStage(MmiManager manager, int id) {
        super(manager);
        stageId = id;

        switch (stageId) {
            case 6 -> {
                tag = "MmiStageGetLEDeviceName";
                expectedId = 3269;
                expectedSeq = 0x5B;
            }
            default -> {
                tag = "MmiStageGetEDRDeviceName";
                expectedId = 3270;
                expectedSeq = 0x5B;
            }
        }
    }


    /**
     * Every stage offers exactly one Command built with 90 and expectedId and stores that same
     * object under tag, so onResponse updates the state of exactly what was queued. The cases
     * differ only in the payload, which is null for every stage except 9 to 12.
     */
    @Override
    public void prepareQueue() {
        switch (stageId) {
            case 0: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 1: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 2: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 3: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 4: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 5: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 6: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 7: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 8: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            // Sends the 16-bit value 12 as produced by ByteUtils.shortToBytes; onResponse for this
            // stage acts only on replies whose bytes 7 and 6 decode back to module 12.
            case 9: {
                byte[] payload = ByteUtils.shortToBytes((short) 12);
                Command cmd = new Command(payload, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            // These two bytes, 6 and 0, are the values onResponse case 10 requires at payload
            // bytes 7 and 8 before it accepts a reply.
            case 10: {
                byte[] payload = {6, 0};
                Command cmd = new Command(payload, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            // Likewise 7 and 0 are what onResponse case 11 requires at payload bytes 7 and 8.
            case 11: {
                byte[] payload = {7, 0};
                Command cmd = new Command(payload, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            // Both bytes zero, matching the 0 and 0 that onResponse case 12 requires at payload
            // bytes 7 and 8.
            case 12: {
                byte[] payload = {0, 0};
                Command cmd = new Command(payload, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 13: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 14: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            case 15: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
            // Ids below 0 or above 15 also queue a request without a payload.
            default: {
                Command cmd = new Command(null, (byte) 90, expectedId);
                queue.offer(cmd);
                commandMap.put(tag, cmd);
                break;
            }
        }
    }

    /**
     * ackOption is read by no case, and ID and seqNo matter only to case 0 and cases 9 to 12. Each
     * case dereferences the command from commandMap without a null check, so prepareQueue must
     * already have stored it under the same tag. Most cases index payload[6] and payload[7]
     * without checking length, so they need a reply of at least 8 bytes.
     */
    @Override
    public void onResponse(int ID, byte[] payload, byte seqNo, int ackOption) {
        // In most cases byte 6 is the status, and a non-zero value marks the command Error and
        // sets mnotifyCode to -1. Cases 9 to 12 use other layouts. Every listener loop skips null
        // entries.
        switch (stageId) {
            case 0: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                // Reports only the sequence number, not a decoded value, and does so after both a
                // success and an error status, unlike the later cases that notify only on success.
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    cmd.state = SendState.Success;
                }
                for (MmiListener l : scheduler.listeners.values()) {
                    if (l != null) {
                        l.onStatusReported(seqNo);
                    }
                }
                break;
            }
            case 1: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    // The byte at index 7 is passed on as a Java byte, so a raw value above 127
                    // arrives as a negative number.
                    byte BLENameByteLen = payload[7];
                    cmd.state = SendState.Success;
                    // Listeners hear nothing on a non-zero status; only the command state and
                    // mnotifyCode record that failure.
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onValueReported(BLENameByteLen);
                        }
                    }
                }
                break;
            }
            case 2: {
                LogHelper.logPacket(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else if (payload.length < 9) {
                    respSuccess = false;
                    mnotifyCode = -1;
                    cmd.state = SendState.NotSend;
                } else {
                    // Combines byte 8 and byte 7 in that argument order, the same order used in
                    // case 9, case 10 and the default branch.
                    short autoFit = ByteUtils.bytesToShort(payload[8], payload[7]);
                    cmd.state = SendState.Success;
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onShortValueReported(autoFit);
                        }
                    }
                }
                break;
            }
            case 3: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    // Same status check and byte-7 read as case 1, with only the listener callback
                    // changed; cases 4, 7, 13, 14 and 15 follow this pattern with their own
                    // callbacks.
                    byte BLENameByteLen = payload[7];
                    cmd.state = SendState.Success;
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onLevelReported(BLENameByteLen);
                        }
                    }
                }
                break;
            }
            case 4: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    byte state = payload[7];
                    cmd.state = SendState.Success;
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onStateReported(state);
                        }
                    }
                }
                break;
            }
            case 5: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                // The status test is inverted here. The success branch does its work and ends in
                // its own break, so the status logging after this block runs only for a non-zero
                // status.
                if (payload[6] == 0x00) {
                    if (payload.length == 7) {
                        for (MmiListener l : scheduler.listeners.values()) {
                            if (l != null) {
                                l.onEdrDeviceNames(0, null);
                            }
                        }
                    }
                    // data is everything after the 7-byte prefix, record headers included. It is
                    // handed to listeners whole, with count telling how many complete records it
                    // holds.
                    int dataLength = payload.length - 7;
                    byte[] data = new byte[dataLength];
                    System.arraycopy(payload, 7, data, 0, dataLength);
                    cmd.state = SendState.Success;
                    int offset = 0;
                    int count = 0;
                    // Each record has an 11-byte header whose bytes 7..10 hold the body length
                    while (dataLength - offset >= 11) {
                        // Fewer than 11 leftover bytes end the loop, so a trailing partial header
                        // is ignored and not counted.
                        byte[] lengthBytes = new byte[4];
                        System.arraycopy(data, offset + 7, lengthBytes, 0, 4);
                        int bodyLength = ByteUtils.bytesToInt(lengthBytes);
                        offset += 11;
                        // Stops at the first record whose length is negative or whose body would
                        // run past the end, and that record is not counted. Example with 30 data
                        // bytes: a first header giving body 5 moves offset from 0 to 11 and then
                        // to 16, with count 1. A second header at 16 giving body 3 moves offset to
                        // 27 and then 30, with count 2, and the loop ends because no 11 bytes
                        // remain.
                        if (bodyLength < 0 || bodyLength > dataLength - offset) {
                            break;
                        }
                        offset += bodyLength;
                        count++;
                    }
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onEdrDeviceNames(count, data);
                        }
                    }
                    break;
                }
                LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                cmd.state = SendState.Error;
                mnotifyCode = -1;
                break;
            }
            case 6: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                // Mirrors case 5 step for step but reports through onLeDeviceNames; 6 is the id
                // the constructor pairs with the LE tag and expected id 3269.
                if (payload[6] == 0x00) {
                    if (payload.length == 7) {
                        for (MmiListener l : scheduler.listeners.values()) {
                            if (l != null) {
                                l.onLeDeviceNames(0, null);
                            }
                        }
                    }
                    int dataLength = payload.length - 7;
                    byte[] data = new byte[dataLength];
                    System.arraycopy(payload, 7, data, 0, dataLength);
                    cmd.state = SendState.Success;
                    int offset = 0;
                    int count = 0;
                    // Each record has an 11-byte header whose bytes 7..10 hold the body length
                    while (dataLength - offset >= 11) {
                        byte[] lengthBytes = new byte[4];
                        System.arraycopy(data, offset + 7, lengthBytes, 0, 4);
                        int bodyLength = ByteUtils.bytesToInt(lengthBytes);
                        offset += 11;
                        if (bodyLength < 0 || bodyLength > dataLength - offset) {
                            break;
                        }
                        offset += bodyLength;
                        count++;
                    }
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onLeDeviceNames(count, data);
                        }
                    }
                    break;
                }
                LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                cmd.state = SendState.Error;
                mnotifyCode = -1;
                break;
            }
            case 7: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    byte state = payload[7];
                    cmd.state = SendState.Success;
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onModeReported(state);
                        }
                    }
                }
                break;
            }
            case 8: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    // Everything after the status byte is copied out unparsed, so a 7-byte success
                    // reply yields an empty array.
                    int dataLength = payload.length - 7;
                    byte[] data = new byte[dataLength];
                    System.arraycopy(payload, 7, data, 0, dataLength);
                    cmd.state = SendState.Success;
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onRawDataReported(data);
                        }
                    }
                }
                break;
            }
            case 9: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                // A reply with another ID, or one whose module is not 12, is only logged. The
                // command is not even fetched, and its state, mnotifyCode and respSuccess stay as
                // they were.
                if (ID == expectedId) {
                    short module = ByteUtils.bytesToShort(payload[7], payload[6]);
                    LogHelper.logValue("module id = ", module, logger, tag);
                    if (module == (short) 12) {
                        Command cmd = commandMap.get(tag);
                        // Because bytes 6 and 7 hold the module id, the status moves to byte 8 in
                        // this layout. The value at byte 9 goes to the scheduler, not to
                        // listeners.
                        if (payload[8] != 0x00) {
                            LogHelper.appendStatus(payload[8], new StringBuilder("status= "), logger, tag);
                            cmd.state = SendState.Error;
                            mnotifyCode = -1;
                        } else {
                            cmd.state = SendState.Success;
                            byte dataLogNo = payload[9];
                            scheduler.onModuleValue(dataLogNo);
                        }
                    }
                }
                break;
            }
            case 10: {
                LogHelper.logPacket(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command cmd = commandMap.get(tag);
                // All four checks must pass before seqNo is examined, and the length of 11 is
                // needed because bytes 9 and 10 form the reported value. Example: ID equal to
                // expectedId, bytes 7 and 8 equal to 6 and 0, and seqNo 0 mark Success and pass
                // the short built from bytes 10 and 9 to the scheduler. Any failed check clears
                // respSuccess and sets mnotifyCode to -1.
                if (ID == expectedId && payload.length >= 11 && payload[7] == 0x06 && payload[8] == 0x00) {
                    // Only seqNo 0 completes the stage. Any other sequence number leaves the
                    // command NotSend without touching respSuccess or mnotifyCode.
                    if (seqNo == 0) {
                        cmd.state = SendState.Success;
                        respSuccess = true;
                        scheduler.onSubCommandValue(ByteUtils.bytesToShort(payload[10], payload[9]));
                    } else {
                        cmd.state = SendState.NotSend;
                    }
                } else {
                    cmd.state = SendState.NotSend;
                    respSuccess = false;
                    mnotifyCode = -1;
                }
                break;
            }
            case 11: {
                LogHelper.logPacket(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command cmd = commandMap.get(tag);
                // Same gate as case 10, except byte 7 must be 7 and only 10 bytes are required,
                // since the single byte at index 9 is reported to listeners. A non-zero seqNo
                // leaves the command NotSend and changes nothing else.
                if (ID == expectedId && payload.length >= 10 && payload[7] == 0x07 && payload[8] == 0x00) {
                    if (seqNo == 0) {
                        cmd.state = SendState.Success;
                        respSuccess = true;
                        for (MmiListener l : scheduler.listeners.values()) {
                            if (l != null) {
                                l.onSubCommandResult(payload[9]);
                            }
                        }
                    } else {
                        cmd.state = SendState.NotSend;
                    }
                } else {
                    cmd.state = SendState.NotSend;
                    respSuccess = false;
                    mnotifyCode = -1;
                }
                break;
            }
            case 12: {
                LogHelper.logPacket(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command cmd = commandMap.get(tag);
                // Same gate again, with 0 required at bytes 7 and 8. Success here sets no
                // respSuccess value, while a failed check still clears it and sets mnotifyCode to
                // -1.
                if (ID == expectedId && payload.length >= 10 && payload[7] == 0x00 && payload[8] == 0x00) {
                    if (seqNo == 0) {
                        cmd.state = SendState.Success;
                        // Byte 9 goes straight to the scheduler rather than to the listeners, as
                        // it does in case 9.
                        scheduler.onSubCommandState(payload[9]);
                    } else {
                        cmd.state = SendState.NotSend;
                    }
                } else {
                    cmd.state = SendState.NotSend;
                    respSuccess = false;
                    mnotifyCode = -1;
                }
                break;
            }
            case 13: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    cmd.state = SendState.Success;
                    byte state = payload[7];
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onFlagReported(state);
                        }
                    }
                }
                break;
            }
            case 14: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    cmd.state = SendState.Success;
                    byte state = payload[7];
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onIndexReported(state);
                        }
                    }
                }
                break;
            }
            case 15: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    cmd.state = SendState.Success;
                    byte state = payload[7];
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onSettingReported(state);
                        }
                    }
                }
                break;
            }
            // Reached for ids outside 0 to 15. On success it reads a short from bytes 8 and 7, in
            // the same argument order as case 2, and reports it through onCountReported.
            default: {
                logger.d(tag, LogHelper.dumpPacket(payload, "", new StringBuilder("resp packet: ")));
                Command cmd = commandMap.get(tag);
                if (payload[6] != 0x00) {
                    LogHelper.appendStatus(payload[6], new StringBuilder("status= "), logger, tag);
                    cmd.state = SendState.Error;
                    mnotifyCode = -1;
                } else {
                    short autoFitDataLogNo = ByteUtils.bytesToShort(payload[8], payload[7]);
                    cmd.state = SendState.Success;
                    for (MmiListener l : scheduler.listeners.values()) {
                        if (l != null) {
                            l.onCountReported(autoFitDataLogNo);
                        }
                    }
                }
            }
        }
    }
}
