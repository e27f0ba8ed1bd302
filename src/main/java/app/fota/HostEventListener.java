/*
 * Turns host connection callbacks into FotaManager actions for the host, agent and partner links.
 * A connect sets H4 transport and starts the matching link's scheduler; an initialization notifies
 * listeners, and for the partner also starts the ping timer. A host or agent disconnect stops the
 * ping and response timers, empties the stage queue, and then uses the manager's commitPending,
 * busy and pinging flags to reopen the link, stay quiet, or report an abnormal disconnection.
 * Errors mostly only log, except that a host error clears pinging, which changes how a later
 * disconnect is handled.
 */
package app.fota;

import app.lorvevel.control.FotaListener;
import app.gartevik.HostStateListener;
import com.lorvevel.liblogger.LorvevelLogger;
import config.FotaConfig;
import events.FotaEvent;
import logging.LogHelper;
import role.FotaRole;
import transport.TransportMode;

import java.util.Iterator;

/**
 * Routes host-state callbacks to the shared FotaManager. hostType picks which of the manager's
 * links (link, agentLink, partnerLink) an event refers to, so one class serves all three.
 */
public final class HostEventListener implements HostStateListener {
    // 0: host link, 1: agent link, otherwise partner link
    public final int hostType;
    /**
     * Every instance shares this manager, so flags written here (pinging, and the static
     * FotaConfig.useFlags) are seen by all three listeners and by the timer tasks.
     */
    public final FotaManager manager;

    /**
     * The host type is stored unchecked; any value other than 0 or 1 is treated as the partner.
     */
    public HostEventListener(FotaManager manager, int i) {
        this.hostType = i;
        this.manager = manager;
    }

    @Override
    public final void onHostInitialized() {
        FotaManager manager;
        switch (this.hostType) {
            case 0:
                manager = this.manager;
                LorvevelLogger lorvevelLogger = manager.logger;
                FotaRole fotaRole = FotaManager.role;
                lorvevelLogger.d("LorvevelLeaFotaMgr", "function = onHostInitialized()");
                // Host and agent initialization send the same AgentReconnect event; only the log
                // text differs.
                manager.notifyStateUpdate(FotaEvent.AgentReconnect);
                return;
            case 1:
                manager = this.manager;
                LorvevelLogger lorvevelLogger2 = manager.logger;
                FotaRole fotaRole2 = FotaManager.role;
                lorvevelLogger2.d("LorvevelLeaFotaMgr", "function = Agent onHostInitialized()");
                manager.getClass();
                manager.notifyStateUpdate(FotaEvent.AgentReconnect);
                return;
            default:
                manager = this.manager;
                LorvevelLogger lorvevelLogger3 = manager.logger;
                FotaRole fotaRole3 = FotaManager.role;
                lorvevelLogger3.e("LorvevelLeaFotaMgr", "function = Partner onHostInitialized");
                // Starting the ping timer here means CancelTimerTask ping ticks begin once the
                // partner host is initialized, before PartnerConnect is delivered.
                manager.startPingTimerTask();
                manager.notifyStateUpdate(FotaEvent.PartnerConnect);
                manager.logger.d("LorvevelLeaFotaMgr", "state = continue FOTA");
                return;
        }
    }

    @Override
    public final void onHostWaitingConnectable() {
        switch (this.hostType) {
            // The host link ignores this callback entirely; the agent and partner cases only log
            // it.
            case 0:
                return;
            case 1:
                FotaManager leaFotaManager = this.manager;
                LorvevelLogger lorvevelLogger = leaFotaManager.logger;
                FotaRole fotaRole = FotaManager.role;
                lorvevelLogger.e("LorvevelLeaFotaMgr", "function = Agent onHostWaitingConnectable");
                return;
            default:
                FotaManager leaFotaManager2 = this.manager;
                LorvevelLogger lorvevelLogger2 = leaFotaManager2.logger;
                FotaRole fotaRole2 = FotaManager.role;
                lorvevelLogger2.e("LorvevelLeaFotaMgr", "function = Partner onHostWaitingConnectable");
                return;
        }
    }

