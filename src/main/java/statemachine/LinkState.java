package statemachine;

import android.os.Message;

/**
 * The states of AirohaStateMachine, picked by kind: 0 disconnecting, 1 connecting, 2 disconnected,
 * 3 initial, 4 reconnecting, 5 connected. Message numbers are listed on AirohaStateMachine.
 */
public final class LinkState extends State {
    public final AirohaStateMachine machine;
    public final int kind;

    public LinkState(AirohaStateMachine machine, int kind) {
        super(kind);
        this.machine = machine;
        this.kind = kind;
    }

    @Override
    public String getName() {
        switch (kind) {
            case 0:
                return "DisconnectingState";
            case 1:
                return "ConnectingState";
            case 2:
                return "DisconnectedState";
            case 3:
                return "InitialState";
            case 4:
                return "ReconnectingState";
            default:
                return "ConnectedState";
        }
    }

    @Override
    public void enter() {
        AirohaStateMachine.logger.d("AirohaStateMachine", "state = enter " + getName());
        switch (kind) {
            case 2:
                machine.ready = false;
                break;
            case 4:
                // Waits until the device can be connected again; the physical link then sends 1.
                machine.ready = false;
                machine.physical.startCheckConnectable();
                break;
            default:
                break;
        }
    }

    @Override
    public void exit() {
        if (kind == 4) {
            machine.physical.stopCheckConnectable();
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        AirohaStateMachine.logger.d("AirohaStateMachine", "state = " + getName() + " message: " + msg.what);
        switch (kind) {
            case 0:
                return processDisconnecting(msg);
            case 1:
                return processConnecting(msg);
            case 2:
            case 3:
                return processDisconnected(msg);
            case 4:
                return processReconnecting(msg);
            default:
                return processConnected(msg);
        }
    }

    private boolean processDisconnected(Message msg) {
        switch (msg.what) {
            case 1:
                connect();
                return true;
            case 5:
                machine.transitionTo(machine.reconnectingState);
                return true;
            default:
                return false;
        }
    }

    private boolean processConnecting(Message msg) {
        switch (msg.what) {
            case 12:
                machine.retryCount = 0;
                machine.transitionTo(machine.connectedState);
                machine.transport.onConnected(msg.arg1);
                return true;
            case 42:
                retryOrFail(msg.arg1);
                return true;
            case 2:
                machine.physical.close();
                machine.transitionTo(machine.disconnectedState);
                return true;
            default:
                return false;
        }
    }

    private boolean processConnected(Message msg) {
        switch (msg.what) {
            case 1:
                return true;
            case 3: {
                int result = machine.physical.init();
                if (result != 0) {
                    machine.reportError(result);
                }
                return true;
            }
            case 32:
                machine.ready = true;
                machine.transport.onInitialized();
                return true;
            case 4:
                machine.physical.write((byte[]) msg.obj);
                return true;
            case 2:
            case 5:
                // The reconnect that 5 asks for follows once the link is down (host reconnecting).
                machine.ready = false;
                if (machine.physical.close() == 0) {
                    machine.transitionTo(machine.disconnectingState);
                } else {
                    machine.transitionTo(machine.disconnectedState);
                    machine.transport.onDisconnected(0);
                }
                return true;
            case 22:
                // The link was lost without being asked to close.
                machine.ready = false;
                machine.transport.onDisconnected(msg.arg1);
                if (machine.transport.owner.reconnecting || machine.transport.owner.reconnectEnabled) {
                    machine.transitionTo(machine.reconnectingState);
                } else {
                    machine.transitionTo(machine.disconnectedState);
                }
                return true;
            case 42:
                machine.ready = false;
                machine.reportError(msg.arg1);
                machine.transitionTo(machine.disconnectedState);
                return true;
            default:
                return false;
        }
    }

    private boolean processDisconnecting(Message msg) {
        switch (msg.what) {
            case 22:
                machine.transport.onDisconnected(msg.arg1);
                if (machine.transport.owner.reconnecting) {
                    machine.transitionTo(machine.reconnectingState);
                } else {
                    machine.transitionTo(machine.disconnectedState);
                }
                return true;
            case 42:
                machine.reportError(msg.arg1);
                machine.transitionTo(machine.disconnectedState);
                return true;
            default:
                return false;
        }
    }

    private boolean processReconnecting(Message msg) {
        switch (msg.what) {
            case 1:
                connect();
                return true;
            case 2:
                machine.transitionTo(machine.disconnectedState);
                return true;
            case 42:
                machine.reportError(msg.arg1);
                machine.transitionTo(machine.disconnectedState);
                return true;
            default:
                return false;
        }
    }

    private void connect() {
        int result = machine.open();
        if (result == 0) {
            machine.transitionTo(machine.connectingState);
        } else {
            retryOrFail(result);
        }
    }

    /**
     * A failed connect is opened again up to retryLimit times; then the error is reported.
     */
    private void retryOrFail(int error) {
        if (machine.retryCount < machine.retryLimit) {
            machine.retryCount++;
            AirohaStateMachine.logger.d("AirohaStateMachine", "state = connect retry " + machine.retryCount);
            connect();
            return;
        }
        machine.retryCount = 0;
        machine.reportError(error);
        machine.transitionTo(machine.disconnectedState);
    }
}
