/*
 * Runs the timers and read loops that move FOTA packets, with each behaviour selected by kind and
 * acting on the fields of target. The long-packet timers poll every few milliseconds until a wait
 * threshold is reached. They then resend the current stage's pending packets, start a response
 * timer, or post a DelayedStateAction to the main looper for a retry. The Rx parsing loop feeds
 * the host's rxQueue into its transport parser and hands each finished packet to the registered
 * listeners. The SPP loop reads the connection's stream until an IOException ends it. Stopping
 * goes through the overridden interrupt(), which changes cancelled for kinds 0 to 3 and 5.
 */
package app.fota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import app.spp.LorvevelSppConnection;
import app.gartevik.GeneralHost;
import app.gartevik.HostCallback;
import app.gartevik.HostStateListenerManager;
import buffer.BoundedByteQueue;
import stage.BaseFotaStage;
import stage.FotaStage;
import app.fota.race.RaceFotaManager;
import app.fota.race.stage.RaceCommandStage;
import app.fota.race.stage.RaceStage;
import action.DelayedStateAction;
import transport.TransportBase;
import logging.LogHelper;

/**
 * One thread class whose behaviour is chosen by kind: 0, 1 and 2 are long-packet timers for
 * LorvevelDeviceSession, FotaManager2 and LeaFotaManager, 3 is the Rx parsing loop of a GeneralHost,
 * 4 the SPP connected loop, and 5 or any other value the RaceFotaManager long-packet timer. target
 * must have the matching type, or the casts throw ClassCastException.
 */
public final class PacketTaskThread extends Thread {
    public final Object target;
    public final int kind;
    // Stop flag for the packet timers; running flag for the Rx parsing and SPP threads.
    public boolean cancelled;

    /**
     * Starts with cancelled false, which lets the packet-timer loops (while !cancelled) run but
     * would make the Rx and SPP loops exit at once.
     */
    public PacketTaskThread(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.cancelled = false;
    }

    /**
     * Starts with cancelled true, the state the Rx parsing and SPP loops (while cancelled) need in
     * order to run.
     */
    public PacketTaskThread(Object target, int kind, boolean inPause) {
        this.kind = kind;
        this.target = target;
        this.cancelled = true;
    }

    @Override
    public void interrupt() {
        // For kinds 0 to 3 only the flag changes and the thread is not interrupted, so a loop
        // notices the stop after its current short sleep; kind 5 changes the flag and also
        // interrupts, while kind 4 and other values only interrupt.
        switch (kind) {
            case 0:
                LorvevelDeviceSession s = (LorvevelDeviceSession) target;
                s.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: interrupt()");
                this.cancelled = true;
                break;
            case 1:
                FotaManager2 m = (FotaManager2) target;
                m.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: interrupt()");
                this.cancelled = true;
                break;
            case 2:
                FotaManager lea = (FotaManager) target;
                lea.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: interrupt()");
                this.cancelled = true;
                break;
            case 3:
                GeneralHost host = (GeneralHost) target;
                host.logger.d("GeneralHost", "state = RxParsingThread: interrupt");
                // Kind 3 uses cancelled as its running flag, so stopping means setting it false.
                this.cancelled = false;
                break;
            case 5:
                RaceFotaManager r = (RaceFotaManager) target;
                r.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer: interrupt");
                this.cancelled = true;
                // Interrupting wakes the 5 ms or 1000 ms sleep in the race timer at once; its
                // outer catch logs the InterruptedException and the timer returns.
                super.interrupt();
                break;
            default:
                super.interrupt();
                break;
        }
    }

