/*
 * Serves several request kinds, chosen by a mode fixed at construction. Modes 0 to 3 read a device
 * name, modes 4 and 5 send value and report the connect state, and any other mode sends value on
 * id 2563 and expects a status-only reply. Modes 1, 3 and 5 queue the command wrapped by toPacket,
 * and the others queue the bare Command. onResponse must run on the same instance after
 * prepareRequest, because each branch casts the entry stored under tag back to Command. Name
 * replies go to notifyDeviceName with a role taken from isRelay.
 */
package app.mmi.command;

import logging.LogHelper;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import packet.CommandPacket;
import role.FotaRole;
import util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DeviceNameRequest extends BaseRequest {
    /**
     * Selects both the payload built in prepareRequest and the parsing in onResponse, and it
     * cannot change after construction.
     */
    public final int mode;
    /**
     * Sent as two bytes. In modes 0 to 3 these are followed by the bytes of 0x0064.
     */
    public short value;

    public DeviceNameRequest(MmiManager mgr, int mode) {
        super(mgr);
        this.mode = mode;
    }

    @Override
    public final void prepareRequest() {
        Command command;
        switch (mode) {
            case 0:
                // Modes 0 to 3 build the same four bytes: the two bytes ByteUtils.shortToBytes
                // gives for value, then the two it gives for 0x0064 (100).
                final byte[] data = ByteUtils.shortToBytes(value);
                final byte[] dat2 = ByteUtils.shortToBytes((short) 0x0064);
                byte[] bytes = new byte[4];

                bytes[0] = data[0];
                bytes[1] = data[1];
                bytes[2] = dat2[0];
                bytes[3] = dat2[1];

                // Uses the fixed id 2560 instead of expectedId, and onResponse for modes 0 to 3
                // accepts only that id.
                command = new Command(bytes, (byte) 90, 2560);
                mQueue.offer(command);
                mPending.put(tag, command);
                break;
            case 1:
                final byte[] data2 = ByteUtils.shortToBytes(value);
                final byte[] dat3 = ByteUtils.shortToBytes((short) 0x0064);
                byte[] bytes2 = new byte[4];

                bytes2[0] = data2[0];
                bytes2[1] = data2[1];
                bytes2[2] = dat3[0];
                bytes2[3] = dat3[1];

                // The packet returned by toPacket, not the bare Command, is what goes into the
                // queue and into mPending.
                CommandPacket request = toPacket(new Command(bytes2, (byte) 90, 2560));
                mQueue.offer(request);
                mPending.put(tag, request);
                break;
            case 2:
                final byte[] data3 = ByteUtils.shortToBytes(value);
                final byte[] dat4 = ByteUtils.shortToBytes((short) 0x0064);
                byte[] bytes3 = new byte[4];

                bytes3[0] = data3[0];
                bytes3[1] = data3[1];
                bytes3[2] = dat4[0];
                bytes3[3] = dat4[1];

                command = new Command(bytes3, (byte) 90, 2560);
                mQueue.offer(command);
                mPending.put(tag, command);
                break;
            case 3:
                final byte[] data4 = ByteUtils.shortToBytes(value);
                final byte[] dat5 = ByteUtils.shortToBytes((short) 0x0064);
                byte[] bytes4 = new byte[4];

                bytes4[0] = data4[0];
                bytes4[1] = data4[1];
                bytes4[2] = dat5[0];
                bytes4[3] = dat5[1];

                // Reuses the request variable declared under case 1. It is assigned afresh here
                // because this case can be reached without case 1 running.
                request = toPacket(new Command(bytes4, (byte) 90, 2560));
                mQueue.offer(request);
                mPending.put(tag, request);
                break;
            // The payload is only the two bytes of value. Mode 4 sends it on expectedId and mode 5
            // on relayExpectedId.
            case 4:
                final byte[] data5 = ByteUtils.shortToBytes(value);
                command = new Command(data5, (byte) 90, expectedId);
                mQueue.offer(command);
                mPending.put(tag, command);
                break;
            case 5:
                final byte[] data6 = ByteUtils.shortToBytes(value);
                request = toPacket(new Command(data6, (byte) 90, relayExpectedId));
                mQueue.offer(request);
                mPending.put(tag, request);
                break;
            default:
                final byte[] data7 = ByteUtils.shortToBytes(value);
                // The command is created with no data and gets its payload afterwards through
                // setPayload: the two bytes of value, on id 2563.
                command = new Command(null, (byte) 90, 2563);
                command.setPayload(data7);
                mQueue.offer(command);
                mPending.put(tag, command);
                break;
        }
    }

    /**
     * The mode must match the one prepareRequest used, because the entry under tag is the object
     * stored there. A response that fails its mode's checks leaves the command state and
     * statusCode unchanged.
     */
    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        switch (mode) {
            case 0:
                logger.d(tag, LogHelper.buildPacketText(new StringBuilder("GetDefaultDeviceName "), isRelay? "Relay":"", " resp packet: ", response, ""));

                // Needs id 2560 and at least 8 bytes, so that the length field at bytes 6 and 7
                // exists. Otherwise no listener is notified.
                if (id == 2560 && response.length >= 8) {
                    final Command command = (Command) mPending.get(tag);
                    int respLen = ByteUtils.bytesToShort(response[7], response[6]);

                    logger.d(tag, LogHelper.compose(new StringBuilder("GetDefaultDeviceName "), isRelay? "Relay":"", " resp length: ", respLen));

                    String default_name = "";
                    // A length of zero or below leaves the name empty, and the empty name is still
                    // reported.
                    if(respLen > 0) {
                        // Name bytes start at offset 8 and are clamped to what the reply holds.
                        // For example, a length of 10 in a 14-byte reply copies only bytes 8 to
                        // 13, which is six bytes.
                        byte[] nameBytes = Arrays.copyOfRange(response, 8, Math.min(8 + respLen, response.length));
                        default_name = ByteUtils.bytesToText(nameBytes);
                    }

                    // The role is PARTNER for relayed requests and AGENT otherwise.
                    byte role = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    // Modes 0 and 1 pass true as the second argument, while modes 2 and 3 pass
                    // false.
                    listenerManager.notifyDeviceName(role, true, default_name);

                    command.state = SendState.Success;
                    // Modes 0 to 3 never set isRespSuccess; only the command state and statusCode
                    // record success.
                    statusCode = 0;
                }
                break;
            case 1:
                logger.d(tag, LogHelper.buildPacketText(new StringBuilder("GetDefaultDeviceName "), isRelay? "Relay":"", " resp packet: ", response, ""));

                // Mode 1 parses exactly as mode 0 does; only the way prepareRequest queued the
                // request differs.
                if (id == 2560 && response.length >= 8) {
                    final Command command = (Command) mPending.get(tag);
                    int respLen = ByteUtils.bytesToShort(response[7], response[6]);

                    logger.d(tag, LogHelper.compose(new StringBuilder("GetDefaultDeviceName "), isRelay? "Relay":"", " resp length: ", respLen));

                    String default_name = "";
                    if(respLen > 0) {
                        byte[] nameBytes = Arrays.copyOfRange(response, 8, Math.min(8 + respLen, response.length));
                        default_name = ByteUtils.bytesToText(nameBytes);
                    }

                    byte role = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    listenerManager.notifyDeviceName(role, true, default_name);

                    command.state = SendState.Success;
                    statusCode = 0;
                }
                break;
            case 2:
                logger.d(tag, LogHelper.buildPacketText(new StringBuilder("GetUserDeviceName "), isRelay? "Relay":"", " resp packet: ", response, ""));

                // Modes 2 and 3 decode the name as UTF-8 and fall back to ByteUtils.bytesToText if
                // that throws.
                if (id == 2560 && response.length >= 8) {

                    int respLen = ByteUtils.bytesToShort(response[7], response[6]);

                    logger.d(tag, LogHelper.compose(new StringBuilder("GetUserDeviceName "), isRelay? "Relay":"", " resp length: ", respLen));

                    final Command command = (Command) mPending.get(tag);
                    String default_name = "";
                    if(respLen > 0) {
                        byte[] nameBytes = Arrays.copyOfRange(response, 8, Math.min(8 + respLen, response.length));
                        try {
                            default_name = new String(nameBytes, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            logger.e(e);
                            default_name = ByteUtils.bytesToText(nameBytes);
                        }
                    }

                    byte role = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    listenerManager.notifyDeviceName(role, false, default_name);
                    command.state = SendState.Success;
                    statusCode = 0;
                }
                break;
            case 3:
                logger.d(tag, LogHelper.buildPacketText(new StringBuilder("GetUserDeviceName "), isRelay? "Relay":"", " resp packet: ", response, ""));

                // Mode 3 repeats mode 2's parsing for the packet-wrapped request.
                if (id == 2560 && response.length >= 8) {

                    int respLen = ByteUtils.bytesToShort(response[7], response[6]);

                    logger.d(tag, LogHelper.compose(new StringBuilder("GetUserDeviceName "), isRelay? "Relay":"", " resp length: ", respLen));

                    final Command command = (Command) mPending.get(tag);
                    String default_name = "";
                    if(respLen > 0) {
                        byte[] nameBytes = Arrays.copyOfRange(response, 8, Math.min(8 + respLen, response.length));
                        try {
                            default_name = new String(nameBytes, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            logger.e(e);
                            default_name = ByteUtils.bytesToText(nameBytes);
                        }
                    }

                    byte role = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    listenerManager.notifyDeviceName(role, false, default_name);
                    command.state = SendState.Success;
                    statusCode = 0;
                }
                break;
            case 4:
                // Mode 4 reads no reply bytes. It forwards the raw status to notifyConnectState
                // before judging it, so listeners hear failures too.
                logger.d(tag, LogHelper.compose(new StringBuilder("MmiStageReloadNv "), isRelay? "Relay":"", " resp status: ", status));
                final Command ota = (Command) mPending.get(tag);
                byte role_notify = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
                listenerManager.notifyConnectState(role_notify,  status);
                // Only status 0 completes the request and sets isRespSuccess. Any other status marks the
                // command NotSend.
                if(status == 0) {
                    ota.state = SendState.Success;
                    isRespSuccess = true;
                    statusCode = 0;
                } else {
                    ota.state = SendState.NotSend;
                }
                break;
            case 5:
                // Mode 5 handles its reply exactly as mode 4 does.
                logger.d(tag, LogHelper.compose(new StringBuilder("MmiStageReloadNv "), isRelay? "Relay":"", " resp status: ", status));
                final Command ota2 = (Command) mPending.get(tag);
                byte role_notify2 = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
                listenerManager.notifyConnectState(role_notify2,  status);
                if(status == 0) {
                    ota2.state = SendState.Success;
                    isRespSuccess = true;
                    statusCode = 0;
                } else {
                    ota2.state = SendState.NotSend;
                }
                break;
            default:
                // Any other mode only records the status, and isRespSuccess is left as it was.
                logger.d(tag, LogHelper.buildStatusText(status, "RACE_NVKEY_RECLAIM resp status: "));
                final Command command2 = (Command) mPending.get(tag);
                if(status == 0) {
                    command2.state = SendState.Success;
                    statusCode = 0;
                } else {
                    command2.state = SendState.NotSend;
                }
                break;
        }
    }
}
