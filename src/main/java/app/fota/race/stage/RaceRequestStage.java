package app.fota.race.stage;

import app.fota.race.RaceFotaManager;
import app.fota.race.RaceState;
import app.protocol.Command;
import constants.ErrorCode;

/**
 * One request of the 155x update to one earbud: the state write (0x1C06), the integrity check
 * (0x1C01), the commit (0x1C02) or the stop (0x1C03). The commit also takes 0xD0 and 0xD1 (the
 * device holds it back, RaceState.pending) and fails with BATTERY_LOW on 0x15.
 */
public final class RaceRequestStage extends RaceCommandStage {
    public final int raceId;
    public final byte[] payload;

    public RaceRequestStage(RaceFotaManager manager, byte role, int raceId, byte[] payload, int raceType) {
        super(manager, role, raceId, raceType);
        this.raceId = raceId;
        this.payload = payload;
        this.tag = "RaceRequestStage_" + String.format("%04X", raceId);
    }

    @Override
    public final void prepare() {
        offer(tag, new Command(payload, (byte) 0x5A, raceId));
    }

    @Override
    public final boolean handle(byte[] payload, byte status) {
        if (raceId == 7170) {
            if (status == (byte) 0xD0 || status == (byte) 0xD1) {
                RaceState.pending = true;
                return complete(tag, (byte) 0);
            }
            if (status == 0x15) {
                error = ErrorCode.BATTERY_LOW;
            }
        }
        return complete(tag, status);
    }
}
