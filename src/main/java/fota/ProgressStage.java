package fota;

import app.fota.FotaDevice;
import fota.stage.CompareStage;

/**
 * TWS form of the sector compare: for agent (role 0) and partner (role 1) asks the SHA-256 of every
 * written sector not matched yet (0x0431); a matching sector is not programmed again. When the
 * device is connected the two sector maps are swapped, as in TwsEraseStatusStage.
 */
public final class ProgressStage extends CompareStage {

    public ProgressStage(FotaDevice device) {
        super(device);
        stageName = "25_TwsCompareSectors";
    }

    @Override
    public final void begin() {
        logger.d("", "fota_step = TWS Compare Sectors");
        sectorByKey.clear();
        int toProgram = queueRole((byte) 0, device.isConnected() ? partnerPartitions : agentPartitions);
        toProgram += queueRole((byte) 1, device.isConnected() ? agentPartitions : partnerPartitions);
        firstPartTotal = commands.size();
        secondPartTotal = toProgram;
    }
}
