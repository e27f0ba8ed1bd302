package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.LinkedList;

/**
 * The ANC settings of the device, one entry per setting.
 */
public class LorvevelAncStatusMsg extends LorvevelBaseMsg {
    public LorvevelAncStatusMsg(LinkedList<LorvevelAncSettings> content) {
        setMessageId(LorvevelMessageID.ANC_STATUS);
        setMsgContent(content);
    }
}
