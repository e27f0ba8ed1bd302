/*
 * Runs one of three deferred actions for a LorvevelPlugin, chosen by the action code given at
 * construction. Action 0 initializes DeviceFlowManager with the application context of the
 * plugin's activity. Action 1 attaches the plugin's mmiListener to the manager's connector, and
 * any other code detaches it. The connector is read from DeviceFlowManager.INSTANCE on each run.
 */
package lorvevel.plugin;

import android.content.Context;

import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.mmi.LorvevelMmiConnector;

public final class DeferredActionRunnable implements Runnable {
    public final int action;
    public final LorvevelPlugin owner;

    public DeferredActionRunnable(LorvevelPlugin lorvevelPlugin, int action) {
        this.action = action;
        this.owner = lorvevelPlugin;
    }

    @Override
    public final void run() {
        LorvevelPlugin lorvevelPlugin = this.owner;
        switch (action) {
            case 0: {
                boolean initialized = LorvevelPlugin.initialized;
                DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
                Context activity = lorvevelPlugin.activity;
                manager.init(activity.getApplicationContext());
                return;
            }
            case 1: {
                boolean initialized = LorvevelPlugin.initialized;
                LorvevelMmiConnector connector = DeviceFlowManager.INSTANCE.mLorvevelConnector;
                // Re-register the listener so it is only attached once
                connector.unregisterConnectionListener(lorvevelPlugin.mmiListener);
                connector.registerConnectionListener(lorvevelPlugin.mmiListener);
                return;
            }
            default: {
                boolean initialized = LorvevelPlugin.initialized;
                // Detaching alone, without re-registering, is what distinguishes this branch from
                // action 1.
                DeviceFlowManager.INSTANCE.mLorvevelConnector.unregisterConnectionListener(lorvevelPlugin.mmiListener);
                return;
            }
        }
    }
}
