/*
 * Maintains one RFCOMM serial link to the device at config.address and relays its events to the
 * state machines held in registry. open connects a socket, and init must follow on a connected
 * link to take the streams and start the reader thread; write sends raw bytes, and close or
 * destroy tear the link down. Connect, init and disconnect are announced by posting SppNotifyTask
 * to handler. A separate cycle watches A2DP: startCheckConnectable runs a repeating
 * ConnectableCheckTask, and doPostActionOfA2dpConnected stops it, prompts reconnection and arms a
 * one-shot stable timer. The lock field guards the link state, and errorCounter is shared by both
 * cycles.
 */
package app.spp;

import app.fota.A2dpStateRunnable;
import app.fota.PacketTaskThread;

import logging.LogHelper;

import connection.ConnectParams;
import connection.EdrLinkCreator;

import lorvevel.gatt.StateMachineDispatcher;

import statemachine.AirohaStateMachine;
import statemachine.SppStateMachine;

import app.ble.keys.KeyTypeManager;

import app.gartevik.BluetoothStateReceiver;

import util.ByteUtils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;

public final class LorvevelSppConnection extends KeyTypeManager {

    /**
     * Static, so one A2DP proxy serves every connection; while it is null, ConnectableCheckTask
     * requests a proxy instead of checking the A2DP state.
     */
    public static BluetoothA2dp a2dp = null;
    /**
     * Set true only by a successful doConnect, and set false by a failed connect, a failed init or
     * doDisconnect; init refuses to run while it is false.
     */
    public volatile boolean connected;
    public Context context;
    public EdrLinkCreator config;
    public StateMachineDispatcher registry;
    public int delayMs;
    public BluetoothStateReceiver receiver;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothSocket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public Handler handler;
    /**
     * Monitor guarding socket, streams, connectedThread and both timers; write, init, doConnect
     * and doDisconnect all hold it, so a blocking connect or the disconnect wait delays writes.
     */
    public Object lock;
    public PacketTaskThread connectedThread;
    public Timer connectableTimer;
    public Timer stableTimer;
    public int periodMs;
    public int maxCheckCount;
    /**
     * Counts connectable-check ticks and also restarts made while the stable timer is pending;
     * reaching maxCheckCount ends the cycle with onSppStateChanged and a reset to 0.
     */
    public int errorCounter;
    public ConnectableCheckTask connectableTask;
    public ConnectableCheckTask stableTask;

    /**
     * The A2DP check is posted to handler as an A2dpStateRunnable, so it executes on the handler's
     * thread rather than on the timer thread that calls this.
     */
    public static void checkA2dpState(LorvevelSppConnection conn, String str) {
        ((LorvevelLogger) conn.logger).d("LorvevelSPP", "function = checkA2dpState(" + str + ")");
        conn.handler.post(new A2dpStateRunnable(6, conn, str));
    }

    /**
     * Performs a single blocking read of up to 2000 bytes and hands a copy trimmed to the bytes
     * read to each registered state machine's transport; for example, a 7-byte read delivers a
     * 7-byte array. A read of 0, or -1 at end of stream, delivers nothing and returns normally.
     * The registry monitor is held during delivery, so registering or clearing state machines
     * waits until every transport has the data.
     */
    public static void readStream(LorvevelSppConnection conn) throws IOException {
        byte[] buffer = new byte[2000];
        int readCount = conn.inputStream.read(buffer);
        if (readCount > 0) {
            byte[] data = new byte[readCount];
            System.arraycopy(buffer, 0, data, 0, readCount);
            LogHelper.logHexValue(data, "", new StringBuilder("recv = "), (LorvevelLogger) conn.logger, "LorvevelSPP");

            StateMachineDispatcher stateMachinesRecord0 = conn.registry;
            synchronized (stateMachinesRecord0) {
                for (Map.Entry<Object, Object> entry : stateMachinesRecord0.stateMachines.entrySet()) {
                    ((SppStateMachine) entry.getValue()).stateMachine.transport.onDataReceived(data);
                }
            }
        }
    }