    @Override
    public final void onHostConnected(int i) {
        FotaManager leaFotaManager;
        switch (this.hostType) {
            case 0:
                leaFotaManager = this.manager;
                LorvevelLogger lorvevelLogger = leaFotaManager.logger;
                FotaRole fotaRole = FotaManager.role;
                lorvevelLogger.d("LorvevelLeaFotaMgr", "function = onHostConnected()");
                // Transport mode is set before startScheduler on each link, so the scheduler
                // starts with H4 already chosen.
                leaFotaManager.link.setTransportMode(TransportMode.H4);
                leaFotaManager.link.startScheduler();
                return;
            case 1:
                leaFotaManager = this.manager;
                LorvevelLogger lorvevelLogger2 = leaFotaManager.logger;
                FotaRole fotaRole2 = FotaManager.role;
                lorvevelLogger2.d("LorvevelLeaFotaMgr", "function = Agent onHostConnected()");
                leaFotaManager.agentLink.setTransportMode(TransportMode.H4);
                leaFotaManager.agentLink.startScheduler();
                return;
            default:
                leaFotaManager = this.manager;
                LorvevelLogger lorvevelLogger3 = leaFotaManager.logger;
                FotaRole fotaRole3 = FotaManager.role;
                lorvevelLogger3.e("LorvevelLeaFotaMgr", "function = Partner onHostConnected");
                leaFotaManager.partnerLink.setTransportMode(TransportMode.H4);
                leaFotaManager.partnerLink.startScheduler();
                // Only the partner link gets a data listener here, registered with
                // partnerDataCallback under the manager's log tag.
                leaFotaManager.partnerLink.addDataListener("LorvevelLeaFotaMgr", leaFotaManager.partnerDataCallback);
                return;
        }
    }

    @Override
    public final void onHostDisconnected(int i) {
        switch (this.hostType) {
            case 0:
                FotaManager leaFotaManager2 = this.manager;
                LorvevelLogger lorvevelLogger = leaFotaManager2.logger;
                FotaRole fotaRole = FotaManager.role;
                lorvevelLogger.d("LorvevelLeaFotaMgr", "function = onHostDisconnected()");
                // Timers are stopped and the manager reset before the queue is cleared, so neither
                // a ping tick nor the response timeout is left acting on stages that are being
                // dropped.
                leaFotaManager2.stopPingTimerTask();
                leaFotaManager2.cancelResponseTimeout();
                leaFotaManager2.reset();
                // The queue may be null if it was never created; currentStage is cleared only when
                // the queue exists.
                if (leaFotaManager2.stageQueue != null) {
                    leaFotaManager2.logger.d("LorvevelLeaFotaMgr", "state = clear mStagesQueue");
                    leaFotaManager2.stageQueue.clear();
                    leaFotaManager2.currentStage = null;
                }
                leaFotaManager2.logger.d("LorvevelLeaFotaMgr", "variable = mIsDoingRoleSwitch: false");
                LogHelper.appendAndLogBoolean(new StringBuilder("variable = mIsDoingCommit: "),
                        leaFotaManager2.commitPending, leaFotaManager2.logger, "LorvevelLeaFotaMgr");
                // With commitPending set, listeners hear AgentDisconnect and onCommitDisconnected,
                // and a busy manager reopens the host link. Otherwise a pending ping means the
                // link dropped unexpectedly: pinging and the global useFlags are cleared and
                // ABNORMALLY_DISCONNECTED is reported. For example, pinging true and commitPending
                // false reports once, and a repeat disconnect then finds pinging false and returns
                // silently.
                if (leaFotaManager2.commitPending) {
                    leaFotaManager2.notifyStateUpdate(FotaEvent.AgentDisconnect);
                    Iterator it = leaFotaManager2.listeners.iterator();
                    while (it.hasNext()) {
                        FotaListener fotaListener = (FotaListener) it.next();
                        // Null entries in the listener list are skipped rather than called.
                        if (fotaListener != null) {
                            fotaListener.onCommitDisconnected();
                        }
                    }
                    // If busy, the host link is reopened. Otherwise only pinging is cleared, which
                    // keeps a later disconnect from being treated as abnormal.
                    if (leaFotaManager2.busy) {
                        leaFotaManager2.link.reopen();
                        return;
                    } else {
                        leaFotaManager2.pinging = false;
                        return;
                    }
                } else if (leaFotaManager2.pinging) {
                    leaFotaManager2.pinging = false;
                    FotaConfig.useFlags = false;
                    leaFotaManager2.notifyError(FotaResultCode.ABNORMALLY_DISCONNECTED);
                    return;
                } else {
                    return;
                }
            case 1:
                FotaManager leaFotaManager3 = this.manager;
                LorvevelLogger lorvevelLogger2 = leaFotaManager3.logger;
                FotaRole fotaRole2 = FotaManager.role;
                lorvevelLogger2.d("LorvevelLeaFotaMgr", "function = Agent onHostDisconnected()");
                // Unlike the host case, the agent case sends AgentDisconnect unconditionally and
                // before teardown; the teardown and flag handling that follow mirror the host
                // case.
                leaFotaManager3.notifyStateUpdate(FotaEvent.AgentDisconnect);
                leaFotaManager3.logger.d("LorvevelLeaFotaMgr", "function = handleHostDisconnectedEvent()");
                leaFotaManager3.stopPingTimerTask();
                leaFotaManager3.cancelResponseTimeout();
                leaFotaManager3.reset();
                if (leaFotaManager3.stageQueue != null) {
                    leaFotaManager3.logger.d("LorvevelLeaFotaMgr", "state = clear mStagesQueue");
                    leaFotaManager3.stageQueue.clear();
                    leaFotaManager3.currentStage = null;
                }
                leaFotaManager3.logger.d("LorvevelLeaFotaMgr", "variable = mIsDoingRoleSwitch: false");
                LogHelper.appendAndLogBoolean(new StringBuilder("variable = mIsDoingCommit: "),
                        leaFotaManager3.commitPending, leaFotaManager3.logger, "LorvevelLeaFotaMgr");
                // AgentDisconnect was already sent above, so the commit branch here only calls
                // onCommitDisconnected.
                if (leaFotaManager3.commitPending) {
                    Iterator it2 = leaFotaManager3.listeners.iterator();
                    while (it2.hasNext()) {
                        FotaListener fotaListener2 = (FotaListener) it2.next();
                        if (fotaListener2 != null) {
                            fotaListener2.onCommitDisconnected();
                        }
                    }
                    if (leaFotaManager3.busy) {
                        leaFotaManager3.link.reopen();
                        return;
                    } else {
                        leaFotaManager3.pinging = false;
                        return;
                    }
                } else if (leaFotaManager3.pinging) {
                    leaFotaManager3.pinging = false;
                    FotaConfig.useFlags = false;
                    leaFotaManager3.notifyError(FotaResultCode.ABNORMALLY_DISCONNECTED);
                    return;
                } else {
                    return;
                }
            default:
                FotaManager leaFotaManager4 = this.manager;
                LorvevelLogger lorvevelLogger3 = leaFotaManager4.logger;
                FotaRole fotaRole3 = FotaManager.role;
                lorvevelLogger3.e("LorvevelLeaFotaMgr", "function = Partner onHostDisconnected");
                // A partner disconnect only notifies listeners and leaves the stage queue, timers
                // and flags as they were.
                leaFotaManager4.notifyStateUpdate(FotaEvent.PartnerDisconnect);
                return;
        }
    }

