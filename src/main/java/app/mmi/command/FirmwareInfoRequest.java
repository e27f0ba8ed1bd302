/*
 * Queries firmware version information. prepareRequest sends payload behind a one-byte length
 * prefix, and onResponse validates the length byte at offset 9 before copying the version bytes
 * that follow it. Modes 0 and 1 decode one or two version strings and pass them to notifyFwInfo;
 * mode 1 queues its command through toPacket. Any other mode uses id 7175 and, for type 1 replies,
 * writes the version into the agent or partner device of each listener's control. target must be
 * set before the reply arrives, because these notifications use it.
 */
package app.mmi.command;

import logging.LogHelper;
import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowNotifier;
import app.mmi2.MmiListener;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import packet.CommandPacket;
import role.FotaRole;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class FirmwareInfoRequest extends BaseRequest {
    /**
     * Fixed at construction. It must be the same when the reply is handled, because it selects
     * both the command id and the parsing.
     */
    public final int mode;
    /**
     * Must be non-null before prepareRequest. Its length is sent as a single prefix byte.
     */
    public byte[] payload;
    public FotaRole target;

    public FirmwareInfoRequest(MmiManager mgr, int mode) {
        super(mgr);
        this.mode = mode;
    }

    @Override
    public final void prepareRequest() {
        Command command;
        switch (mode) {
            case 0:
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int len = payload.length;
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a 300-byte
                // payload gets the prefix 44.
                stream.write(len);
                try {
                    // A write failure is only printed, and whatever was written is still sent.
                    stream.write(payload);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final byte[] data = stream.toByteArray();

                // Modes 0 and 1 use id 7177 and the default mode uses 7175. Each command is built
                // with null data and gets its payload through setPayload.
                command = new Command(null, (byte) 90, 7177);
                command.setPayload(data);
                mQueue.offer(command);
                mPending.put(tag, command);
                break;
            case 1:
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                int len2 = payload.length;
                stream2.write(len2);
                try {
                    stream2.write(payload);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final byte[] data2 = stream2.toByteArray();

                command = new Command(null, (byte) 90, 7177);
                command.setPayload(data2);
                // Mode 1 queues and stores the toPacket wrapper rather than the Command.
                CommandPacket request = toPacket(command);
                mQueue.offer(request);
                mPending.put(tag, request);
                break;
            default:
                ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
                int len3 = payload.length;
                stream3.write(len3);
                try {
                    stream3.write(payload);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final byte[] data3 = stream3.toByteArray();

                command = new Command(null, (byte) 90, 7175);
                command.setPayload(data3);
                mQueue.offer(command);
                mPending.put(tag, command);
                break;
        }
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        switch (mode) {
            case 0:
                logger.d(tag, LogHelper.buildStatusText(status, "resp status: "));
                final Command command = (Command) mPending.get(tag);
                // A non-zero status marks the command NotSend and skips parsing.
                if(status != 0) {
                    command.state = SendState.NotSend;
                } else {
                    // Rejects, before any array copy, a reply whose length byte is negative or
                    // runs past the end.
                    if (!isVersionFieldInRange(response)) {
                        command.state = SendState.NotSend;
                        break;
                    }
                    int type = response[7];
                    int fw_len = response[9];
                    // Lengths 21 to 48 are rejected, so an accepted version block is either 0 to
                    // 20 bytes or 49 to 127 bytes.
                    if (fw_len > 20 && fw_len < 49) {
                        command.state = SendState.NotSend;
                        break;
                    }
                    command.state = SendState.Success;
                    // The version bytes start at offset 10, right after the length byte, and the
                    // range check above guarantees they fit.
                    byte fw[] = new byte[fw_len];
                    System.arraycopy(response, 10, fw, 0, fw_len);

                    String ver1 = "";
                    String ver2;
                    // A block of 49 or more bytes holds 6 bytes, then 3 bytes, then two 20-byte
                    // version fields at offsets 9 and 29, which end at byte 49. Only those two
                    // fields become ver1 and ver2.
                    if(fw_len > 20) {
                        byte[] rom = new byte[6];
                        System.arraycopy(fw, 0, rom, 0, 6);

                        byte[] al3566 = new byte[3];
                        System.arraycopy(fw, 6, al3566, 0, 3);

                        byte[] ab1562_version1 = new byte[20];
                        System.arraycopy(fw, 9, ab1562_version1, 0, 20);
                        byte[] ab1562_version2 = new byte[20];
                        System.arraycopy(fw, 29, ab1562_version2, 0, 20);

                        // Each field is turned into hex text, its spaces are removed, and
                        // ByteUtils.hexToText turns the result back into text.
                        String tmp = ByteUtils.bytesToHex("", ab1562_version1);
                        String ver1_tmp = tmp.replace(" ", "");
                        ver1 = ByteUtils.hexToText(ver1_tmp);

                        tmp = ByteUtils.bytesToHex("", ab1562_version2);
                        String ver2_tmp = tmp.replace(" ", "");
                        ver2 = ByteUtils.hexToText(ver2_tmp);
                    } else {
                        // A block of at most 20 bytes is converted whole into ver2, and ver1 stays
                        // empty.
                        String tmp = ByteUtils.bytesToHex("", fw);
                        String ver1_tmp = tmp.replace(" ", "");
                        ver2 = ByteUtils.hexToText(ver1_tmp);
                    }

                    listenerManager.notifyFwInfo(target, ver1, ver2);
                }
                break;
            case 1:
                logger.d(tag, LogHelper.buildStatusText(status, "resp status: "));
                final Command command2 = (Command) mPending.get(tag);
                if(status != 0) {
                    command2.state = SendState.NotSend;
                } else {
                    // Mode 1 parses and notifies the same way as mode 0.
                    if (!isVersionFieldInRange(response)) {
                        command2.state = SendState.NotSend;
                        break;
                    }
                    int type2 = response[7];
                    int fw_len2 = response[9];
                    if (fw_len2 > 20 && fw_len2 < 49) {
                        command2.state = SendState.NotSend;
                        break;
                    }
                    command2.state = SendState.Success;
                    byte fw2[] = new byte[fw_len2];
                    System.arraycopy(response, 10, fw2, 0, fw_len2);

                    String ver1_62 = "";
                    String ver2_62;
                    if(fw_len2 > 20) {
                        byte[] rom2 = new byte[6];
                        System.arraycopy(fw2, 0, rom2, 0, 6);

                        byte[] al35662 = new byte[3];
                        System.arraycopy(fw2, 6, al35662, 0, 3);

                        byte[] ab1562_version1_62 = new byte[20];
                        System.arraycopy(fw2, 9, ab1562_version1_62, 0, 20);
                        byte[] ab1562_version2_62 = new byte[20];
                        System.arraycopy(fw2, 29, ab1562_version2_62, 0, 20);

                        String tmp2 = ByteUtils.bytesToHex("", ab1562_version1_62);
                        String ver1_tmp_62 = tmp2.replace(" ", "");
                        ver1_62 = ByteUtils.hexToText(ver1_tmp_62);

                        tmp2 = ByteUtils.bytesToHex("", ab1562_version2_62);
                        String ver2_tmp_62 = tmp2.replace(" ", "");
                        ver2_62 = ByteUtils.hexToText(ver2_tmp_62);
                    } else {
                        String tmp2 = ByteUtils.bytesToHex("", fw2);
                        String ver1_tmp_62 = tmp2.replace(" ", "");
                        ver2_62 = ByteUtils.hexToText(ver1_tmp_62);
                    }

                    listenerManager.notifyFwInfo(target, ver1_62, ver2_62);
                }
                break;
            default:
                logger.d(tag, LogHelper.buildStatusText(status, "resp status: "));
                final Command command3 = (Command) mPending.get(tag);
                if(status != 0) {
                    command3.state = SendState.NotSend;
                } else {
                    if (!isVersionFieldInRange(response)) {
                        command3.state = SendState.NotSend;
                        break;
                    }
                    // Success is set before the type is checked, so a reply of any type other than
                    // 1 completes the command without notifying anyone.
                    command3.state = SendState.Success;
                    int type3 = response[7];
                    switch (type3) {
                        case 1:
                            // The version length comes from byte 9, which was already checked
                            // against the reply length, so the copy below stays within bounds.
                            int name_len3 = response[8];
                            int fw_len3 = response[9];
                            byte version3[] = new byte[fw_len3];
                            System.arraycopy(response, 10, version3, 0, fw_len3);

                            // Converted directly with ByteUtils.bytesToText, unlike modes 0 and 1,
                            // which go through hex text.
                            String fwVersion = ByteUtils.bytesToText(version3);
                            // Every non-null listener must be a FlowNotifier. Listeners are
                            // skipped while no flow is running. Otherwise the version goes to
                            // agentDevice when target is the agent, and to partnerDevice for any other
                            // target.
                            for (MmiListener l : listenerManager.listeners.values()) {
                                if(l != null) {
                                    byte role = target.getId();
                                    Ab1562DeviceControl control = ((FlowNotifier) l).control;
                                    control.logger.d(control.logTag, LogHelper.buildStatusText(role, "function = notifyFwInfo, variable = role: "));
                                    if (DeviceFlowManager.runningFlow == null) {
                                        control.logger.d(control.logTag, "state = mRunningFlow is null");
                                        continue;
                                    }
                                    if (role == FotaRole.AGENT.getId()) {
                                        control.agentDevice.setFirmwareVer(fwVersion);
                                        continue;
                                    }
                                    control.partnerDevice.setFirmwareVer(fwVersion);
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Needs at least 10 bytes and a length byte at offset 9 that fits. A 15-byte reply passes with
     * 5 there and fails with 6. Java bytes are signed, so values 0x80 and above read as negative
     * and fail.
     */
    private static boolean isVersionFieldInRange(byte[] response) {
        if (response == null || response.length < 10) {
            return false;
        }
        int len = response[9];
        return len >= 0 && 10 + len <= response.length;
    }
}
