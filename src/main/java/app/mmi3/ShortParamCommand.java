/*
 * Sends one request carrying shortParam in a layout chosen by kind and handles the matching reply.
 * prepareQueue builds the payload, offers the Command to the inherited queue and stores it in
 * commandMap under tag; onResponse fetches it under the same key and sets it to Success, Error or
 * NotSend. Kinds 0, 1, 2 and 5 first require the reply id to equal expectedId and the reply to
 * echo the start of the sent payload, while kinds 3, 4 and the default only check the status byte
 * at index 6. Results go to the scheduler registry, either through its notify methods or by
 * calling each non-null listener directly.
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

public final class ShortParamCommand extends MmiStage {
    // Selects which command variant this instance builds and handles.
    public final int kind;
    /**
     * Must be set before prepareQueue, which copies it into the payload; onResponse reuses it for
     * echo checks and listener notifications.
     */
    public short shortParam;

    /**
     * A kind outside 0 to 5 uses the default branch in both methods.
     */
    public ShortParamCommand(MmiManager mmiManager, int i) {
        super(mmiManager);
        this.kind = i;
    }

    @Override
    public final void prepareQueue() {
        byte[] bArrO;
        Map map = this.commandMap;
        ConcurrentLinkedQueue concurrentLinkedQueue = this.queue;
        switch (this.kind) {
            // Kinds 0, 1 and 2 send only the low byte of shortParam followed by 0, so the high
            // byte is dropped; for example, 0x0134 gives the payload 0x34, 0x00.
            case 0:
                Command command = new Command(new byte[]{(byte) (this.shortParam & 255), 0}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command);
                map.put(tag, command);
                break;
            case 1:
                Command command2 = new Command(new byte[]{(byte) (this.shortParam & 255), 0}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command2);
                map.put(tag, command2);
                break;
            case 2:
                Command command3 = new Command(new byte[]{(byte) (this.shortParam & 255), 0}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command3);
                map.put(tag, command3);
                break;
            case 3:
                // Kinds 3, 4 and the default send the two bytes that ByteUtils.shortToBytes yields
                // for shortParam, in that helper's byte order.
                byte[] bArrO2 = ByteUtils.shortToBytes(this.shortParam);
                byte[] bArr = new byte[2];
                bArr[0] = bArrO2[0];
                bArr[1] = bArrO2[1];
                Command command4 = new Command(bArr, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command4);
                map.put(tag, command4);
                break;
            case 4:
                byte[] bArrO3 = ByteUtils.shortToBytes(this.shortParam);
                byte[] bArr2 = new byte[2];
                bArr2[0] = bArrO3[0];
                bArr2[1] = bArrO3[1];
                Command command5 = new Command(bArr2, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command5);
                map.put(tag, command5);
                break;
            case 5:
                short s = this.shortParam;
                // The prefix 6, 0 is followed by shortParam low byte first; for example, 0x1234
                // gives 6, 0, 0x34, 0x12.
                Command command6 = new Command(new byte[]{6, 0, (byte) (s & 255), (byte) ((s >> 8) & 255)}, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command6);
                map.put(tag, command6);
                break;
            default:
                bArrO = ByteUtils.shortToBytes(this.shortParam);
                byte[] bArr3 = new byte[2];
                bArr3[0] = bArrO[0];
                bArr3[1] = bArrO[1];
                Command command7 = new Command(bArr3, (byte) 90, this.expectedId);
                concurrentLinkedQueue.offer(command7);
                map.put(tag, command7);
                break;
        }
    }

    /**
     * Kinds 0, 1 and 2 judge success by the b argument rather than by reply byte 6, and i2 is
     * never read.
     */
    @Override
    public final void onResponse(int i, byte[] bArr, byte b, int i2) {
        String str;
        LorvevelLogger lorvevelLogger;
        switch (this.kind) {
            case 0:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command = this.commandMap.get(tag);
                // The reply must match expectedId, hold at least 10 bytes and echo the sent
                // payload in bytes 7 and 8, and the length test comes before those index reads. A
                // mismatch marks NotSend and clears respSuccess, whereas a non-zero b further down
                // marks NotSend without clearing it.
                if (i != this.expectedId || bArr.length < 10 || bArr[7] != (byte) (this.shortParam & 255) || bArr[8] != 0) {
                    command.state = SendState.NotSend;
                    this.respSuccess = false;
                    this.mnotifyCode = -1;
                    break;
                } else if (b == 0) {
                    command.state = SendState.Success;
                    // Byte 9 is the single result value handed to the registry.
                    this.scheduler.notifyByteResponse(bArr[9]);
                } else {
                    command.state = SendState.NotSend;
                    break;
                }
                break;
            case 1:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command2 = this.commandMap.get(tag);
                if (i != this.expectedId || bArr.length < 13 || bArr[7] != (byte) (this.shortParam & 255) || bArr[8] != 0) {
                    command2.state = SendState.NotSend;
                    this.respSuccess = false;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    // i4 adds byte 9 as a signed value to byte 10 shifted left 8, so it is zero
                    // only when both bytes are zero. i5 reads bytes 11 and 12 as an unsigned
                    // little-endian value; for example, 0x34, 0x12 gives 4660.
                    int i4 = bArr[9] + (bArr[10] << 8);
                    int i5 = (bArr[11] & 255) + ((bArr[12] << 8) & 65280);
                    if (b == 0) {
                        command2.state = SendState.Success;
                        // When i4 is zero the registry gets 0 instead of i5; in both cases the
                        // byte cast passes just byte 9 as the first argument.
                        if (i4 == 0) {
                            this.scheduler.notifyIdValueResponse((byte) i4, 0);
                        } else {
                            this.scheduler.notifyIdValueResponse((byte) i4, i5);
                        }
                    } else {
                        command2.state = SendState.NotSend;
                        break;
                    }
                }
                break;
            case 2:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command3 = this.commandMap.get(tag);
                if (i != this.expectedId || bArr.length < 10 || bArr[7] != (byte) (this.shortParam & 255) || bArr[8] != 0) {
                    command3.state = SendState.NotSend;
                    this.respSuccess = false;
                    this.mnotifyCode = -1;
                    break;
                } else if (b == 0) {
                    command3.state = SendState.Success;
                    // Same checks as kind 0, but byte 9 goes to notifyByteResult.
                    this.scheduler.notifyByteResult(bArr[9]);
                } else {
                    command3.state = SendState.NotSend;
                    break;
                }
                break;
            case 3:
                String str2 = tag;
                str = "status= ";
                lorvevelLogger = this.logger;
                lorvevelLogger.d(str2, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command4 = this.commandMap.get(str2);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder(str), lorvevelLogger, str2);
                    command4.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command4.state = SendState.Success;
                    ListenerRegistry listenerRegistry = this.scheduler;
                    short s = this.shortParam;
                    for (MmiListener mmiListener : listenerRegistry.listeners.values()) {
                        if (mmiListener != null) {
                            mmiListener.onShortParamSet(s);
                        }
                    }
                    break;
                }
            case 4:
                String str3 = tag;
                str = "status= ";
                lorvevelLogger = this.logger;
                lorvevelLogger.d(str3, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command5 = this.commandMap.get(str3);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder(str), lorvevelLogger, str3);
                    command5.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    // Kind 4 only records Success and notifies no listener.
                    command5.state = SendState.Success;
                    break;
                }
            case 5:
                LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
                Command command6 = this.commandMap.get(tag);
                // Bytes 7 and 8 must echo the 6, 0 prefix from prepareQueue, and status byte 6 is
                // checked only after that, so a mismatched reply yields NotSend even if its status
                // is non-zero.
                if (i != this.expectedId || bArr.length < 9 || bArr[7] != 6 || bArr[8] != 0) {
                    command6.state = SendState.NotSend;
                    this.respSuccess = false;
                    this.mnotifyCode = -1;
                    break;
                } else if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
                    command6.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command6.state = SendState.Success;
                    // This kind uses the registry's notifyShortParamSet instead of looping over
                    // listeners as kind 3 does.
                    this.scheduler.notifyShortParamSet(this.shortParam);
                    break;
                }
            default:
                String str4 = tag;
                str = "status= ";
                lorvevelLogger = this.logger;
                lorvevelLogger.d(str4, LogHelper.appendBytes(bArr, "", new StringBuilder("resp packet: ")));
                Command command7 = this.commandMap.get(str4);
                if (bArr[6] != 0) {
                    LogHelper.logByte(bArr[6], new StringBuilder(str), lorvevelLogger, str4);
                    command7.state = SendState.Error;
                    this.mnotifyCode = -1;
                    break;
                } else {
                    command7.state = SendState.Success;
                    ListenerRegistry listenerRegistry2 = this.scheduler;
                    short s2 = this.shortParam;
                    for (MmiListener mmiListener2 : listenerRegistry2.listeners.values()) {
                        if (mmiListener2 != null) {
                            mmiListener2.onShortParamChanged(s2);
                        }
                    }
                    break;
                }
        }
    }
}
