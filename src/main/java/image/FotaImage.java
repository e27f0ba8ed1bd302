package image;

import app.mode.PowerMode;

/**
 * Settings and partition of one side's image: target 1 is the agent's, 0 the partner's. role is
 * the FOTA level (1 or 2), powerMode and delayMs the transfer mode; address and length are the
 * device's partition for the image, version its id.
 */
public final class FotaImage {
    public final int target;
    public int role;
    public PowerMode powerMode = PowerMode.Active;
    public int delayMs;
    public int address;
    public int length;
    public int version;

    public FotaImage(int target) {
        this.target = target;
    }
}
