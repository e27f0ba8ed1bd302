/*
 * Sends a request carrying a length value and a fixed second value, and passes a fixed-size block
 * of reply data to listeners. prepareQueue sets expectedId and expectedSeq itself and stores its
 * Command in commandMap under tag, where onResponse finds it again.
 */
package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import listener.MmiListener;
import util.ByteUtils;

import java.util.Iterator;

public final class LengthQueryCommand extends MmiStage {
    public int length;

    @Override
    public final void prepareQueue() {
        // The cast keeps only the low 16 bits of length, so 40000, for example, is sent as the
        // short -25536.
        byte[] bArrO = ByteUtils.shortToBytes((short) this.length);
        this.expectedId = 2560;
        this.expectedSeq = 91;
        Command command = new Command(this.expectedId);
        byte[] bArrO2 = ByteUtils.shortToBytes((short) 1000);
        byte[] bArr = new byte[4];
        bArr[0] = bArrO[0];
        bArr[1] = bArrO[1];
        bArr[2] = bArrO2[0];
        bArr[3] = bArrO2[1];
        command.setPayload(bArr);
        this.queue.offer(command);
        this.commandMap.put(tag, command);
    }

    @Override
    public final void onResponse(int i, byte[] bArr, byte b, int i2) {
        short sH = ByteUtils.bytesToShort(bArr[7], bArr[6]);
        LogHelper.logShort("resp length: ", sH, this.logger, tag);
        Command command = this.commandMap.get(tag);
        // Only a reply whose bytes 6 and 7 give 12 is accepted, and then 12 bytes from index 8 are
        // copied, so the reply needs at least 20 bytes. Any other value marks NotSend and leaves
        // respSuccess and mnotifyCode unchanged.
        if (sH == 12) {
            byte[] bArr2 = new byte[sH];
            System.arraycopy(bArr, 8, bArr2, 0, bArr2.length);
            this.respSuccess = true;
            this.mnotifyCode = 0;
            command.state = SendState.Success;
            Iterator it = this.scheduler.listeners.values().iterator();
            while (it.hasNext()) {
                MmiListener mmiListener = (MmiListener) it.next();
                if (mmiListener != null) {
                    mmiListener.onLengthQueryData(bArr2);
                }
            }
            return;
        }
        command.state = SendState.NotSend;
    }

    public LengthQueryCommand(MmiManager mmiManager) {
        super(mmiManager);
    }
}
