package app.peq.stage;

import app.peq.audio.SampleRate;
import app.peq.data.PeqConfig;
import app.peq.manager.PeqManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import logging.LogHelper;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * A PEQ stage picked by its command code:
 * 0 find the partner earbud (0x0D00), 1 read the PEQ group index (0x0901, module 0),
 * 2 save the audio path, 3 read the PEQ path, 4 read the backup PEQ path, 5 read the audio path,
 * 6 save the coefficients, 7 save the UI data, 8 save the UI extra data, 9 save the PEQ path.
 * Reads use NV read 0x0A00 (NV key, length; the reply has the data length at bytes 6-7 and the
 * data from byte 8); saves use NV write 0x0A01 (NV key, data; status at byte 6).
 */
public class PeqCommand extends PeqBaseCommand {
    public final int commandCode;

    public PeqCommand(PeqManager sessionManager, int commandCode) {
        super(sessionManager);
        this.commandCode = commandCode;
        switch (commandCode) {
            case 0:
                this.tag = "PeqStageGetAvaDst";
                this.commandId = 0x0D00;
                break;
            case 1:
                this.tag = "PeqStageGetPeqGroupIdx";
                this.commandId = 0x0901;
                break;
            case 2:
                this.tag = "PeqStageHostAudioSaveStatus";
                this.commandId = 0x0A01;
                break;
            case 3:
                this.tag = "PeqStageLoadPeqPath";
                this.commandId = 0x0A00;
                break;
            case 4:
                this.tag = "PeqStageReadBackupSubsetContent";
                this.commandId = 0x0A00;
                break;
            case 5:
                this.tag = "PeqStageLoadAudioPath";
                this.commandId = 0x0A00;
                break;
            case 6:
                this.tag = "PeqStageSaveCoef";
                this.commandId = 0x0A01;
                break;
            case 7:
                this.tag = "PeqStageSaveUiData";
                this.commandId = 0x0A01;
                break;
            case 8:
                this.tag = "PeqStageSaveUiExtData";
                this.commandId = 0x0A01;
                break;
            default:
                this.tag = "PeqStageSavePeqPath";
                this.commandId = 0x0A01;
                break;
        }
    }

    @Override
    public Command buildCommand() {
        PeqConfig peqData = this.sessionManager.peqData;
        switch (this.commandCode) {
            case 0:
                return createCommand(null);
            case 1:
                return createCommand(ByteUtils.shortToBytes((short) 0));
            case 2:
                return createCommand(nvKeyData(PeqManager.cmdCodeB, peqData.audioPath));
            case 3:
                return createCommand(nvKeyData(PeqManager.cmdCodeA, ByteUtils.shortToBytes(PeqConfig.readLength)));
            case 4:
                return createCommand(nvKeyData(PeqConfig.backupPathCode, ByteUtils.shortToBytes(PeqConfig.readLength)));
            case 5:
                return createCommand(nvKeyData(PeqManager.cmdCodeB, ByteUtils.shortToBytes(PeqConfig.readLength)));
            case 6:
                return createCommand(nvKeyData(peqData.coefBuffer, peqData.coefPayload));
            case 7:
                return createCommand(nvKeyData(peqData.uiBuffer, peqData.uiPayload));
            case 8:
                return createCommand(nvKeyData(peqData.uiExtBuffer, peqData.uiExtPayload));
            default:
                return createCommand(nvKeyData(PeqManager.cmdCodeA, peqData.getPeqContent()));
        }
    }

