/*
 * Builds one request for the variant picked by kind and interprets the device's reply for that
 * variant. prepareQueue must run first: it wraps byteParam in a payload, offers the Command to the
 * inherited queue and stores it in commandMap under tag. onResponse later looks up the same
 * Command under tag and marks it Success, Error or NotSend. Most variants treat byte 6 of the
 * reply as a status byte and, when it is zero, pass either reply bytes or the sent byteParam to
 * every non-null listener in the scheduler registry. Each status or echo failure sets mnotifyCode
 * to -1.
 */
package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import listener.ListenerRegistry;
import listener.MmiListener;
import util.ByteUtils;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The queue, commandMap, tag, expectedId, logger, scheduler, respSuccess and mnotifyCode members
 * come from MmiStage, and the commandMap entry under tag is what links prepareQueue to onResponse.
 */
public final class BytePicCommand extends MmiStage {
    // Selects which command variant this instance builds and handles.
    public final int kind;
    /**
     * Must be set before prepareQueue, because it is copied into the payload there; onResponse
     * uses it again in most kinds, either to check the echo in reply byte 7 (kinds 1 and 2) or to
     * report it to listeners.
     */
    public byte byteParam;

    /**
     * kind is fixed at construction; values outside 0 to 9 fall through to the default branch in
     * both prepareQueue and onResponse.
     */
    public BytePicCommand(MmiManager mmiManager, int i) {
        super(mmiManager);
        this.kind = i;
    }

