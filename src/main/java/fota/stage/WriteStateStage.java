/*
 * Writes a 16-bit state value to the device with one command and accepts one successful response
 * to it. Mode 0 sends the value as two little-endian bytes under command id 7174. Every other mode
 * sends those two bytes twice under id 7187 and requires raceId 93 on the response. begin must run
 * before onResponse, because onResponse reads the command that begin stored under stageName.
 */
package fota.stage;

import app.fota.FotaDevice;

import logging.LogHelper;

import stage.BaseFotaStage;

import config.FotaConfig;
import command.FotaCommand;

public final class WriteStateStage extends BaseFotaStage {
    public final int mode;
    public final int stateValue;

    public WriteStateStage(FotaDevice device, int stateValue, int mode) {
        super(device);
        this.mode = mode;
        this.stateValue = stateValue;
        // Mode 1 sets raceType 93. Every other mode, 0 included, gets commandId 7174 and the plain
        // stage name.
        switch (mode){
            case 1:{
                raceType = 93;
                stageName = "FotaStageTwsWriteState";
                break;
            }
            default:
                commandId = 7174;
                stageName = "FotaStage_WriteState";
                break;
        }
    }

    @Override
    public final void begin() {
        byte lsb ;
        byte msb ;
        switch (mode){
            case 0:{
                // Only the low 16 bits of stateValue are sent, low byte first. Example: 0x0312
                // gives {0x12, 0x03}.
                lsb = (byte) (stateValue & 0xFF);
                msb = (byte) ((stateValue >> 8) & 0xFF);
                byte[] data = new byte[]{lsb, msb};
                FotaCommand command = new FotaCommand(data, (byte) 90, 7174);
                queue.offer(command);
                commands.put(stageName, command);
                break;
            }
            default:{
                lsb = (byte) (stateValue & 0xFF);
                msb = (byte) ((stateValue >> 8) & 0xFF);
                // The same pair is repeated, so 0x0312 gives {0x12, 0x03, 0x12, 0x03}. commandId
                // is replaced here and reads 7187 from begin on.
                byte[] data = new byte[]{lsb, msb, lsb, msb};
                commandId = 7187;
                FotaCommand command = new FotaCommand(data, (byte) 90, commandId);
                queue.offer(command);
                commands.put(stageName, command);
                break;
            }
        }

    }

    @Override
    public final boolean onResponse(byte[] data, byte status, int raceId) {
        switch (mode){
            case 0: {
                // Mode 0 never checks raceId. A non-zero status, or a second response to the same
                // command, is refused.
                if (status != 0) return false;

                FotaConfig config = commands.get(stageName);
                if (config.isResponded()) {
                    return false;
                }

                config.setResponded();
                return true;
            }
            default: {
                if (raceId != 93) {
                    logger.d(stageName, LogHelper.appendValue(raceId, "state = raceType: "));
                    return false;
                }
                if (status != 0) return false;

                FotaConfig config = commands.get(stageName);
                if (config.isResponded()) {
                    return false;
                }

                config.setResponded();
                return true;
            }
        }
    }
}
