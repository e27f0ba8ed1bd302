package app.lorvevel.control;

/**
 * Token types in the header of a bin file (from offset 256: type, length (2, LE), data). The name
 * tokens carry the IC and firmware names searchBinFile matches.
 */
public enum BinTokenType {
    PackageInfo((byte) 0x01),
    VersionInfo((byte) 0x02),
    MoverInfo((byte) 0x10),
    MoverSHA((byte) 0x11),
    IC_name((byte) 0x20),
    FW_name((byte) 0x21);

    private final byte value;

    BinTokenType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