    /**
     * Drops the reader thread reference, then runs doDisconnect and returns its code; it holds
     * both the instance monitor and lock, so close calls do not overlap.
     */
    @Override
    public final synchronized int close() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = close()");
        synchronized (this.lock) {
            if (this.connectedThread != null) {
                this.connectedThread.cancelled = false;
                ((LorvevelLogger) ((LorvevelSppConnection) this.connectedThread.target).logger).d("LorvevelSPP", "state = ConnectedThread cancel");
                this.connectedThread = null;
            }
            return doDisconnect();
        }
    }

    /**
     * A failure to unregister the receiver is only logged, so teardown still goes on to close the
     * proxy and the link.
     */
    @Override
    public final void destroy() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = destroy()");
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            ((LorvevelLogger) this.logger).e(e);
        }
        if (this.bluetoothAdapter != null && a2dp != null) {
            this.bluetoothAdapter.closeProfileProxy(2, a2dp);
        }
        // Clearing happens before close, so the disconnect notice that close posts finds
        // no state machine unless one registers before the handler runs it.
        StateMachineDispatcher stateMachinesRecord = this.registry;
        synchronized (stateMachinesRecord) {
            stateMachinesRecord.stateMachines.clear();
        }
        close();
    }

    /**
     * Returns 2003 when the device can't be resolved or open has not connected, and 2004 when
     * taking the streams or starting the thread throws (connected is then cleared). Otherwise it
     * returns 0, with the onSppInitialized notice posted to handler 1 ms later rather than sent
     * inline.
     */
    @Override
    public final int init() {
        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(this.config.address);
        if (device == null) {
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = Device not found.");
            return 2003;
        } else if (!this.connected) {
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = device not connected.");
            return 2003;
        } else {
            ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doInit()");
            synchronized (this.lock) {
                try {
                    this.outputStream = this.socket.getOutputStream();
                    this.inputStream = this.socket.getInputStream();
                    device.getAddress();
                    startConnectedThread();
                    this.handler.postDelayed(new SppNotifyTask(this, 1), 1);
                    return 0;
                } catch (IOException e) {
                    ((LorvevelLogger) this.logger).e(e);
                    this.connected = false;
                    return 2004;
                } catch (Exception e2) {
                    ((LorvevelLogger) this.logger).e(e2);
                    this.connected = false;
                    return 2004;
                }
            }
        }
    }


    /**
     * Replaces the logger with a per-address one before anything else, so only the first log line
     * uses the previous logger. Returns 2002 for a missing adapter, a null address, a disabled
     * adapter or an unresolved device, otherwise the result of doConnect.
     */
    @Override
    public final synchronized int open(ConnectParams params) {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = open: " + params.address);
        this.logger = LorvevelLoggerMgr.getInstance().getLogger(params.address);
        this.config = (EdrLinkCreator)params;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothAdapter == null || params.address == null) {
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = BluetoothAdapter not initialized or invalid parameter.");
            return 2002;
        } else if (!this.bluetoothAdapter.isEnabled()) {
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = mBluetoothAdapter is not enable.");
            return 2002;
        } else {
            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(params.address);
            if (device != null) {
                return doConnect(device);
            }
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = Device not found.");
            return 2002;
        }
    }


    /**
     * Each start cancels any running check first, so ticks never stack. A call while stableTimer
     * is still set counts as one more error: with maxCheckCount 3 and errorCounter 2, the counter
     * becomes 3, no check is scheduled, onSppStateChanged fires and the counter returns to 0.
     */
    @Override
    public final void startCheckConnectable() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = startCheckConnectable");
        synchronized (this.lock) {
            if (this.connectableTimer != null) {
                this.connectableTimer.cancel();
                this.connectableTimer = null;
            }
            if (this.connectableTask != null) {
                this.connectableTask.cancel();
                this.connectableTask = null;
            }
            if (this.stableTimer != null) {
                ((LorvevelLogger) this.logger).d("LorvevelSPP", "variable = mConnectionErrorCounter: " + this.errorCounter);
                this.errorCounter = this.errorCounter + 1;
            }
            if (this.errorCounter < this.maxCheckCount) {
                this.registry.onSppWaitingReady();
                this.connectableTask = new ConnectableCheckTask(this, 0);
                // A fresh Timer is needed because a cancelled java.util.Timer rejects new tasks;
                // the first tick comes after periodMs and then repeats every periodMs.
                this.connectableTimer = new Timer();
                this.connectableTimer.schedule(this.connectableTask, (long) this.periodMs, (long) this.periodMs);
            } else {
                this.registry.onSppStateChanged();
                this.errorCounter = 0;
            }
        }
    }

    /**
     * Also called from ConnectableCheckTask on timeout, on the timer's own thread; Timer.cancel
     * there lets the current tick finish and stops further ones.
     */
    @Override
    public final void stopCheckConnectable() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = stopCheckConnectable()");
        synchronized (this.lock) {
            if (this.connectableTimer != null) {
                this.connectableTimer.cancel();
                this.connectableTimer = null;
            }
            if (this.connectableTask != null) {
                this.connectableTask.cancel();
                this.connectableTask = null;
            }
        }
    }
    /**
     * Returns 0 when the bytes are written and 1 on any exception, including a null outputStream
     * before init or after doDisconnect.
     */
    @Override
    public final int write(byte[] data) {
        synchronized (this.lock) {
            try {
                ((LorvevelLogger) this.logger).d("LorvevelSPP", "write = " + ByteUtils.toHexString("", data));
                this.outputStream.write(data);
                return 0;
            } catch (Exception e) {
                ((LorvevelLogger) this.logger).e(e);
                return 1;
            }
        }
    }

    /**
     * Returns null when the socket can't be created; doConnect then fails on the null socket and
     * reports 2004.
     */
    public final BluetoothSocket createRfcommSocket(BluetoothDevice bluetoothDevice) {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = createRfcomm: " + this.config.uuid.toString());
        try {
            return bluetoothDevice.createRfcommSocketToServiceRecord(this.config.uuid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * connect blocks while lock is held. On success, the onSppConnected notice is posted 1 ms
     * later; any failure clears connected and returns 2004.
     */
    public final int doConnect(BluetoothDevice bluetoothDevice) {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doConnect, variable = " + bluetoothDevice.getAddress());
        synchronized (this.lock) {
            try {
                this.socket = createRfcommSocket(bluetoothDevice);
                this.socket.connect();
                this.connected = true;
                this.handler.postDelayed(new SppNotifyTask(this, 0), 1);
                return 0;
            } catch (IOException e) {
                ((LorvevelLogger) this.logger).e(e);
                this.connected = false;
                return 2004;
            } catch (Exception e2) {
                ((LorvevelLogger) this.logger).e(e2);
                this.connected = false;
                return 2004;
            }
        }
    }


    /**
     * Closes the input, then the output, then the socket, and polls isConnected after the close.
     * isOk is set only when a socket existed and nothing threw, so with no socket the result is
     * 2004 and no disconnect notice is posted. On an exception, all three references are dropped
     * anyway.
     */
    public final int doDisconnect() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doDisconnect()");
        boolean isOk;
        synchronized (this.lock) {
            isOk = false;
            try {
                ((LorvevelLogger) this.logger).d("LorvevelSPP", "state = Trying to disconnect: " + this.config.address);
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
                if (this.outputStream != null) {
                    this.outputStream.close();
                    this.outputStream = null;
                }
                if (this.socket != null) {
                    ((LorvevelLogger) this.logger).d("LorvevelSPP", "state = BluetoothSocket closing");
                    this.socket.close();
                    // wait up to three times 500 ms for the socket to report closed
                    int i = 0;
                    while (true) {
                        if (i >= 3) {
                            break;
                        } else if (!this.socket.isConnected()) {
                            ((LorvevelLogger) this.logger).d("LorvevelSPP", "state = BluetoothSocket closed");
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                ((LorvevelLogger) this.logger).e(e);
                            }
                        }
                        i++;
                    }
                    this.socket = null;
                    isOk = true;
                }
            } catch (Exception e2) {
                this.inputStream = null;
                this.outputStream = null;
                this.socket = null;
                ((LorvevelLogger) this.logger).e(e2);
            }
            // Cleared on every path, so init refuses to run until a new open succeeds.
            this.connected = false;
            ((LorvevelLogger) this.logger).d("LorvevelSPP", "variable = isOk: " + isOk);
            if (isOk) {
                try {
                    Thread.sleep(10);
                } catch (Exception e3) {
                    ((LorvevelLogger) this.logger).e(e3);
                }
                this.handler.post(new SppNotifyTask(this, 2));
            }
        }
        return !isOk ? 2004 : 0;
    }

    /**
     * Acts only while a connectable check is running, judged by connectableTimer. The delayMs
     * sleep happens outside lock on the caller's thread. After it, every state machine gets
     * message 1 and a one-shot stable timer is armed; until that timer fires, a
     * startCheckConnectable call counts as an error.
     */
    public final void doPostActionOfA2dpConnected() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doPostActionOfA2dpConnected()");
        boolean doClose = false;
        synchronized (this.lock) {
            if (this.connectableTimer != null) {
                stopCheckConnectable();
                doClose = true;
            }
        }
        if (doClose) {
            LogHelper.logIntValue(new StringBuilder("variable = DELAY_MS_TO_NOTIFY_CONNECTABLE: "), this.delayMs, (LorvevelLogger) this.logger, "LorvevelSPP");
            try {
                Thread.sleep((long) this.delayMs);
            } catch (Exception e) {
                ((LorvevelLogger) this.logger).e(e);
            }
            StateMachineDispatcher stateMachinesRecord = this.registry;
            synchronized (stateMachinesRecord) {
                for (Map.Entry<Object, Object> entry : stateMachinesRecord.stateMachines.entrySet()) {
                    AirohaStateMachine.logger.d("AirohaStateMachine", "function = onSppReadyToReconnect");
                    AirohaStateMachine stateMachine = ((SppStateMachine) entry.getValue()).stateMachine;
                    stateMachine.sendMessage(Message.obtain(stateMachine.handler, 1));
                }
            }
            ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = startStableConnectionTimer");
            synchronized (this.lock) {
                stopStableConnectionTimer();
                // Daemon timer, so it doesn't keep the process alive; stopStableConnectionTimer
                // first cancels any earlier one, so only one is pending.
                this.stableTimer = new Timer(true);
                this.stableTask = new ConnectableCheckTask(this, 1);
                // The 2L makes the product a long, so a large periodMs can't overflow int; with
                // periodMs 1000, the task runs once after 2000 ms.
                this.stableTimer.schedule(this.stableTask, this.periodMs * 2L);
            }
        }
    }

    /**
     * Any previous reader thread is flagged and forgotten before a new PacketTaskThread starts;
     * init calls this while holding lock.
     */
    public final void startConnectedThread() {
        if (this.connectedThread != null) {
            this.connectedThread.cancelled = false;
            ((LorvevelLogger) ((LorvevelSppConnection) this.connectedThread.target).logger).d("LorvevelSPP", "state = ConnectedThread cancel");
            this.connectedThread = null;
        }
        this.connectedThread = new PacketTaskThread(this, 4, false);
        this.connectedThread.start();
    }

    /**
     * Cancels both the timer and its task, so nothing scheduled on either survives.
     */
    public final void stopStableConnectionTimer() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = stopStableConnectionTimer");
        synchronized (this.lock) {
            if (this.stableTimer != null) {
                this.stableTimer.cancel();
                this.stableTimer = null;
            }
            if (this.stableTask != null) {
                this.stableTask.cancel();
                this.stableTask = null;
            }
        }
    }
}
