package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * The message given to LorvevelDeviceListener: the message ID tells what the content is.
 */
public class LorvevelBaseMsg {
    private LorvevelMessageID mMsgID;
    private Object mMsgContent;
    /**
     * True when the device pushed the message without a request.
     */
    private boolean mIsPush;

    public LorvevelBaseMsg() {
    }

    public final void setMessageId(LorvevelMessageID msgID) {
        this.mMsgID = msgID;
    }

    public final LorvevelMessageID getMsgID() {
        return this.mMsgID;
    }

    public final void setMsgContent(Object msgContent) {
        this.mMsgContent = msgContent;
    }

    public final Object getMsgContent() {
        return this.mMsgContent;
    }

    public final void setPush(boolean isPush) {
        this.mIsPush = isPush;
    }

    public final boolean isPush() {
        return this.mIsPush;
    }
}