    @Override
    public final void onHostError(int i) {
        switch (this.hostType) {
            case 0:
                FotaManager leaFotaManager = this.manager;
                LorvevelLogger lorvevelLogger = leaFotaManager.logger;
                FotaRole fotaRole = FotaManager.role;
                lorvevelLogger.d("LorvevelLeaFotaMgr", "function = onHostError(" + i + ")");
                // Clearing pinging here means a disconnect that follows this error takes the quiet
                // branch instead of reporting ABNORMALLY_DISCONNECTED, unless commitPending is
                // set.
                leaFotaManager.pinging = false;
                leaFotaManager.logError("Connection Error: " + i);
                return;
            case 1:
                FotaManager leaFotaManager2 = this.manager;
                LorvevelLogger lorvevelLogger2 = leaFotaManager2.logger;
                FotaRole fotaRole2 = FotaManager.role;
                lorvevelLogger2.d("LorvevelLeaFotaMgr", "function = Agent onHostError(" + i + ")");
                // The agent error leaves pinging unchanged, so a following agent disconnect can
                // still report an abnormal disconnection.
                leaFotaManager2.logError("Connection Error: " + i);
                return;
            default:
                FotaManager leaFotaManager3 = this.manager;
                LorvevelLogger lorvevelLogger3 = leaFotaManager3.logger;
                FotaRole fotaRole3 = FotaManager.role;
                // A partner error is only logged; no manager state changes.
                lorvevelLogger3.e("LorvevelLeaFotaMgr", "function = Partner onHostError: " + i);
                return;
        }
    }
}
