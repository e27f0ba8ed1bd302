package app.ble.flags;

import gesture.GestureEntry;

/**
 * mask packs the positions listed for a given length as bits of one int.
 */
public final class AdvertisingFlags {
    public byte type;
    public short length;
    public int mask;

    public static java.util.ArrayList<GestureEntry> flagsAll = new java.util.ArrayList<>();
    public static java.util.ArrayList<GestureEntry> flagsExtra = new java.util.ArrayList<>();
    public static byte defaultFlags = 24;

    // Sets one bit in mask per listed position; length 0 sets every bit.
    public AdvertisingFlags(byte b, short s) {
        type = b;
        length = s;
        int flags = 0;
        byte[] ids;
        switch (s) {
            case 0: {
                flags = -1;
                mask = flags;
                return;
            }
            default: {
                ids = null;
                break;
            }
            case 24: {
                ids = new byte[]{flagQ, flagR, flagS, flagT, flagU, flagV, flagW, flagX, flagY, flagZ, flagB2, flagC2, flagD2, flagF2, flagA2};
                break;
            }
            case 32: case 33: case 34: case 271: case 272: case 288: {
                ids = new byte[]{flagS, flagB2, flagF2, flagA2};
                break;
            }
            case 10: case 11: {
                ids = new byte[]{flagS, flagT, flagU, flagV, flagX, flagY, flagZ, flagB2, flagC2, flagF2, flagA2};
                break;
            }
            case 257: {
                ids = new byte[]{flagS, flagB2, flagQ, flagR, flagV, flagW, flagT, flagU, flagX, flagY, flagZ, flagF2, flagA2};
                break;
            }
            case 256: case 258: case 259: case 260: case 261: case 262: case 282: case 283: case 289: {
                ids = new byte[]{flagS, flagB2, flagQ, flagR, flagF2, flagA2};
                break;
            }
            case 83: {
                // A listed 0 sets bit 0. Positions are OR-ed, so duplicates or a different order
                // give the same mask.
                ids = new byte[]{0, flagQ, flagR, flagS};
                break;
            }
            case 85: case 90: case 91: case 275: {
                ids = new byte[]{flagB2, flagF2, flagA2};
                break;
            }
            case 291: case 305: {
                ids = new byte[]{flagR, flagQ, flagS, flagB2};
                break;
            }
            case 144: case 145: case 146: {
                ids = new byte[]{0, flagQ, flagR, flagS, flagV, flagZ, flagB2, flagC2, flagT, flagU, flagW, flagX, flagY, flagF2, flagA2};
                break;
            }
            case 277: case 304: {
                ids = new byte[]{flagS, flagB2};
                break;
            }
            case 278: case 292: {
                ids = new byte[]{flagE2};
                break;
            }
        }
        // Java masks an int shift to 5 bits, so every position must stay below 32. The largest
        // here is 28.
        for (int i = 0; i < ids.length; i++) {
            flags |= 1 << ids[i];
        }
        // Example: length 277 lists positions 3 and 24. That gives (1<<3)|(1<<24) = 8 + 16777216 =
        // 16777224.
        mask = flags;
    }

    public AdvertisingFlags() {
    }

    public static final byte flagG = 1;
    public static final byte flagH = 2;
    public static final byte flagI = 3;
    public static final byte flagJ = 4;
    public static final byte flagK = 5;
    public static final byte flagL = 6;
    public static final byte flagM = 9;
    public static final byte flagN = 11;
    public static final byte flagO = 14;
    public static final byte flagP = 15;
    public static final byte flagQ = 1;
    public static final byte flagR = 2;
    public static final byte flagS = 3;
    public static final byte flagT = 4;
    public static final byte flagU = 5;
    public static final byte flagV = 6;
    public static final byte flagW = 7;
    public static final byte flagX = 8;
    public static final byte flagY = 9;
    public static final byte flagZ = 10;
    public static final byte flagA2 = 16;
    public static final byte flagB2 = 24;
    public static final byte flagC2 = 25;
    public static final byte flagD2 = 26;
    public static final byte flagE2 = 27;
    public static final byte flagF2 = 28;
}
