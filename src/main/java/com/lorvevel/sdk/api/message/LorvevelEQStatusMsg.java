package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.LinkedList;

/**
 * The EQ settings of the device. Callers set RUNNING_PEQ_STATUS for the running setting.
 */
public class LorvevelEQStatusMsg extends LorvevelBaseMsg {
    public LorvevelEQStatusMsg(LinkedList<LorvevelEQSettings> content) {
        setMessageId(LorvevelMessageID.PEQ_INFO);
        setMsgContent(content);
    }
}
