package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Receives the results of the control requests. A set request reports through onChanged, a get
 * request through onRead; notifications pushed by the device arrive through onChanged of the
 * global listeners, with LorvevelBaseMsg.isPush() true.
 */
public interface LorvevelDeviceListener {
    void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg);

    void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg);
}
