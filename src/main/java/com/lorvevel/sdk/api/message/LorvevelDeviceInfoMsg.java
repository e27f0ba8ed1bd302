package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.LinkedList;

/**
 * The device info: the agent first, then the partner if there is one.
 */
public class LorvevelDeviceInfoMsg extends LorvevelBaseMsg {
    public LorvevelDeviceInfoMsg(LinkedList<LorvevelDevice> content) {
        setMessageId(LorvevelMessageID.DEVICE_INFO);
        setMsgContent(content);
    }
}