    @Override
    public final void run() {
        // Set from the stage threshold when a timer loop gets past it; stays 0 when a loop leaves
        // because the stage has nothing remaining.
        int threshold = 0;
        switch (kind) {
            case 0 /* LorvevelDeviceSession.LongPacketTimer */: {
                // No Runnable was given to this Thread, so super.run() does nothing and the timer
                // work follows.
                super.run();
                LorvevelDeviceSession session = (LorvevelDeviceSession) target;
                session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: run()");
                int waited = 0;
                while (!cancelled) {
                    try {
                        // Each pass sleeps 2 ms; an exception from the sleep is only logged, and
                        // the cancelled check right after decides whether to stop.
                        Thread.sleep(2L);
                    } catch (Exception e) {
                        session.logger.e(e);
                    }
                    if (cancelled) {
                        session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: return");
                        return;
                    }
                    // A lost connection or a missing stage ends the timer without any retry being
                    // scheduled.
                    if (!session.device.isReady()) {
                        session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: disconnected");
                        return;
                    }

                    FotaStage current = session.currentStage;
                    if (current == null) {
                        session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: mCurrentStage is null ");
                        return;
                    }
                    BaseFotaStage stage = (BaseFotaStage) current;

                    // Nothing remaining leaves the loop with threshold 0, which after the loop
                    // always leads to the delayed retry, since 0 >= remaining when remaining <= 0.
                    if (stage.remaining <= 0) break;

                    int thr = session.stageIndex;
                    // waited grows by 2 per 2 ms sleep until it reaches stageIndex: with
                    // stageIndex 10 it takes five counting passes (0, 2, 4, 6, 8), and the sixth
                    // pass goes on.
                    if (waited < thr) {
                        waited += 2;
                        continue;
                    }
                    // next is how many more packet commands retryLimit allows after those already
                    // sent; pending packets are resent only when it is above 0, e.g. retryLimit 5
                    // with 3 sent gives 2.
                    int next = session.retryLimit - stage.sentCount;
                    LorvevelLogger log = session.logger;
                    if (!stage.pendingQueue.isEmpty()) {
                        boolean positive = next > 0;
                        if (positive) {
                            LogHelper.logNextCount("timer = LongPacketTimer next_pkt_cmd_count is ", next, log, "AirohaFotaMgr1568");
                            BaseFotaStage curr = (BaseFotaStage) session.currentStage;
                            curr.sendPending();
                            session.logger.d("AirohaFotaMgr1568", "LongPacketTimer: return");
                        }
                    }
                    // Whether or not packets were resent, the loop ends after the first check past
                    // the threshold, so the timer calls sendPending at most once.
                    threshold = thr;
                    break;
                }
                // A timer stopped through interrupt() schedules nothing; otherwise, threshold 10
                // with remaining 8 posts the delayed retry, and with remaining 25 it starts the
                // response timer instead.
                if (!cancelled) {
                    int remaining = ((BaseFotaStage) session.currentStage).remaining;
                    if (threshold >= remaining) {
                        session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: delay 1000 ms to retryAction");
                        Context context = session.deviceManager.context;
                        Looper mainLooper = context.getMainLooper();
                        Handler h = new Handler(mainLooper);
                        // Posted to the main looper after 1000 ms; the action code is 2 here, 3
                        // and 4 in the next two timers, and 16 in the race timer.
                        DelayedStateAction action = new DelayedStateAction(2, this);
                        h.postDelayed(action, 1000L);
                    } else {
                        session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: startRspTimer to retry");
                        session.startRespTimer();
                    }
                }

                session.logger.d("AirohaFotaMgr1568", "timer = LongPacketTimer: stopped");
                return;
            }
            // Same timer as kind 0 for FotaManager2: stepIndex is the threshold, maxRetries the
            // send limit and deviceConnection the link, and the delayed action uses code 3.
            case 1 /* FotaManager2.LongPacketTimer */: {
                super.run();
                FotaManager2 manager = (FotaManager2) target;
                manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: run()");
                int waited = 0;
                while (!cancelled) {
                    try {
                        Thread.sleep(2L);
                    } catch (Exception e) {
                        manager.logger.e(e);
                    }
                    if (cancelled) {
                        manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: return");
                        return;
                    }
                    if (!manager.deviceConnection.isReady()) {
                        manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: disconnected");
                        return;
                    }

                    FotaStage current = manager.currentStage;
                    if (current == null) {
                        manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: mCurrentStage is null ");
                        return;
                    }
                    BaseFotaStage stage = (BaseFotaStage) current;

                    if (stage.remaining <= 0) break;

                    int thr = manager.stepIndex;
                    if (waited < thr) {
                        waited += 2;
                        continue;
                    }
                    int next = manager.maxRetries - stage.sentCount;
                    LorvevelLogger log = manager.logger;
                    if (!stage.pendingQueue.isEmpty()) {
                        boolean positive = next > 0;
                        if (positive) {
                            LogHelper.logNextCount("timer = LongPacketTimer next_pkt_cmd_count is ", next, log, "AirohaFotaMgr1568Relay");
                            BaseFotaStage curr = (BaseFotaStage) manager.currentStage;
                            curr.sendPending();
                            manager.logger.d("AirohaFotaMgr1568Relay", "LongPacketTimer: return");
                        }
                    }
                    threshold = thr;
                    break;
                }
                if (!cancelled) {
                    int remaining = ((BaseFotaStage) manager.currentStage).remaining;
                    if (threshold >= remaining) {
                        manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: delay 1000 ms to retryAction");
                        Context context = manager.connectionManager.context;
                        Looper mainLooper = context.getMainLooper();
                        Handler h = new Handler(mainLooper);
                        DelayedStateAction action = new DelayedStateAction(3, this);
                        h.postDelayed(action, 1000L);
                    } else {
                        manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: startRspTimer to retry");
                        manager.startRespTimer();
                    }
                }

                manager.logger.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: stopped");
                return;
            }
            // Same timer for FotaManager: pendingCount is the threshold, status the send limit and
            // link the connection, and the delayed action uses code 4.
            case 2 /* LeaFotaManager.LongPacketTimer */: {
                super.run();
                FotaManager manager = (FotaManager) target;
                manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: run()");
                int waited = 0;
                while (!cancelled) {
                    try {
                        Thread.sleep(2L);
                    } catch (Exception e) {
                        manager.logger.e(e);
                    }
                    if (cancelled) {
                        manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: return");
                        return;
                    }
                    if (!manager.link.isReady()) {
                        manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: disconnected");
                        return;
                    }

                    FotaStage current = manager.currentStage;
                    if (current == null) {
                        manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: mCurrentStage is null ");
                        return;
                    }
                    BaseFotaStage stage = (BaseFotaStage) current;

                    if (stage.remaining <= 0) break;

                    int thr = manager.pendingCount;
                    if (waited < thr) {
                        waited += 2;
                        continue;
                    }
                    int next = manager.status - stage.sentCount;
                    LorvevelLogger log = manager.logger;
                    if (!stage.pendingQueue.isEmpty()) {
                        boolean positive = next > 0;
                        if (positive) {
                            LogHelper.logNextCount("timer = LongPacketTimer next_pkt_cmd_count is ", next, log, "LorvevelLeaFotaMgr");
                            BaseFotaStage curr = (BaseFotaStage) manager.currentStage;
                            curr.sendPending();
                            manager.logger.d("LorvevelLeaFotaMgr", "LongPacketTimer: return");
                        }
                    }
                    threshold = thr;
                    break;
                }
                if (!cancelled) {
                    int remaining = ((BaseFotaStage) manager.currentStage).remaining;
                    if (threshold >= remaining) {
                        manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: delay 1000 ms to retryAction");
                        Context context = manager.settings.context;
                        Looper mainLooper = context.getMainLooper();
                        Handler h = new Handler(mainLooper);
                        DelayedStateAction action = new DelayedStateAction(4, this);
                        h.postDelayed(action, 1000L);
                    } else {
                        manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: startRspTimer to retry");
                        manager.startRespTimer();
                    }
                }

                manager.logger.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: stopped");
                return;
            }
            // Runs while cancelled is true; interrupt() for kind 3 clears it, and the loop exits
            // at its next check.
            case 3 /* RxParsingThread */: {
                GeneralHost host = (GeneralHost) target;
                host.logger.d("GeneralHost", "state = RxParsingThread is running");
                while (cancelled) {
                    BoundedByteQueue queue = host.rxQueue;
                    int rxSize;
                    // Every read or removal on rxQueue and packetQueue happens inside a
                    // synchronized block on that queue, one operation per lock.
                    synchronized (queue) {
                        rxSize = queue.size();
                    }

                    // With no data, the loop sleeps 1 ms and checks again.
                    if (rxSize == 0) {
                        try {
                            Thread.sleep(1);
                            continue;
                        } catch (Exception e) {
                            host.logger.e(e);
                            continue;
                        }
                    }
                    while (cancelled) {
                        try {
                            queue = host.rxQueue;
                            int size;
                            synchronized (queue) {
                                size = queue.size();
                            }
                            if (size == 0) {
                                break;
                            }
                            queue = host.rxQueue;
                            byte[] header;
                            synchronized (queue) {
                                try {
                                    // The first queued chunk is read and then removed under a
                                    // separate lock; if get(0) fails, header is null and is still
                                    // passed to parseInput.
                                    header = host.rxQueue.get(0);
                                } catch (Exception e) {
                                    host.logger.e(e);
                                    header = null;
                                }
                            }
                            queue = host.rxQueue;
                            synchronized (queue) {
                                try {
                                    host.rxQueue.remove(0);
                                } catch (Exception e) {
                                    host.logger.e(e);
                                }
                            }
                            // A false result ends the inner loop, so the outer loop checks rxQueue
                            // again; a true result leads to dispatch of the packets the parser has
                            // completed.
                            boolean parsed = host.transport.parseInput(header);
                            if (!parsed) {
                                break;
                            }
                            // Each packet the parser completed is dispatched, then removed with
                            // removeFirstPacket(), until packetQueue is empty.
                            while (true) {
                                TransportBase transport = host.transport;
                                BoundedByteQueue packets = transport.packetQueue;
                                int packetCount;
                                synchronized (packets) {
                                    packetCount = transport.packetQueue.size();
                                }
                                if (packetCount <= 0) break;
                                transport = host.transport;
                                packets = transport.packetQueue;
                                byte[] packet;
                                synchronized (packets) {
                                    try {
                                        packet = transport.packetQueue.get(0);
                                    } catch (Exception e) {
                                        transport.logger.e(e);
                                        packet = null;
                                    }
                                }
                                HostStateListenerManager mgr = host.callbackManager;
                                // Listeners are tried in the map's iteration order; an exception
                                // from one ends dispatch of this packet, but the packet is still
                                // removed below.
                                try {
                                    // Stops at the first listener that consumes the packet.
                                    Iterator iterator = mgr.listeners.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        HostCallback cb = (HostCallback) ((Map.Entry) iterator.next()).getValue();
                                        boolean consumed = cb.onHostPacketReceived(packet);
                                        if (consumed) {
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    mgr.logger.e(e);
                                }
                                // Removal follows dispatch whether or not a listener consumed the
                                // packet, so an unconsumed packet is dropped.
                                host.transport.removeFirstPacket();
                            }
                        } catch (Exception e) {
                            // ignored; parsing goes on with the remaining data
                        }
                    }
                }
                host.logger.d("GeneralHost", "state = RxParsingThread is stopped");
                return;
            }
            // Runs while cancelled is true; interrupt() for kind 4 does not change the flag.
            case 4 /* ConnectedThread */: {
                LorvevelSppConnection conn = (LorvevelSppConnection) target;
                ((LorvevelLogger) conn.logger).d("LorvevelSPP", "state = ConnectedThread running");
                while (cancelled) {
                    try {
                        // With a socket, readStream does the reading; without one, the pass does
                        // nothing and the loop tries again at once.
                        if (conn.socket != null) {
                            LorvevelSppConnection.readStream(conn);
                        }
                        continue;
                    } catch (IOException e) {
                        // If cancelled is still true, the IOException is logged plainly; if it has
                        // been cleared, the message gets the suffix "--by user".
                        boolean running = cancelled;
                        if (running) {
                            LorvevelLogger log = (LorvevelLogger) conn.logger;
                            StringBuilder sb = new StringBuilder("state = Connected thread IO exec: ");
                            String msg = e.getMessage();
                            String text = sb.append(msg).toString();
                            log.d("LorvevelSPP", text);
                        } else {
                            LorvevelLogger log = (LorvevelLogger) conn.logger;
                            StringBuilder sb = new StringBuilder("state = Connected thread IO exec: ");
                            String msg = e.getMessage();
                            String text = sb.append(msg).append("--by user").toString();
                            log.d("LorvevelSPP", text);
                        }
                        // After any IOException, getVersion() is called and the thread ends
                        // through the return below; other exceptions are logged and the loop
                        // continues.
                        conn.getVersion();
                    } catch (IndexOutOfBoundsException e) {
                        ((LorvevelLogger) conn.logger).e(e);
                        e.printStackTrace();
                        continue;
                    } catch (Exception e) {
                        ((LorvevelLogger) conn.logger).e(e);
                        e.printStackTrace();
                        continue;
                    }
                    return;
                }
                ((LorvevelLogger) conn.logger).d("LorvevelSPP", "state = ConnectedThread closed");
                return;
            }
            // Race timer, used for kind 5 and any other value: it counts 5 ms sleeps up to
            // stepThresholdMs per step and adds each step to totalWaited until maxWaitMs.
            default /* RaceFotaManager.LongPacketTimer */: {
                super.run();
                RaceFotaManager manager = (RaceFotaManager) target;
                manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer run()");
                int totalWaited = 0;
                int stepWaited = 0;
                try {
                    while (true) {
                        boolean stop = cancelled;
                        // On leaving the loop, a cancel posts nothing, while reaching maxWaitMs
                        // waits another second and then posts action code 16 to the main looper
                        // with no further delay.
                        if (stop || totalWaited >= manager.maxWaitMs) {
                            if (!stop && totalWaited >= manager.maxWaitMs) {
                                Thread.sleep(1000L);
                                manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer: retryAction");
                                Context context = manager.context;
                                Looper mainLooper = context.getMainLooper();
                                Handler h = new Handler(mainLooper);
                                DelayedStateAction action = new DelayedStateAction(16, this);
                                h.post(action);
                            }
                            break;
                        }
                        Thread.sleep(5L);
                        if (cancelled) {
                            manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer return");
                            return;
                        }
                        if (!manager.hostLink.isReady()) {
                            manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer: disconnected");
                            return;
                        }

                        int thr = manager.stepThresholdMs;
                        // With stepThresholdMs 20 and maxWaitMs 100, a step takes five 5 ms sleeps
                        // and adds 20, so after five steps totalWaited is 100 and the next pass
                        // takes the retry path.
                        if (stepWaited < thr) {
                            stepWaited += 5;
                            continue;
                        }
                        totalWaited += stepWaited;
                        RaceStage stage = manager.currentStage;
                        if (stage == null) {
                            manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer: mCurrentStage is null ");
                            return;
                        }

                        // When stageLimit still exceeds the stage's count and packets are pending,
                        // finish() is called and the timer ends without the retry; otherwise
                        // stepWaited restarts at 0 for another step.
                        int left = manager.stageLimit - ((RaceCommandStage) stage).count;
                        if (!((RaceCommandStage) stage).pending.isEmpty()) {
                            boolean positive = left > 0;
                            if (positive) {
                                RaceCommandStage curr = (RaceCommandStage) manager.currentStage;
                                curr.finish();
                                manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer: return");
                                return;
                            }
                        }
                        stepWaited = 0;
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                }
                manager.logger.d("LorvevelRaceFotaMgr", "LongPacketTimer: return");
                return;
            }
        }
    }

}
