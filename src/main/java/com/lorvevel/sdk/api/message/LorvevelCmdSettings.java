package com.lorvevel.sdk.api.message;

/**
 * The model class to contain a custom command: the raw command and the type of the response that
 * answers it.
 */
public class LorvevelCmdSettings {
    private byte[] mCommand;
    private byte mRespType;

    public LorvevelCmdSettings() {
    }

    public final byte[] getCommand() {
        return this.mCommand;
    }

    public final void setCommand(byte[] command) {
        this.mCommand = command;
    }

    public final byte getRespType() {
        return this.mRespType;
    }

    public final void setRespType(byte respType) {
        this.mRespType = respType;
    }
}
