package usertrigger;

/**
 * One device reply as the ANC user trigger states read it: code is the command id, subCode the
 * frame type (0x5B response, 0x5D notification), errorCode the status byte, partner whether it was
 * relayed from the partner earbud. payload is the whole frame (the inner frame of a relay), data
 * the bytes after the status byte.
 */
public final class ResponseMessage {
    public final int code;
    public final int subCode;
    public final byte errorCode;
    public final boolean partner;
    public final byte[] payload;
    public final byte[] data;

    public ResponseMessage(int code, int subCode, byte errorCode, boolean partner, byte[] payload, byte[] data) {
        this.code = code;
        this.subCode = subCode;
        this.errorCode = errorCode;
        this.partner = partner;
        this.payload = payload;
        this.data = data;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    /**
     * The bytes after the status, the same array as data.
     */
    public byte[] getPayload() {
        return data;
    }

    public boolean isPartner() {
        return partner;
    }
}