    @Override
    public final void prepareQueue() {
        // Every branch offers exactly one Command to the queue and puts it in commandMap under the
        // same tag key, so a second call replaces the map entry while the queue gains another
        // element.
        Map map = this.commandMap;
        ConcurrentLinkedQueue concurrentLinkedQueue = this.queue;
        switch (this.kind) {
            // Kinds 0 to 6, 9 and the default all send a one-byte payload holding only byteParam,
            // with the same literal 90 and expectedId; they differ only in how onResponse reports
            // the reply.
            case 0:
                Command command = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command);
                map.put(tag, command);
                break;
            case 1:
                Command command2 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command2);
                map.put(tag, command2);
                break;
            case 2:
                Command command3 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command3);
                map.put(tag, command3);
                break;
            case 3:
                Command command4 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command4);
                map.put(tag, command4);
                break;
            case 4:
                Command command5 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command5);
                map.put(tag, command5);
                break;
            case 5:
                Command command6 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command6);
                map.put(tag, command6);
                break;
            case 6:
                Command command7 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command7);
                map.put(tag, command7);
                break;
            case 7:
                // The payload is the two bytes ByteUtils produces for the short 12, in that
                // helper's byte order, followed by byteParam, three bytes in all; onResponse for
                // this kind looks for the same value 12 in the reply.
                byte[] bArrO = ByteUtils.shortToBytes((short) 12);
                byte[] bArr = new byte[3];
                System.arraycopy(bArrO, 0, bArr, 0, 2);
                bArr[2] = this.byteParam;
                Command command8 = new Command(bArr, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command8);
                map.put(tag, command8);
                break;
            case 8:
                // The fixed prefix 7, 0 goes ahead of byteParam, and onResponse for kind 8 accepts
                // the reply only when bytes 7 and 8 echo this prefix.
                Command command9 = new Command(new byte[]{7, 0, this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command9);
                map.put(tag, command9);
                break;
            case 9:
                Command command10 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command10);
                map.put(tag, command10);
                break;
            default:
                Command command11 = new Command(new byte[]{this.byteParam}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command11);
                map.put(tag, command11);
                break;
        }
    }

    /**
     * Only kinds 7 and 8 compare i with expectedId, and neither b nor i2 is read here. Byte 6
     * holds the status in every kind except 7, where it sits at byte 8, and parsed data starts at
     * byte 7 or 8. The Command fetched from commandMap must already exist, so prepareQueue has to
     * have run on this instance.
     */
    @Override
    public final void onResponse(int i, byte[] bArr, byte b, int i2) {
        String str;
        short sH;
        switch (this.kind) {
            case 0:
                String str2 = tag;
                LorvevelLogger lorvevelLogger = this.logger;
                lorvevelLogger.d(str2, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command = this.commandMap.get(str2);
                // A non-zero status marks the Command Error and sets mnotifyCode to -1 but leaves
                // respSuccess untouched; the same pattern recurs in each status check below.
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), lorvevelLogger, str2);
                    command.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    // Everything after the status byte is passed on; for example, a 10-byte reply
                    // yields bArr2 of 3 bytes, copied from indices 7 to 9.
                    byte[] bArr2 = new byte[bArr.length - 7];
                    System.arraycopy(bArr, 7, bArr2, 0, bArr2.length);
                    command.state = SendState.Success;
                    // Null entries in the listener map are skipped in every notification loop.
                    for (MmiListener mmiListener : this.scheduler.listeners.values()) {
                        if (mmiListener != null) {
                            mmiListener.onByteParamData(bArr2);
                        }
                    }
                    break;
                }
            case 1:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command2 = this.commandMap.get(tag);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
                    command2.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    // Reply byte 7 must echo the byteParam that was sent. A mismatch marks the
                    // Command NotSend and clears respSuccess instead of marking it Error.
                    byte b2 = bArr[7];
                    if (b2 != this.byteParam) {
                        this.logger.d(tag, "Check ret ret_sub_id fail");
                        command2.state = SendState.NotSend;
                        this.respSuccess = false;
                        this.mnotifyCode = -1;
                        break;
                    } else {
                        // Listeners get exactly three bytes: the echoed parameter and the two
                        // bytes after it, so the reply must be at least 10 bytes long.
                        byte[] bArr3 = {b2, bArr[8], bArr[9]};
                        command2.state = SendState.Success;
                        for (MmiListener mmiListener2 : this.scheduler.listeners.values()) {
                            if (mmiListener2 != null) {
                                mmiListener2.onSubIdData(bArr3);
                            }
                        }
                    }
                }
                break;
            case 2:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command3 = this.commandMap.get(tag);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
                    command3.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else if (bArr[7] != this.byteParam) {
                    this.logger.d(tag, "Check ret tel_id fail");
                    command3.state = SendState.NotSend;
                    this.respSuccess = false;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    byte[] bArr4 = new byte[bArr.length - 8];
                    System.arraycopy(bArr, 8, bArr4, 0, bArr4.length);
                    command3.state = SendState.Success;
                    for (MmiListener mmiListener3 : this.scheduler.listeners.values()) {
                        if (mmiListener3 != null) {
                            mmiListener3.onTelIdData(bArr4);
                        }
                    }
                    break;
                }
            case 3:
                String str3 = tag;
                LorvevelLogger lorvevelLogger2 = this.logger;
                lorvevelLogger2.d(str3, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command4 = this.commandMap.get(str3);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), lorvevelLogger2, str3);
                    command4.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    // Kinds 3, 4, 5, 6, 9 and the default read no data from the reply; on zero
                    // status they report the byteParam that was sent, each through a different
                    // listener callback.
                    command4.state = SendState.Success;
                    for (MmiListener mmiListener4 : this.scheduler.listeners.values()) {
                        if (mmiListener4 != null) {
                            mmiListener4.onByteParamSet(this.byteParam);
                        }
                    }
                    break;
                }
            case 4:
                String str4 = tag;
                LorvevelLogger lorvevelLogger3 = this.logger;
                lorvevelLogger3.d(str4, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command5 = this.commandMap.get(str4);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), lorvevelLogger3, str4);
                    command5.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command5.state = SendState.Success;
                    ListenerRegistry listenerRegistry = this.scheduler;
                    byte b3 = this.byteParam;
                    for (MmiListener mmiListener5 : listenerRegistry.listeners.values()) {
                        if (mmiListener5 != null) {
                            mmiListener5.onByteParamApplied(b3);
                        }
                    }
                    break;
                }
            case 5:
                String str5 = tag;
                LorvevelLogger lorvevelLogger4 = this.logger;
                lorvevelLogger4.d(str5, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command6 = this.commandMap.get(str5);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), lorvevelLogger4, str5);
                    command6.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command6.state = SendState.Success;
                    for (MmiListener mmiListener6 : this.scheduler.listeners.values()) {
                        if (mmiListener6 != null) {
                            mmiListener6.onByteParamUpdated(this.byteParam);
                        }
                    }
                    break;
                }
            case 6:
                String str6 = tag;
                LorvevelLogger lorvevelLogger5 = this.logger;
                lorvevelLogger5.d(str6, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command7 = this.commandMap.get(str6);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), lorvevelLogger5, str6);
                    command7.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command7.state = SendState.Success;
                    ListenerRegistry listenerRegistry2 = this.scheduler;
                    byte b4 = this.byteParam;
                    for (MmiListener mmiListener7 : listenerRegistry2.listeners.values()) {
                        if (mmiListener7 != null) {
                            mmiListener7.onByteParamSaved(b4);
                        }
                    }
                    break;
                }
            case 7:
                String str7 = tag;
                LorvevelLogger lorvevelLogger6 = this.logger;
                lorvevelLogger6.d(str7, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                // A reply whose id does not match expectedId is logged and otherwise ignored: the
                // Command keeps its state and mnotifyCode stays as it was.
                if (i == this.expectedId) {
                    // The bytes at indices 6 and 7 form a module id, combined by
                    // ByteUtils.bytesToShort with byte 7 passed first. Only the value 12, the same
                    // one put in the request payload, is handled, and any other id is likewise
                    // ignored.
                    sH = ByteUtils.bytesToShort(bArr[7], bArr[6]);
                    LogHelper.logShort("module id = ", sH, lorvevelLogger6, str7);
                    if (sH == 12) {
                        Command command8 = this.commandMap.get(str7);
                        byte b5 = bArr[8];
                        // For this kind the status sits in byte 8, after the module id, not in
                        // byte 6.
                        if (b5 != 0) {
                            LogHelper.logByte(bArr[8], new StringBuilder("status= "), lorvevelLogger6, str7);
                            command8.state = SendState.Error;
                            this.mnotifyCode = -1;
                        } else {
                            command8.state = SendState.Success;
                            ListenerRegistry listenerRegistry3 = this.scheduler;
                            // This branch runs only when b5 is zero, so the logged status and the
                            // value passed to onSetShareModeStatus are always 0.
                            listenerRegistry3.logger.d("LorvevelMmiListenerMgr", "notifySetShareModeStatus: status= " + ByteUtils.formatByte(b5));
                            for (MmiListener mmiListener8 : listenerRegistry3.listeners.values()) {
                                if (mmiListener8 != null) {
                                    mmiListener8.onSetShareModeStatus(b5);
                                }
                            }
                        }
                    }
                }
                break;
            case 8:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command9 = this.commandMap.get(tag);
                // The reply is accepted only if its id matches expectedId, it holds at least 9
                // bytes and bytes 7 and 8 echo the 7, 0 prefix. The length test runs before any
                // read of index 7 or 8, so a short reply is rejected without an exception. Status
                // byte 6 is checked only after this guard, so a mismatch yields NotSend even when
                // the status is non-zero.
                if (i != this.expectedId || bArr.length < 9 || bArr[7] != 7 || bArr[8] != 0) {
                    command9.state = SendState.NotSend;
                    this.respSuccess = false;
                    this.mnotifyCode = -1;
                    break;
                } else if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
                    command9.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command9.state = SendState.Success;
                    ListenerRegistry listenerRegistry4 = this.scheduler;
                    byte b6 = this.byteParam;
                    for (MmiListener mmiListener9 : listenerRegistry4.listeners.values()) {
                        if (mmiListener9 != null) {
                            mmiListener9.onModuleByteParamSet(b6);
                        }
                    }
                    break;
                }
            case 9:
                String str8 = tag;
                LorvevelLogger lorvevelLogger7 = this.logger;
                lorvevelLogger7.d(str8, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command10 = this.commandMap.get(str8);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), lorvevelLogger7, str8);
                    command10.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command10.state = SendState.Success;
                    ListenerRegistry listenerRegistry5 = this.scheduler;
                    byte b7 = this.byteParam;
                    for (MmiListener mmiListener10 : listenerRegistry5.listeners.values()) {
                        if (mmiListener10 != null) {
                            mmiListener10.onByteParamStored(b7);
                        }
                    }
                    break;
                }
            default:
                String str9 = tag;
                str = "status= ";
                LorvevelLogger lorvevelLogger8 = this.logger;
                lorvevelLogger8.d(str9, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command11 = this.commandMap.get(str9);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder(str), lorvevelLogger8, str9);
                    command11.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command11.state = SendState.Success;
                    for (MmiListener mmiListener11 : this.scheduler.listeners.values()) {
                        if (mmiListener11 != null) {
                            mmiListener11.onByteParamChanged(this.byteParam);
                        }
                    }
                    break;
                }
        }
    }
}
