/*
 * Builds one request that asks a device for two name fields and parses the reply. buildCommands
 * puts a four-byte payload (peerIndex, then 1000, each as two bytes from ByteUtils.shortToBytes)
 * into cmdQueue and stores the same object in cmdByName under logTag. handleResp later fetches
 * that object by the same key to mark it Success or NotSend. Stage 0 queues a bare Command and
 * sets the ids onRxPacket filters on, while any other stageId queues it wrapped for the
 * connector's current target. A reply passes only when the length read from bytes 2 and 3 is 44,
 * and its two 20-byte name fields then go to keyMapManager together with role.
 */
package app.mmi.stage;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;

import packet.CommandPacket;

import role.FotaRole;

import util.ByteUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DeviceNameStage extends MmiStage {

    public final int stageId;
    /**
     * Read only in buildCommands, so it has to be assigned before initQueue runs; left unassigned
     * it is sent as 0.
     */
    public int peerIndex;
    /**
     * Passed unchanged to notifyDeviceName and stays null unless assigned.
     */
    public FotaRole role;

    public DeviceNameStage(
            LorvevelMmiConnector mgr, int stage) {
        super(mgr);
        this.stageId = stage;
    }

    @Override
    public final void buildCommands() {
        Map cmds    = cmdByName;
        ConcurrentLinkedQueue queue = cmdQueue;

        // Only stage 0 changes expectedCmdId and expectedSubId, which onRxPacket compares against
        // before handleResp is ever reached; the default branch keeps whatever values the stage
        // already holds.
        switch (this.stageId) {

            case 0: {
                byte[] val1 =
                        ByteUtils.shortToBytes(
                                (short) peerIndex);
                expectedCmdId = 0xA00;
                expectedSubId = 91;
                Command cmd = new Command(0xA00);
                byte[] val2 =
                        ByteUtils.shortToBytes((short) 1000);
                cmd.setPayload(new byte[]{
                        val1[0], val1[1],
                        val2[0], val2[1] });
                queue.offer(cmd);
                cmds.put(logTag, cmd);
                return;
            }

            default: {
                byte[] val1 =
                        ByteUtils.shortToBytes(
                                (short) peerIndex);
                byte[] val2 =
                        ByteUtils.shortToBytes((short) 1000);
                byte[] payload = new byte[]{
                        val1[0], val1[1],
                        val2[0], val2[1] };
                CommandPacket localCmd =
                        wrapCommand(new Command(
                                payload,
                                (byte) 90,
                                0xA00));
                queue.offer(localCmd);
                cmds.put(logTag, localCmd);
                return;
            }
        }
    }

    @Override
    public final void handleResp(
            int command, byte[] responsePacket,
            byte status, int fieldD) {

        // default sits directly above case 0 with no break, so every stageId except 1 runs the
        // case 0 body, and case 1 repeats the same steps.
        switch (this.stageId) {

            default:
            case 0: {
                short respLen =
                        ByteUtils.bytesToShort(
                                responsePacket[0x03],
                                responsePacket[0x02]);
                LogHelper.logValue("resp length: ",
                        respLen, logger, logTag);
                Command cmd = (Command) cmdByName.get(logTag);

                // Any length other than 44 fails; setting statusCode to -1 matters because
                // onRxPacket sets respSuccess from statusCode after this method returns.
                if (respLen != 44) {
                    cmd.state  = SendState.NotSend;
                    respSuccess = false;
                    statusCode  = -1;
                    return;
                }

                // With a length of 44 this test holds, so the names come from fixed slices: bytes
                // 8 to 27 give nameA and bytes 28 to 47 give nameB, 20 bytes each.
                if (respLen > 40) {
                    byte[] nameA = Arrays.copyOfRange(
                            responsePacket, 8, 28);
                    byte[] nameB = Arrays.copyOfRange(
                            responsePacket, 28, 48);
                    String strA = ByteUtils.bytesToString(nameA);
                    String strB = ByteUtils.bytesToString(nameB);
                    respSuccess = true;
                    statusCode  = 0;
                    cmd.state   = SendState.Success;
                    keyMapManager.notifyDeviceName(
                            role, strA, strB);
                } else {
                    cmd.state = SendState.NotSend;
                }
                return;
            }

            case 1: {
                short respLen =
                        ByteUtils.bytesToShort(
                                responsePacket[0x03],
                                responsePacket[0x02]);
                LogHelper.logValue("resp length: ",
                        respLen, logger, logTag);
                Command cmd = (Command) cmdByName.get(logTag);

                if (respLen != 44) {
                    cmd.state  = SendState.NotSend;
                    respSuccess = false;
                    statusCode  = -1;
                    return;
                }

                if (respLen > 40) {
                    byte[] nameA = Arrays.copyOfRange(
                            responsePacket, 8, 28);
                    byte[] nameB = Arrays.copyOfRange(
                            responsePacket, 28, 48);
                    String strA = ByteUtils.bytesToString(nameA);
                    String strB = ByteUtils.bytesToString(nameB);
                    respSuccess = true;
                    statusCode  = 0;
                    cmd.state   = SendState.Success;
                    keyMapManager.notifyDeviceName(
                            role, strA, strB);
                } else {
                    cmd.state = SendState.NotSend;
                }
                return;
            }
        }
    }
}
