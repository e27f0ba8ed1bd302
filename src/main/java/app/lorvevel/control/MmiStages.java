package app.lorvevel.control;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.mmi3.MmiStage;
import app.protocol.Command;
import app.protocol.SendState;
import listener.MmiListener;

/**
 * Stages of the 1568 MMI manager that DeviceControlImpl builds by hand.
 */
public final class MmiStages {

    /**
     * Writes the activation map of one notification sub id: {subId, map low, map high} on the
     * stage's expectedId. The get (BytePicCommand kind 1) reads the same sub id and two map bytes
     * back.
     */
    public static final class NotificationActivationStage extends MmiStage {
        public byte subId;
        public short activationMap;

        public NotificationActivationStage(MmiManager mmiManager) {
            super(mmiManager);
        }

        @Override
        public final void prepareQueue() {
            short s = this.activationMap;
            Command command = new Command(new byte[]{this.subId, (byte) (s & 255), (byte) ((s >> 8) & 255)}, (byte) 90, this.expectedId);
            this.queue.offer(command);
            this.commandMap.put(tag, command);
        }

        @Override
        public final void onResponse(int i, byte[] bArr, byte b, int i2) {
            LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
            Command command = this.commandMap.get(tag);
            // bArr[6] is the status byte; a nonzero status fails the stage without telling
            // listeners.
            if (bArr[6] != 0) {
                LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
                command.state = SendState.Error;
                this.mnotifyCode = -1;
            } else {
                command.state = SendState.Success;
                for (MmiListener mmiListener : this.scheduler.listeners.values()) {
                    if (mmiListener != null) {
                        mmiListener.notifySetNotificationActivation(bArr[6]);
                    }
                }
            }
        }
    }
}