    @Override
    public void onResponse(int commandId, byte[] commandPacket, byte status, int flag) {
        this.logger.d(this.tag, LogHelper.appendBytes(commandPacket, "", new StringBuilder("rx packet: ")));
        PeqConfig peqData = this.sessionManager.peqData;
        switch (this.commandCode) {
            case 0:
                // (type, id) pairs from byte 6; type 0x05 is the partner earbud.
                for (int i = 6; i + 1 < commandPacket.length; i += 2) {
                    if (commandPacket[i] == 0x05) {
                        BytePair partner = new BytePair();
                        partner.first = commandPacket[i];
                        partner.second = commandPacket[i + 1];
                        this.sessionManager.partnerInfo = partner;
                    }
                }
                this.done = true;
                return;
            case 1:
                if (status == 0 && commandPacket.length > 9) {
                    peqData.activeCategoryId = commandPacket[9] & 0xFF;
                    this.logger.d(this.tag, "peq group index: " + peqData.activeCategoryId);
                    this.done = true;
                } else {
                    this.failed = true;
                }
                return;
            case 3:
                peqData.setPeqContent(nvData(commandPacket));
                this.done = true;
                return;
            case 4:
                peqData.backupData = nvData(commandPacket);
                this.done = true;
                this.listenerManager.notifyLoadBackupPeqSubContent();
                return;
            case 5:
                peqData.audioPath = nvData(commandPacket);
                this.done = true;
                return;
            case 6:
                if (status == 0) {
                    putPeqPathRecord(peqData, ByteUtils.toInt(peqData.coefBuffer[1], peqData.coefBuffer[0]));
                    this.done = true;
                } else {
                    this.failed = true;
                }
                return;
            default:
                if (status == 0) {
                    this.done = true;
                } else {
                    this.failed = true;
                }
        }
    }

    static byte[] nvKeyData(int nvKey, byte[] data) {
        return nvKeyData(ByteUtils.shortToBytes((short) nvKey), data);
    }

    /** The first two bytes of key (the NV key), then data. */
    static byte[] nvKeyData(byte[] key, byte[] data) {
        byte[] payload = new byte[2 + data.length];
        payload[0] = key[0];
        payload[1] = key[1];
        System.arraycopy(data, 0, payload, 2, data.length);
        return payload;
    }

    /** The data of an NV read reply: the length at bytes 6-7, the data from byte 8. */
    static byte[] nvData(byte[] packet) {
        if (packet.length < 8) {
            return new byte[0];
        }
        int length = ByteUtils.toInt(packet[7], packet[6]);
        return Arrays.copyOfRange(packet, 8, Math.min(packet.length, 8 + length));
    }

    /**
     * Lists the saved coefficient key in the PEQ path, so that the path saved next and read back
     * has its record: one word (rate code, key) per sample rate of the coefficients, in rate order.
     * A record whose first word has this key is replaced; otherwise the record is appended.
     */
    public final void putPeqPathRecord(PeqConfig peqData, int nvKey) {
        byte[] keyBytes = ByteUtils.shortToBytes((short) nvKey);
        Set<SampleRate> rates = new TreeSet<>(this.sessionManager.coefMap.keySet());
        byte[] record = new byte[2 + rates.size() * 4];
        System.arraycopy(ByteUtils.shortToBytes((short) rates.size()), 0, record, 0, 2);
        int pos = 2;
        for (SampleRate rate : rates) {
            System.arraycopy(ByteUtils.shortToBytes(rate.getValue()), 0, record, pos, 2);
            System.arraycopy(keyBytes, 0, record, pos + 2, 2);
            pos += 4;
        }

        LinkedList<byte[]> blocks = new LinkedList<>();
        byte[] content = peqData.getPeqContent();
        boolean replaced = false;
        if (content != null && content.length >= 2) {
            int count = ByteUtils.toInt(content[1], content[0]);
            int offset = 2;
            for (int i = 0; i < count && offset + 2 <= content.length; i++) {
                int end = offset + ByteUtils.toInt(content[offset + 1], content[offset]) * 4 + 2;
                byte[] block = Arrays.copyOfRange(content, offset, Math.min(end, content.length));
                if (!replaced && block.length >= 6 && ByteUtils.toInt(block[5], block[4]) == nvKey) {
                    block = record;
                    replaced = true;
                }
                blocks.add(block);
                offset = end;
            }
        }
        if (!replaced) {
            blocks.add(record);
        }

        ArrayList<Byte> bytes = new ArrayList<>();
        byte[] countBytes = ByteUtils.shortToBytes((short) blocks.size());
        bytes.add(countBytes[0]);
        bytes.add(countBytes[1]);
        for (byte[] block : blocks) {
            for (byte b : block) {
                bytes.add(b);
            }
        }
        byte[] newContent = new byte[bytes.size()];
        for (int i = 0; i < newContent.length; i++) {
            newContent[i] = bytes.get(i);
        }
        peqData.setPeqContent(newContent);
        this.logger.d(this.tag, "peq path: " + ByteUtils.bytesToHex("", newContent));
    }
}
