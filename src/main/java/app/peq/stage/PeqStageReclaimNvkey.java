/*
 * Builds a command with type byte 90 in one of two modes chosen by the constructor. Mode 0
 * serializes the NvkeyEntry values of a HashMap held in mParams. Mode 1 sends id 0x0a03 with the
 * length of the PeqConfig block picked by a PeqSaveTarget. Both modes end as done on status 0 and
 * as failed otherwise; only mode 1 logs the reply.
 */
package app.peq.stage;

import logging.LogHelper;
import app.peq.manager.PeqManager;
import app.peq.data.NvkeyEntry;
import app.peq.data.PeqConfig;
import app.protocol.Command;
import util.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PeqStageReclaimNvkey extends PeqBaseCommand {
    public final int mode;
    /**
     * In mode 0 the caller must assign a HashMap with NvkeyEntry values before buildCommand, or
     * the cast fails; in mode 1 it holds the PeqSaveTarget.
     */
    public Serializable mParams;

    public PeqStageReclaimNvkey(PeqManager sessionManager) {
        super(sessionManager);
        // Mode 0 leaves commandId as inherited instead of setting 0x0a03.
        this.mode = 0;
    }

    public PeqStageReclaimNvkey(PeqManager sessionManager, PeqSaveTarget saveTarget) {
        super(sessionManager);
        this.mode = 1;
        this.commandId = 0x0a03;
        this.mParams = saveTarget;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Command buildCommand() {
        switch (this.mode) {
            case 0: {
                Command mCommand = new Command(null, (byte) 90, this.commandId);
                // payload: a zero byte, the entry count, two zero bytes, then the bytes of every entry
                ArrayList<Byte> list = new ArrayList<>();
                list.add((byte) 0);
                // Entries are written in HashMap iteration order, not insertion order.
                HashMap<?, NvkeyEntry> entries = (HashMap<?, NvkeyEntry>) this.mParams;
                // The size is cast to short, so more than 32767 entries would wrap.
                byte[] countBytes = ByteUtils.shortToBytes((short) entries.size());
                byte[] zeroBytes = {0, 0};
                for (int i = 0; i < 2; i = LogHelper.addAndAdvance(countBytes[i], list, i, 1)) {
                }
                for (int i = 0; i < 2; i = LogHelper.addAndAdvance(zeroBytes[i], list, i, 1)) {
                }
                for (NvkeyEntry entry : entries.values()) {
                    byte[] entryBytes = entry.toBytes();
                    int length = entryBytes.length;
                    for (int i = 0; i < length; i = LogHelper.addAndAdvance(entryBytes[i], list, i, 1)) {
                    }
                }
                // Payload length is 5 plus all entry lengths, so two 3-byte entries give 11 bytes.
                byte[] payload = new byte[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    payload[i] = list.get(i);
                }
                mCommand.setPayload(payload);
                return mCommand;
            }
        }

        // Reached for every mode other than 0.
        Command mCommand = new Command(null, (byte) 90, this.commandId);
        final PeqSaveTarget saveTarget = (PeqSaveTarget) this.mParams;

        int entryCount = 0;
        // A null mParams here makes the switch throw.
        switch (saveTarget) {
            case SaveCoef:
                entryCount = PeqConfig.getInstance().coefPayload.length;
                break;
            case SaveUiData:
                entryCount = PeqConfig.getInstance().uiPayload.length;
                break;
            case SaveUiExtData:
                entryCount = PeqConfig.getInstance().uiExtPayload.length;
                break;
            case SavePeqPath:
                // SavePeqPath takes its length from getPeqContent() rather than from a field.
                entryCount = PeqConfig.getInstance().getPeqContent().length;
                break;
            case SaveAudioPath:
                entryCount = PeqConfig.getInstance().audioPath.length;
                break;
        }

        // The block length goes out as a two-byte short, e.g. a 300-byte block sends the two bytes
        // of 300.
        byte[] payload = ByteUtils.shortToBytes((short) entryCount);
        mCommand.setPayload(payload);

        return mCommand;
    }

    @Override
    public final void onResponse(int commandId, byte[] commandPacket, byte status, int flag) {
        switch (this.mode) {
            case 0:
                // Mode 0 settles on status alone and returns without logging the packet.
                if (status == 0) {
                    this.done = true;
                } else {
                    this.failed = true;
                }
                return;
        }

        String str = LogHelper.appendBytes(commandPacket, "", new StringBuilder("rx packet: "));
        this.logger.d("PeqStageReclaimNvkey", str);

        if (status == 0) {
            this.done = true;
        } else {
            this.failed = true;
        }
    }
}
