/*
 * The constructor wires everything once: bounded rx and tx byte queues, a three-queue GarteVik,
 * two listener managers, a physical link chosen by link type, and an AirohaStateMachine on its own
 * HandlerThread, then registers a Bluetooth broadcast receiver. The bus calls init, openBus,
 * closeBus and reopen each post one message code to that machine (3, 1, 2 and 5). send splits the
 * data into packets through the transport's rawQueue and posts each packet as message 4, but only
 * while isReady holds. submit and unlockScheduler share the scheduler's lock and currentTxData and
 * end by calling scheduleNext. destroy releases these pieces in reverse and quits the machine's
 * thread.
 */
package app.gartevik;

import logging.LogHelper;
import connection.ConnectParams;
import buffer.BoundedByteQueue;
import app.ble.keys.KeyTypeManager;
import statemachine.AirohaStateMachine;
import statemachine.GattStateMachine;
import statemachine.HaltingState;
import statemachine.LinkState;
import statemachine.LogRecords;
import statemachine.QuittingState;
import statemachine.SppStateMachine;
import statemachine.StateMachineHandler;
import statemachine.StateNode;
import transport.TransportBase;
import transport.TransportMode;
import lorvevel.gatt.GattConnection;
import lorvevel.gatt.StateMachineDispatcher;
import app.fota.PacketTaskThread;
import app.spp.LorvevelSppConnection;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothLeAudio;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Host that splits outgoing data into packets and passes each one to its own state machine. Bus
 * calls (init, open, close, reopen) become messages on that machine. Writes are ordered through a
 * weighted three-queue GarteVik.
 */
public final class GeneralHost extends DeviceLink {

    //----------------
    //  Variables
    //----------------
    public PacketTaskThread rxThread;
    /**
     * Within this class, reopen sets this to true, while init and closeBus set it back to false.
     */
    public boolean reconnecting;
    /**
     * Given to the state machine as its transport, so the machine reports back through this
     * callback and not through the TransportBase.
     */
    public final ReceiveCallback stateListener;
    /**
     * Registered at the end of the constructor for A2DP, LE audio and adapter state broadcasts;
     * destroy unregisters it.
     */
    public final BluetoothStateReceiver bluetoothReceiver;
    /**
     * Receives every bus message this host posts; it runs on a HandlerThread named after the
     * device address.
     */
    public final AirohaStateMachine stateMachine;

