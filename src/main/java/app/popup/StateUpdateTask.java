/*
 * Runs one deferred state update, chosen by kind, against loosely typed owner, event, status and
 * payload objects. Kind 0 closes a cascading menu entry and then acts on an item that has a sub
 * menu. Every other kind reads event as a FlowRequest and routes the result to its owner's
 * notifyRead or notifyChanged, logs the request type, and passes the same status and message on to
 * the request's own listener. The request type decides between read and change by its ordinal,
 * except in kind 5, which matches named constants.
 */
package app.popup;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import app.lorvevel.control.AB155xDeviceControl;
import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.Ab1568DeviceControl;
import app.lorvevel.control.CommonControl;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FlowRequest;
import app.lorvevel.control.PeqControlImpl;
import app.menu.CascadeItemListener;

public final class StateUpdateTask implements Runnable {

    /**
     * Selects the branch in run, and with it the types the other four fields are cast to: 0 menu,
     * 1 to 4 AB155xDeviceControl, Ab1562DeviceControl, Ab1568DeviceControl and DeviceControlImpl,
     * 5 CommonControl, and any other value PeqControlImpl.
     */
    public final int kind;
    /**
     * In kind 0 a CascadeItemListener; otherwise the control whose notify methods and logger are
     * used.
     */
    public final Object owner;
    /**
     * In kind 0 a MenuEntry, possibly null; in all other kinds a FlowRequest carrying the type and
     * the listener.
     */
    public final Object event;
    /**
     * In kind 0 a GattConnection item; otherwise the status code passed to both the notify method
     * and the listener.
     */
    public final Object status;
    /**
     * In kind 0 a ProfileResult; otherwise the message passed on together with the status.
     */
    public final Object payload;

