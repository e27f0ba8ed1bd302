/*
 * Carries one queued command; its type's ordinal picks the handling control in DeviceFlowManager,
 * and only params can change after construction.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

// The model given to Flow.
public final class FlowRequest {
    // Cmd type.
    public final DeviceCommand type;
    public final LorvevelMessageID messageId;
    // Listener.
    public final LorvevelDeviceListener listener;
    // Cmd params.
    public HashMap params;

    /**
     * params stays null with this constructor.
     */
    public FlowRequest(DeviceCommand type, LorvevelMessageID messageId, LorvevelDeviceListener listener) {
        this.type = type;
        this.messageId = messageId;
        this.listener = listener;
    }
    /**
     * Keeps the caller's map itself, so later changes to it show through to the control.
     */
    public FlowRequest(DeviceCommand type, LorvevelMessageID messageId, HashMap params, LorvevelDeviceListener listener) {
        this.type = type;
        this.messageId = messageId;
        this.listener = listener;
        this.params = params;
    }
}