    //----------------
    //  Constructor
    //----------------
    public GeneralHost(Context context, ConnectParams connParams) {

        super.initialized = true;

        // A separate ReceiveCallback from stateListener, used only as the scheduler's host.
        ReceiveCallback schedulerCallback = new ReceiveCallback(this);

        this.context = context;
        this.logger = LorvevelLogger.getInstance();

        //----------------------------------------------------
        // Initialize Queues.
        //----------------------------------------------------
        this.rxQueue = new BoundedByteQueue(5000);
        this.txQueue = new BoundedByteQueue(5000);

        //----------------------------------------------------
        // Initialize Difference Tx Scheduler.
        //----------------------------------------------------
        GarteVik scheduler = new GarteVik();
        // Set to the shared default logger for now; it is replaced by the per-address logger once
        // the connect params are read.
        scheduler.logger = LorvevelLogger.getInstance();
        scheduler.urgentQueue = new ConcurrentLinkedQueue<>();
        scheduler.normalQueue = new ConcurrentLinkedQueue<>();
        scheduler.lowQueue = new ConcurrentLinkedQueue<>();
        // Starting credit and per-queue counts for the weighted scheduler; the urgent queue is
        // given no count of its own here.
        scheduler.credit = 10;
        scheduler.normalCount = 5;
        scheduler.lowCount = 1;
        // The monitor that submit and unlockScheduler hold while they read, cancel or clear
        // currentTxData.
        scheduler.lock = new Object();
        scheduler.host = schedulerCallback;
        this.garteVik = scheduler;

        //----------------------------------------------------
        // Initialize Transport
        //----------------------------------------------------
        this.transport = new TransportBase(0);

        // Both managers start out identical; listenerManager is the one openBus notifies with
        // error 2002 when posting the connect message throws.
        HostStateListenerManager listenerMgr = new HostStateListenerManager();
        listenerMgr.logger = LorvevelLogger.getInstance();
        listenerMgr.listeners = new ConcurrentHashMap<>();
        this.listenerManager = listenerMgr;

        HostStateListenerManager callbackMgr = new HostStateListenerManager();
        callbackMgr.logger = LorvevelLogger.getInstance();
        callbackMgr.listeners = new ConcurrentHashMap<>();
        this.callbackManager = callbackMgr;

        this.stateListener = new ReceiveCallback(this);
        // The first argument differs from the one given to the SPP link's receiver, which is built
        // with 1.
        this.bluetoothReceiver = new BluetoothStateReceiver(0, this);

        this.params = connParams;
        // send divides by this value, so a packet size of zero makes send throw
        // ArithmeticException.
        this.packetSize = connParams.packetSize;

        //----------------------------------------------------
        // Initialize Logger
        //----------------------------------------------------
        this.logger = LorvevelLoggerMgr.getInstance().getLogger(this.params.address);
        this.listenerManager.logger = this.logger;
        this.callbackManager.logger = this.logger;
        this.garteVik.logger = this.logger;
        //----------------------------------------------------

        logger.d("GeneralHost", "variable = bdAddr: " + this.params.address + "; linkType: " + connParams.linkType);

        //----------------------------------------------------
        // Initialize Physical Link
        //----------------------------------------------------
        switch (connParams.linkType) {
            case SPP: {
                LorvevelSppConnection sppConnection = new LorvevelSppConnection();
                // These fields start out null; the adapter is filled in further down, after the
                // receiver has been created.
                sppConnection.bluetoothAdapter = null;
                sppConnection.config = null;
                sppConnection.socket = null;
                sppConnection.connectedThread = null;
                Looper mainLooper = Looper.getMainLooper();
                // Callbacks posted by the SPP link run on the main thread, not on the state
                // machine's thread.
                sppConnection.handler = new Handler(mainLooper);
                sppConnection.lock = new Object();
                // The connectable check looks every periodMs, 40 checks at 2000 ms add up to 80 s;
                // delayMs (6000 ms) is the wait before reconnecting once A2DP is connected.
                sppConnection.delayMs = 6000;
                sppConnection.maxCheckCount = 40;
                sppConnection.periodMs = 2000;
                // Starts the SPP link with no errors counted.
                sppConnection.errorCounter = 0;
                StateMachineDispatcher sppListenerManager = new StateMachineDispatcher();
                // Keyed map of state machines that follow this link; the constructor adds the
                // AirohaStateMachine listener to it further down.
                sppListenerManager.stateMachines = new ConcurrentHashMap<>();
                sppConnection.registry = sppListenerManager;
                // Built with the connection itself, so A2DP connection changes reach the SPP link
                // directly.
                BluetoothStateReceiver a2dpReceiver = sppConnection.receiver = new BluetoothStateReceiver(1, sppConnection);
                sppConnection.context = context;
                sppConnection.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // If registration throws, the exception is caught and construction goes on without
                // the A2DP receiver.
                try {
                    IntentFilter a2dpFilter = new IntentFilter();
                    a2dpFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                    context.registerReceiver(a2dpReceiver, a2dpFilter);
                } catch (Exception e) {
                    ((LorvevelLogger) sppConnection.logger).e(e);
                }
                this.physical = sppConnection;
                break;
            }
            case GATT_LE:
                // The GATT link builds its own dispatcher, which the state machine registers with
                // further down.
                this.physical = new GattConnection(context);
                break;
            default:
                break;
        }

        //----------------------------------------------------
        // Initialize Link Format
        //----------------------------------------------------
        this.setTransportMode(TransportMode.H4);
        // Set after setTransportMode so the transport logs under the device's logger.
        this.transport.logger = this.logger;

        //----------------------------------------------------
        // Initialize StateMachine
        //----------------------------------------------------
        String machineName = this.params.address;
        KeyTypeManager machinePhysical = this.physical;
        ReceiveCallback machineCallback = this.stateListener;

        AirohaStateMachine machine = new AirohaStateMachine();
        (machine.handlerThread = new HandlerThread(machineName)).start();
        Looper looper = machine.handlerThread.getLooper();
        machine.name = machineName;

        // Every message for this machine is handled on the device thread's looper.
        StateMachineHandler handler = new StateMachineHandler(looper);
        handler.hasQuit = false;
        LogRecords logRecords = new LogRecords();
        logRecords.records = new Vector<>();
        logRecords.maxSize = 20;
        logRecords.oldestIndex = 0;
        handler.logRecords = logRecords;
        // -1 marks the state stack as empty until it is built at the end of the constructor.
        handler.stateStackTopIndex = -1;
        HaltingState haltingState = handler.haltingState = new HaltingState(handler);
        QuittingState quittingState = handler.quittingState = new QuittingState(18);
        handler.stateInfoMap = new HashMap<>();
        handler.constructionCompleted = false;
        handler.deferredMessages = new ArrayList<>();
        handler.stateMachine = machine;
        // The halting and quitting states are added to the handler before any link state.
        handler.addState(haltingState);
        handler.addState(quittingState);
        machine.handler = handler;

        // Six link states, each built with a different integer from 0 to 5; the initial state is
        // the one built with 3.
        LinkState initialState = new LinkState(machine, 3);
        machine.initialState = initialState;
        LinkState disconnectedState = machine.disconnectedState = new LinkState(machine, 2);
        LinkState connectingState = machine.connectingState = new LinkState(machine, 1);
        LinkState connectedState = machine.connectedState = new LinkState(machine, 5);
        LinkState disconnectingState = machine.disconnectingState = new LinkState(machine, 0);
        LinkState reconnectingState = machine.reconnectingState = new LinkState(machine, 4);
        // Starting retry limit and count.
        machine.retryLimit = 2;
        machine.ready = false;
        machine.retryCount = 0;
        // Both listeners are built for every link, but below only the one that matches the
        // physical link's class is registered.
        SppStateMachine sppListener = new SppStateMachine(machine);
        GattStateMachine gattListener = new GattStateMachine(machine);
        machine.physical = machinePhysical;
        machine.transport = machineCallback;
        machine.addState(initialState);
        machine.addState(disconnectedState);
        machine.addState(connectingState);
        machine.addState(connectedState);
        machine.addState(reconnectingState);
        machine.addState(disconnectingState);
        // Set after the states are added, because building the stack below looks this state up in
        // stateInfoMap.
        machine.handler.initialState = initialState;

        // let the state machine listen to the physical link
        if (LorvevelSppConnection.class.isInstance(machinePhysical)) {
            StateMachineDispatcher sppListeners = ((LorvevelSppConnection) machinePhysical).registry;
            synchronized (sppListeners) {
                if (!sppListeners.stateMachines.contains("AirohaStateMachine")) {
                    sppListeners.stateMachines.put("AirohaStateMachine", sppListener);
                }
            }
        } else if (GattConnection.class.isInstance(machinePhysical)) {
            StateMachineDispatcher gattListeners = ((GattConnection) machinePhysical).dispatcher;
            synchronized (gattListeners) {
                if (!gattListeners.stateMachines.contains("AirohaStateMachine")) {
                    gattListeners.stateMachines.put("AirohaStateMachine", gattListener);
                }
            }
        }

        // build the state stacks and start from the initial state
        StateMachineHandler smHandler = machine.handler;
        if (smHandler != null) {
            // Measures the longest parent chain: a state whose parent has no parent counts 2, so
            // both stacks get length 2.
            HashMap stateInfoMap = smHandler.stateInfoMap;
            int maxDepth = 0;
            for (StateNode node : (Collection<StateNode>) stateInfoMap.values()) {
                int depth = 0;
                while (node != null) {
                    node = node.parent;
                    depth++;
                }
                if (maxDepth < depth) {
                    maxDepth = depth;
                }
            }
            smHandler.stateStack = new StateNode[maxDepth];
            smHandler.tempStateStack = new StateNode[maxDepth];
            // Fills the temp stack from the initial state upward: index 0 holds the initial state,
            // index 1 its parent, and so on.
            StateNode currentNode = (StateNode) stateInfoMap.get(smHandler.initialState);
            smHandler.tempStateStackCount = 0;
            while (currentNode != null) {
                StateNode[] tempStack = smHandler.tempStateStack;
                int count = smHandler.tempStateStackCount;
                tempStack[count] = currentNode;
                currentNode = currentNode.parent;
                smHandler.tempStateStackCount = count + 1;
            }
            // Reset to empty so moveTempStackToStack rebuilds the stack from nothing.
            smHandler.stateStackTopIndex = -1;
            smHandler.moveTempStackToStack();
            // Sent to the front so the init message (-2) runs before any message already queued,
            // such as one posted by init or openBus.
            smHandler.sendMessageAtFrontOfQueue(smHandler.obtainMessage(-2, StateMachineHandler.initObject));
        }

        this.stateMachine = machine;
        // A static field shared by all AirohaStateMachine instances, so the host built last sets
        // the logger for all of them.
        AirohaStateMachine.logger = this.logger;

        //----------------------------------------------------
        // Initialize Bluetooth Event receiver.
        //----------------------------------------------------
        IntentFilter intentFilter = new IntentFilter();
        // The receiver stays registered until destroy unregisters it.
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.context.registerReceiver(bluetoothReceiver, intentFilter);
    }