    /**
     * Stores the references without checks; a mismatch between kind and argument types only
     * surfaces as a cast failure when run executes.
     */
    public StateUpdateTask(Object owner, Object event, Object status, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.event = event;
        this.status = status;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // With no entry, the close step is skipped and only the item check runs.
                MenuEntry request = (MenuEntry) this.event;
                if (request != null) {
                    // suppressClose is raised only around the close call and lowered right after
                    // it, on the popup held by the item listener.
                    CascadeItemListener itemListener = (CascadeItemListener) owner;
                    ((DeviceCallback) itemListener.popup).suppressClose = true;
                    request.presenter.close(false);
                    ((DeviceCallback) itemListener.popup).suppressClose = false;
                }
                GattConnection item = (GattConnection) status;
                // The action runs only for an enabled item that has a sub menu; otherwise the task
                // ends without effect.
                if (item.isEnabled() && item.hasSubMenu()) {
                    ((ProfileResult) payload).performItemAction(item, null, 4);
                    return;
                }
                return;

            case 1:
                // The event cast sits outside the try, so a wrong event type propagates out of run
                // instead of being logged.
                FlowRequest request2 = (FlowRequest) event;
                try {
                    // Routing by ordinal ties these groups to the declaration order of the request
                    // type enum, so inserting or reordering constants moves requests between read,
                    // change and ignored without any compile error.
                    switch (request2.type.ordinal()) {
                        // Read group: for example, a type with ordinal 117 reaches notifyRead, is
                        // logged as updateOnRead, and then goes to onRead.
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        case 20:
                        case 21:
                        case 23:
                        case 24:
                        case 25:
                        case 29:
                        case 31:
                        case 33:
                        case 34:
                        case 35:
                        case 38:
                        case 44:
                        case 52:
                        case 53:
                        case 50:
                        case 55:
                        case 56:
                        case 58:
                        case 59:
                        case 62:
                        case 64:
                        case 61:
                        case 66:
                        case 117:
                            ((AB155xDeviceControl) owner).notifyRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((AB155xDeviceControl) owner).logger.d(((AB155xDeviceControl) owner).tag, "state = updateOnRead: " + request2.type);
                            // The owner is notified and the log is written even when the request
                            // has no listener.
                            LorvevelDeviceListener lorvevelDeviceListener = request2.listener;
                            if (lorvevelDeviceListener != null) {
                                lorvevelDeviceListener.onRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        // Change group, handled like the read group but through notifyChanged and
                        // onChanged.
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 19:
                        case 22:
                        case 30:
                        case 32:
                        case 36:
                        case 39:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 54:
                        case 51:
                        case 57:
                        case 60:
                        case 63:
                        case 65:
                        case 110:
                        case 111:
                        case 112:
                        case 113:
                        case 114:
                        case 116:
                            ((AB155xDeviceControl) owner).notifyChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((AB155xDeviceControl) owner).logger.d(((AB155xDeviceControl) owner).tag, "state = updateOnChanged: " + request2.type);
                            LorvevelDeviceListener lorvevelDeviceListener2 = request2.listener;
                            if (lorvevelDeviceListener2 != null) {
                                lorvevelDeviceListener2.onChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        // Ordinals in neither group, such as 0 to 4, are ignored without logging.
                        default:
                            return;
                    }
                } catch (Exception e) {
                    ((AB155xDeviceControl) owner).logger.e(e);
                    // Errors from the notify, log or listener calls go to the owner's logger, and
                    // the task then ends.
                    return;
                }

            // Kind 2 uses a smaller set of ordinals, including 40 to 43, which kind 1 ignores.
            case 2:
                FlowRequest request3 = (FlowRequest) event;
                try {
                    switch (request3.type.ordinal()) {
                        case 5:
                        case 7:
                        case 9:
                        case 13:
                        case 15:
                        case 17:
                        case 20:
                        case 21:
                        case 23:
                        case 25:
                        case 29:
                        case 35:
                        case 40:
                        case 42:
                        case 33:
                        case 52:
                        case 53:
                            ((Ab1562DeviceControl) owner).notifyRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            // Unlike the other kinds, the debug log is written only when a
                            // listener exists; notifyRead runs either way.
                            if (request3.listener != null) {
                                ((Ab1562DeviceControl) owner).logger.d(((Ab1562DeviceControl) owner).logTag, "state = updateOnRead: " + request3.type);
                                request3.listener.onRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        case 6:
                        case 8:
                        case 10:
                        case 14:
                        case 16:
                        case 18:
                        case 30:
                        case 19:
                        case 22:
                        case 36:
                        case 41:
                        case 43:
                        case 54:
                            ((Ab1562DeviceControl) owner).notifyChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            if (request3.listener != null) {
                                ((Ab1562DeviceControl) owner).logger.d(((Ab1562DeviceControl) owner).logTag, "state = updateOnChanged: " + request3.type);
                                request3.listener.onChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } catch (Exception e2) {
                    ((Ab1562DeviceControl) owner).logger.e(e2);
                    return;
                }

            // Kind 3 extends kind 1's read set with 125, 127, 129, 130, 132 to 134 and 136.
            case 3:
                FlowRequest request4 = (FlowRequest) event;
                try {
                    switch (request4.type.ordinal()) {
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        case 20:
                        case 21:
                        case 23:
                        case 24:
                        case 25:
                        case 29:
                        case 31:
                        case 33:
                        case 34:
                        case 35:
                        case 38:
                        case 44:
                        case 52:
                        case 53:
                        case 50:
                        case 55:
                        case 56:
                        case 58:
                        case 59:
                        case 62:
                        case 64:
                        case 61:
                        case 66:
                        case 117:
                        case 125:
                        case 127:
                        case 129:
                        case 130:
                        case 132:
                        case 133:
                        case 134:
                        case 136:
                            ((Ab1568DeviceControl) owner).notifyRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((Ab1568DeviceControl) owner).logger.d(((Ab1568DeviceControl) owner).TAG, "state = updateOnRead: " + request4.type);
                            LorvevelDeviceListener lorvevelDeviceListener3 = request4.listener;
                            if (lorvevelDeviceListener3 != null) {
                                lorvevelDeviceListener3.onRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        // Kind 1's change set without 116, plus 124, 126, 128, 131 and 135;
                        // ordinal 116 is therefore ignored here, while kind 1 reports it as a
                        // change.
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 19:
                        case 22:
                        case 30:
                        case 32:
                        case 36:
                        case 39:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 54:
                        case 51:
                        case 57:
                        case 60:
                        case 63:
                        case 65:
                        case 110:
                        case 111:
                        case 112:
                        case 113:
                        case 114:
                        case 124:
                        case 126:
                        case 128:
                        case 131:
                        case 135:
                            ((Ab1568DeviceControl) owner).notifyChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((Ab1568DeviceControl) owner).logger.d(((Ab1568DeviceControl) owner).TAG, "state = updateOnChanged: " + request4.type);
                            LorvevelDeviceListener lorvevelDeviceListener4 = request4.listener;
                            if (lorvevelDeviceListener4 != null) {
                                lorvevelDeviceListener4.onChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } catch (Exception e3) {
                    ((Ab1568DeviceControl) owner).logger.e(e3);
                    return;
                }

            // Kind 4 takes kind 3's read set plus 115, 139 to 141, 143, 145, 146, 148 and 150.
            case 4:
                FlowRequest request5 = (FlowRequest) event;
                try {
                    switch (request5.type.ordinal()) {
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        case 20:
                        case 21:
                        case 23:
                        case 24:
                        case 25:
                        case 29:
                        case 31:
                        case 33:
                        case 34:
                        case 35:
                        case 38:
                        case 44:
                        case 52:
                        case 53:
                        case 50:
                        case 55:
                        case 56:
                        case 58:
                        case 59:
                        case 62:
                        case 64:
                        case 61:
                        case 66:
                        case 117:
                        case 115:
                        case 125:
                        case 127:
                        case 129:
                        case 130:
                        case 132:
                        case 133:
                        case 134:
                        case 136:
                        case 140:
                        case 141:
                        case 143:
                        case 139:
                        case 145:
                        case 146:
                        case 148:
                        case 150:
                            ((DeviceControlImpl) owner).notifyRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((DeviceControlImpl) owner).logger2.d(((DeviceControlImpl) owner).logTag, "state = updateOnRead: " + request5.type);
                            LorvevelDeviceListener lorvevelDeviceListener5 = request5.listener;
                            if (lorvevelDeviceListener5 != null) {
                                lorvevelDeviceListener5.onRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        // Kind 1's full change set including 116, plus 124, 126, 128, 131, 135,
                        // 137, 138, 142, 144, 147 and 149; this kind logs through logger2.
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 19:
                        case 22:
                        case 30:
                        case 32:
                        case 36:
                        case 39:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 54:
                        case 51:
                        case 57:
                        case 60:
                        case 63:
                        case 65:
                        case 110:
                        case 111:
                        case 112:
                        case 113:
                        case 114:
                        case 116:
                        case 124:
                        case 126:
                        case 128:
                        case 131:
                        case 135:
                        case 137:
                        case 138:
                        case 142:
                        case 144:
                        case 147:
                        case 149:
                            ((DeviceControlImpl) owner).notifyChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((DeviceControlImpl) owner).logger2.d(((DeviceControlImpl) owner).logTag, "state = updateOnChanged: " + request5.type);
                            LorvevelDeviceListener lorvevelDeviceListener6 = request5.listener;
                            if (lorvevelDeviceListener6 != null) {
                                lorvevelDeviceListener6.onChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } catch (Exception e4) {
                    ((DeviceControlImpl) owner).logger2.e(e4);
                    return;
                }

            // Matching constants by name does not depend on enum order, unlike the ordinal
            // switches; only the four listed types are routed, and all of them as reads.
            case 5:
                try {
                    switch (((FlowRequest) event).type) {
                        case GET_CHIP_NAME:
                        case GET_DEVICE_TYPE:
                        case GET_NVDM_VERSION:
                        case GET_DEVICE_ROLE:
                            ((CommonControl) owner).notifyRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((CommonControl) owner).logger3.d(((CommonControl) owner).logTag, "state = updateOnRead: " + ((FlowRequest) event).type);
                            ((FlowRequest) event).listener.onRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            // Here the FlowRequest cast is inside the try as well, so any
                            // exception from the cast, notifyRead or the listener call is caught
                            // below and logged through logger3.
                            break;
                        default:
                            break;
                    }
                } catch (Exception e5) {
                    ((CommonControl) owner).logger3.e(e5);
                }
                return;

            // Any kind not matched above lands here and treats owner as a PeqControlImpl.
            default:
                FlowRequest request6 = (FlowRequest) event;
                try {
                    // Ordinals 0 and 1 are reads, 2 to 4 are changes, and all other ordinals are
                    // ignored.
                    switch (request6.type.ordinal()) {
                        case 0:
                        case 1:
                            ((PeqControlImpl) owner).notifyRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((PeqControlImpl) owner).logger4.d(((PeqControlImpl) owner).tag, "state = updateOnRead: " + request6.type);
                            request6.listener.onRead((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            return;
                        case 2:
                        case 4:
                        case 3:
                            ((PeqControlImpl) owner).notifyChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            ((PeqControlImpl) owner).logger4.d(((PeqControlImpl) owner).tag, "state = updateOnChanged: " + request6.type);
                            request6.listener.onChanged((LorvevelStatusCode) this.status, (LorvevelBaseMsg) this.payload);
                            return;
                        default:
                            return;
                    }
                } catch (Exception e6) {
                    ((PeqControlImpl) owner).logger4.e(e6);
                    return;
                }
        }
    }
}
