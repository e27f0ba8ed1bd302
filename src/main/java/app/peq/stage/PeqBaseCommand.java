package app.peq.stage;

import logging.LogHelper;

import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TxData;
import app.peq.manager.PeqListenerManager;
import app.peq.manager.PeqManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import packet.CommandPacket;
import priority.Priority;
import usertrigger.PermissionCompat;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the PEQ stages. A stage sends one command, built by buildCommand, and reads its reply
 * in onResponse. HostPacketDispatcher (kind 7) hands every packet to the current stage while it
 * waits; a reply settles the stage through done or failed, and one that settles nothing sends the
 * command again, up to 3 times (the retries the load stages count) before the stage fails. A
 * relay stage sends its command to the partner earbud inside the relay command
 * 0x0D01 and reads the inner reply.
 */
public abstract class PeqBaseCommand implements TxData {
    public final PeqManager sessionManager;
    public final PeqListenerManager listenerManager;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final Priority priority = Priority.High;
    public String tag;
    /** Race id of the command, and of the reply the stage takes. */
    public int commandId;
    public boolean relay = false;
    public volatile boolean awaitingResponse = false;
    public volatile boolean done = false;
    public volatile boolean failed = false;
    /** Set when PeqConfig.reset drops the stage before it is settled. */
    public volatile boolean stopped = false;
    /** The command getData sends next; null once it is sent. */
    public Command command;
    public int resendCount = 0;

    public PeqBaseCommand(PeqManager sessionManager) {
        this.sessionManager = sessionManager;
        this.listenerManager = sessionManager.listenerManager;
        this.tag = getClass().getSimpleName();
    }

    public abstract Command buildCommand();

    /**
     * Gets the whole reply frame (the inner one for a relay), the status byte (byte 6, or 8 for
     * 0x0900 and 0x0901) and the frame type.
     */
    public abstract void onResponse(int commandId, byte[] commandPacket, byte status, int flag);

    public final Command createCommand(byte[] data) {
        return new Command(data, (byte) 90, this.commandId);
    }

    /**
     * With no partner known the relay goes to the default destination 0x06, 0xFF.
     */
    public final CommandPacket wrapCommand(Command inner) {
        BytePair dst = this.sessionManager.partnerInfo;
        if (dst == null) {
            dst = new BytePair();
            dst.first = (byte) 0x06;
            dst.second = (byte) 0xFF;
        }
        return new CommandPacket(dst, inner);
    }

    public void start() {
        Command cmd = buildCommand();
        this.command = this.relay ? wrapCommand(cmd) : cmd;
        this.logger.d(this.tag, "start" + (this.relay ? " (relay)" : ""));
        this.sessionManager.transport.submit(this);
    }

    /**
     * Takes a packet when it is the reply this stage waits for: type 0x5B and commandId, for a
     * relay inside a 0x0D01/0x5D notify. Any other packet is left alone.
     */
    public final void handleResponse(int raceId, byte type, byte[] packet) {
        byte[] frame = packet;
        int id = raceId;
        byte frameType = type;
        if (this.relay) {
            if (raceId != 0x0D01 || type != 0x5D || packet.length < 14) {
                return;
            }
            frame = Arrays.copyOfRange(packet, 8, packet.length);
            id = PermissionCompat.readCommandId(frame);
            frameType = frame[1];
        }
        if (frameType != 0x5B || id != this.commandId) {
            return;
        }
        this.awaitingResponse = false;
        int statusIndex = (id == 0x0900 || id == 0x0901) ? 8 : 6;
        byte status = frame.length > statusIndex ? PermissionCompat.readStatus(id, frame) : -1;
        onResponse(id, frame, status, frameType);
        if (!this.done && !this.failed) {
            if (this.resendCount++ < 3) {
                this.logger.d(this.tag, "not settled, send again");
                start();
            } else {
                this.failed = true;
            }
        }
    }

    public final boolean isErrorOccurred() {
        return this.failed;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    public final boolean isCompleted() {
        return this.done;
    }

    /**
     * A command that timed out is not sent again; the timeout ends the run.
     */
    public final boolean doRetry() {
        return false;
    }

    /**
     * Sends the command and starts the manager's response timer (pendingCount ms).
     */
    @Override
    public final byte[] getData() {
        Command cmd = this.command;
        if (cmd == null) {
            this.logger.d(this.tag, "getData(): cmd is null");
            return null;
        }
        this.command = null;
        this.awaitingResponse = true;
        PeqManager mgr = this.sessionManager;
        ReentrantLock lock = mgr.timerLock;
        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                mgr.stopRspTimer();
                mgr.rspTimer = new Timer();
                mgr.rspTask = new ScheduleTimeoutTask(7, mgr);
                mgr.rspTimer.schedule(mgr.rspTask, mgr.pendingCount);
                mgr.logger.d("LorvevelPeqMgr", "Rsp Timer started with timeout(ms): " + mgr.pendingCount);
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        byte[] data = cmd.toBytes((byte) 0);
        LogHelper.logBytes(data, "", new StringBuilder("Tx packet: "), this.logger, this.tag);
        return data;
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelPEQ";
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }
}