    /*------------*
     * DeviceLink
     *------------*/

    @Override
    public final boolean send(byte[] data) {

        // Nothing is split or queued unless the link is ready.
        if (!this.isReady()) {

            logger.e("GeneralHost", "error = bus is not opened");

            return false;
        }

        TransportBase linkTransport = this.transport;
        // Example: 10 bytes with a size of 4 give fullPackets 2 and remainder 2, so the packets
        // are bytes 0 to 3, 4 to 7 and 8 to 9; empty data queues nothing and send returns true.
        int size = this.packetSize;
        boolean successParseToPacket;

        // split the data into packets of the link's packet size
        // (outgoing packets wait in rawQueue, packetQueue holds the received ones)
        switch (linkTransport.mode) {
            case 0: {
                int length = data.length;
                int fullPackets = length / size;
                int remainder = length % size;
                int index = 0;
                int offset = 0;
                while (index < fullPackets) {
                    int end = offset + size;
                    linkTransport.addPacket(Arrays.copyOfRange(data, offset, end));
                    index++;
                    offset = end;
                }
                if (remainder != 0) {
                    linkTransport.addPacket(Arrays.copyOfRange(data, offset, remainder + offset));
                }
                successParseToPacket = true;
                break;
            }
            case 1: {
                int length = data.length;
                int fullPackets = length / size;
                int remainder = length % size;
                int index = 0;
                int offset = 0;
                while (index < fullPackets) {
                    int end = offset + size;
                    linkTransport.addPacket(Arrays.copyOfRange(data, offset, end));
                    index++;
                    offset = end;
                }
                if (remainder != 0) {
                    linkTransport.addPacket(Arrays.copyOfRange(data, offset, remainder + offset));
                }
                successParseToPacket = true;
                break;
            }
            // Any other mode queues the chunks as well, but leaves successParseToPacket false, so
            // send returns false with those chunks still in rawQueue.
            default: {
                int length = data.length;
                int fullPackets = length / size;
                int remainder = length % size;
                successParseToPacket = false;
                int index = 0;
                int offset = 0;
                while (index < fullPackets) {
                    int end = offset + size;
                    linkTransport.addPacket(Arrays.copyOfRange(data, offset, end));
                    index++;
                    offset = end;
                }
                if (remainder != 0) {
                    linkTransport.addPacket(Arrays.copyOfRange(data, offset, remainder + offset));
                }
                break;
            }
        }

        if (!successParseToPacket) {

            logger.e("GeneralHost", "error = failed in parseTxDataToPacket");

            return false;
        }

        // Drains rawQueue from its head: read the size, peek the first packet, post it as message
        // 4, then remove it, until the size reads zero.
        while (true) {

            TransportBase sizeTransport = this.transport;
            int queueSize;
            synchronized (sizeTransport.rawQueue) {
                queueSize = sizeTransport.rawQueue.size();
            }

            if (queueSize <= 0) {
                return true;
            }

            TransportBase readTransport = this.transport;
            BoundedByteQueue readQueue = readTransport.rawQueue;
            byte[] nextPacket;
            synchronized (readQueue) {
                try {
                    nextPacket = readTransport.rawQueue.get(0);
                } catch (Exception e) {
                    // When get throws, a message with a null obj is still posted and the head
                    // removal is still attempted.
                    readTransport.logger.e(e);
                    nextPacket = null;
                }
            }

            Message message = new Message();
            message.what = 4;
            message.obj = nextPacket;
            this.stateMachine.sendMessage(message);

            TransportBase removeTransport = this.transport;
            BoundedByteQueue removeQueue = removeTransport.rawQueue;
            synchronized (removeQueue) {
                try {
                    removeTransport.rawQueue.remove(0);
                } catch (Exception e) {
                    removeTransport.logger.e(e);
                }
            }
        }
    }

