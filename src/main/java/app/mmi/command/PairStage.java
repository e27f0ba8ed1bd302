package app.mmi.command;

import logging.LogHelper;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;

import java.io.ByteArrayOutputStream;

/**
 * Turns ANC on with a filter: {0x00, 0x0A, deviceId}, followed by value (the filter mode) when
 * pairEnabled is set. The reply echoes 0x0A at byte 7.
 */
public final class PairStage extends BaseRequest {
    // 1: ANC on with filter (the only layout MmiManager builds)
    public int pairType;
    public boolean pairEnabled;
    public byte deviceId;
    public byte value;

    public PairStage(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(10);
        out.write(deviceId);
        if (pairEnabled) {
            out.write(value);
        }
        final Command command = new Command(out.toByteArray(), (byte) 90, expectedId);
        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        logger.d(tag, LogHelper.concat(status, "MmiStageAncOn resp status: "));
        final Command command = (Command) mPending.get(tag);
        // A reply that does not echo 0x0A at byte 7 is not this request's.
        if (response.length < 8 || response[7] != 10) {
            statusCode = -1;
            command.state = SendState.NotSend;
            return;
        }
        if (status == 0) {
            command.state = SendState.Success;
        } else {
            command.state = SendState.NotSend;
        }
    }
}