    @Override
    public final void init() {

        logger.d("GeneralHost", "function = init()");

        // init clears the reconnect flag before it posts message 3.
        this.reconnecting = false;

        AirohaStateMachine.logger.d("AirohaStateMachine", "function = init()");

        Handler handler = this.stateMachine.handler;

        if (handler != null) {

            handler.sendMessage(Message.obtain(handler, 3));
        }
    }

    @Override
    public final boolean openBus() {

        logger.d("GeneralHost", "function = openBus()");

        logger.d("GeneralHost", "function = connect()");

        boolean isSuccess;

        try {

            AirohaStateMachine.logger.d("AirohaStateMachine", "function = connect()");

            // Set before posting message 1, so the params are in place when the machine handles
            // it.
            this.stateMachine.connectParams = this.params;

            Handler handler = this.stateMachine.handler;

            // true even when the handler is null; only an exception from this block returns false.
            isSuccess = true;

            if (handler != null) {

                handler.sendMessage(Message.obtain(handler, 1));
            }
        }
        catch (Exception e) {

            logger.e(e);

            this.listenerManager.onHostError(2002);

            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    public final void closeBus() {

        logger.d("GeneralHost", "function = closeBus()");

        // Clears the reconnect flag before posting message 2.
        this.reconnecting = false;

        AirohaStateMachine.logger.d("AirohaStateMachine", "function = disconnect()");

        // Posted through the machine rather than straight to its handler, unlike the other bus
        // calls.
        this.stateMachine.sendMessage(Message.obtain(this.stateMachine.handler, 2));
    }

    @Override
    public final void reopen() {

        logger.d("GeneralHost", "function = reopen()");

        // Set before message 5 is posted, so the flag is already true when the machine handles the
        // reconnect.
        this.reconnecting = true;

        AirohaStateMachine.logger.d("AirohaStateMachine", "function = reconnect()");

        Handler handler = this.stateMachine.handler;

        if (handler != null) {

            handler.sendMessage(Message.obtain(handler, 5));
        }
    }

    @Override
    public final void destroy() {

        // Steps run in order: stop the rx thread, clear the scheduler, destroy the physical link,
        // unregister the receiver. An exception skips the steps after it.
        try {

            this.stopRxThread();

            this.garteVik.clear();

            AirohaStateMachine.logger.d("AirohaStateMachine", "function = destroy()");

            KeyTypeManager machinePhysical = this.stateMachine.physical;

            if (machinePhysical != null) {

                machinePhysical.destroy();
            }

            AirohaStateMachine.logger.d("AirohaStateMachine", "state = destroy() done");

            context.unregisterReceiver(this.bluetoothReceiver);

        } catch (Exception ignored) {}

        // Runs even when a step above threw. quitSafely still handles messages that are already
        // due, drops delayed ones, and once the looper has quit, later sends return false.
        this.stateMachine.handlerThread.quitSafely();
    }

    @Override
    public final boolean isReady() {

        if ((stateMachine == null) || (this.physical == null)) {

            logger.d("GeneralHost", "state = mStateMachine or mPhysical is null");

            return false;
        }

        // Otherwise the method logs the name of the state on top of the stack and reports not
        // ready.
        if (this.stateMachine.ready) {

            return true;

        } else {

            StateMachineHandler handler = this.stateMachine.handler;

            String currentState = handler == null ? null : handler.stateStack[handler.stateStackTopIndex].state.getName();

            logger.d("GeneralHost", "variable = currentState getLinkType: " + this.stateMachine.connectParams.linkType);

            LogHelper.logText("variable = currentState is ", currentState, logger, "GeneralHost");

            return false;
        }
    }

    /*-------------*
     * GarteVik
     *-------------*/

    @Override
    public final void unlockScheduler(String requester) {

        GarteVik scheduler = this.garteVik;

        // Only a requester whose key equals the current entry's locker key can release it; any
        // other requester leaves the entry and its timer alone.
        synchronized (scheduler.lock) {

            TxData current = scheduler.currentTxData;

            if (current == null) {

                scheduler.logger.d("LorvevelGarteVik", "state = mCurrentTxData is null");

            } else if (current.getLockerKey().equals(requester)) {

                Timer timer = scheduler.timeoutTimer;

                if (timer != null) {

                    // The timeout is cancelled before the entry is cleared, so it cannot fire for
                    // an entry that was already released.
                    timer.cancel();
                }

                scheduler.currentTxData = null;

                // Called while still holding the lock, so the next entry is chosen before any
                // other submit or unlock can change currentTxData.
                scheduler.scheduleNext();
            }
        }
    }

    @Override
    public final void submit(TxData txData) {

        GarteVik scheduler = this.garteVik;

        // High goes to urgentQueue, Middle to normalQueue and Low to lowQueue; any other priority
        // is dropped, but scheduleNext still runs.
        switch (txData.getPriority()) {
            case High: {
                scheduler.urgentQueue.add(txData);
                // Only the High path takes the lock; Middle and Low entries go straight into their
                // concurrent queues without it.
                synchronized (scheduler.lock) {
                    // a new high priority entry replaces the one waiting with the same locker key
                    TxData current = scheduler.currentTxData;
                    if (current != null && current.getLockerKey().equals(txData.getLockerKey())) {
                        Timer timer = scheduler.timeoutTimer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        scheduler.currentTxData = null;
                    }
                }
                break;
            }
            case Middle:
                scheduler.normalQueue.add(txData);
                break;
            case Low:
                scheduler.lowQueue.add(txData);
                break;
            default:
                break;
        }

        // Called after every submit, so a new entry can be sent at once when nothing is in flight.
        scheduler.scheduleNext();
    }

    /**
     * Starts the Rx parsing thread, which hands each received packet to the packet listeners; a
     * running thread is kept. destroy stops it.
     */
    @Override
    public final void startScheduler() {

        if (this.rxThread == null) {

            this.rxThread = new PacketTaskThread(this, 3, false);

            this.rxThread.start();
        }
    }

    //----------------
    //  Inner Method
    //----------------
    public final void stopRxThread() {

        try {

            PacketTaskThread thread = this.rxThread;

            if (thread != null) {

                // Holds the thread object's monitor and checks the field again before
                // interrupting.
                synchronized (thread) {

                    if (rxThread != null) {

                        logger.d("GeneralHost", "state = stopRxThread");

                        rxThread.interrupt();

                        // Waits at most 1000 ms for the thread to end after the interrupt.
                        rxThread.join(1000);
                    }
                }
            }
        } catch (Exception e) {

            logger.e(e);
        }

        // Cleared even if the join times out or throws, so startScheduler builds a new thread on
        // its next call.
        rxThread = null;
    }
}
