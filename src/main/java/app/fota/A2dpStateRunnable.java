package app.fota;

import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FotaListener;
import app.spp.LorvevelSppConnection;
import flow.FotaState;
import fota.EraseProgressStage;
import fota.ProgressStage;
import fota.TwsCompareStage;
import fota.TwsEraseStatusStage;
import fota.base.SimpleStage;
import fota.core.ModeStage;
import fota.stage.ComparePartitionStage;
import fota.stage.CompareStage;
import fota.stage.EraseStage;
import fota.stage.ReadStage;
import fota.stage.RelayCommand;
import fota.stage.WriteStateStage;
import image.FotaImage;
import role.FotaRole;
import stage.BaseFotaStage;
import stage.FotaStage;
import stage.SkipType;
import lorvevel.gatt.GattConnection;
import statemachine.AirohaStateMachine;
import statemachine.GattStateMachine;
import lorvevel.fota.LorvevelFotaManager;
import state.DualAction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.media.MediaPlayer;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Runnable shared by several owners, picked by kind: 0 and 1 the dual action (arg: a FotaState)
 * of a LorvevelDeviceSession and of a FotaManager2, posted 1 s after the two queried states; 5 a
 * GattConnection whose scan found the device
 * (arg: the BluetoothDevice), its machines are told to connect again; 6 a LorvevelSppConnection
 * checking A2DP to the address (arg) and reconnecting once it is connected; 8 a DeviceControlImpl
 * playing music (arg: the file) for its sealing read; 9 a LorvevelFotaManager
 * running the dual action (arg) it posted.
 */
public final class A2dpStateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public A2dpStateRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // dual action of a LorvevelDeviceSession (handleDualAction)
                LorvevelDeviceSession session = (LorvevelDeviceSession) target;
                FotaState action = (FotaState) arg;
                session.logger.d("AirohaFotaMgr1568", "function = doDualAction(" + action + ")");
                switch (action) {
                    case StartFota:
                    case RoleSwitch:
                        startTwsFota(session);
                        return;
                    case TwsCommit:
                        // both earbuds hold the checked image: wait for the commit
                        session.startPingTimer();
                        for (Object listener : session.listeners) {
                            if (listener != null) {
                                ((FotaListener) listener).onProgress(100, FotaRole.PARTNER);
                                ((FotaListener) listener).onFinalStateReached();
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                // dual action of a FotaManager2 (notifyDualAction)
                FotaManager2 manager = (FotaManager2) target;
                FotaState action = (FotaState) arg;
                manager.logger.d("AirohaFotaMgr1568Relay", "function = doDualAction(" + action + ")");
                switch (action) {
                    case StartFota:
                        startAgentFota(manager);
                        return;
                    case RoleSwitch:
                        // the main chip is done: the second chip's image goes through the relay
                        try {
                            manager.partnerInputStream = new FileInputStream(new File(manager.relayFilePath));
                        } catch (FileNotFoundException e) {
                            manager.logger.e(e);
                            manager.logError(e.getMessage());
                            manager.setFailure(FotaResultCode.FOTA_BIN_FILE_NOT_FOUND);
                            return;
                        }
                        new RelayStartTask(manager, 1).run();
                        return;
                    case TwsCommit:
                        manager.startPingTimerTask();
                        for (Object listener : manager.listeners) {
                            if (listener != null) {
                                ((FotaListener) listener).onFinalStateReached();
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 5: {
                GattConnection connection = (GattConnection) target;
                ((LorvevelLogger) connection.logger).d("LorvevelGATT", "state = connectable: " + ((BluetoothDevice) arg).getAddress());
                synchronized (connection.dispatcher) {
                    for (Map.Entry<Object, Object> entry : connection.dispatcher.stateMachines.entrySet()) {
                        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattReadyToReconnect");
                        AirohaStateMachine stateMachine = ((GattStateMachine) entry.getValue()).stateMachine;
                        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 1));
                    }
                }
                return;
            }
            case 6: {
                LorvevelSppConnection connection = (LorvevelSppConnection) target;
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice((String) arg);
                int state = LorvevelSppConnection.a2dp.getConnectionState(device);
                ((LorvevelLogger) connection.logger).d("LorvevelSPP", "variable = A2DP state: " + state);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    // doPostActionOfA2dpConnected sleeps, so it runs off the handler thread.
                    new Thread(connection::doPostActionOfA2dpConnected).start();
                }
                return;
            }
            case 8: {
                // the music file (arg) plays while a DeviceControlImpl reads the sealing; its
                // result stops it (DelayedStateAction 19)
                DeviceControlImpl control = (DeviceControlImpl) target;
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource((String) arg);
                    player.prepare();
                    player.start();
                    control.mediaPlayer = player;
                } catch (Exception e) {
                    control.logger2.e(e);
                }
                return;
            }
            case 9:
                ((LorvevelFotaManager) target).runDualAction((DualAction) arg);
                return;
            default:
                return;
        }
    }

    /**
     * Both earbuds from the same file, through the agent (the TWS stage list of the LE manager's
     * startDualFota).
     */
    private static void startTwsFota(LorvevelDeviceSession session) {
        String filePath = session.pendingDualInfo;
        if (filePath == null) {
            session.logger.d("AirohaFotaMgr1568", "state = Both mFilePath and mBinayFile are null");
            return;
        }
        FotaImage image = session.agentImageInfo;
        session.queryInProgress = false;
        BaseFotaStage.transmitInterval = 0;
        BaseFotaStage.totalSize = image.length;
        BaseFotaStage.imageVersion = image.version;
        BaseFotaStage.blockSize = LorvevelDeviceSession.maxImageSize;
        try {
            session.agentStream = new FileInputStream(new File(filePath));
            session.partnerStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            session.logger.e(e);
            session.logError(e.getMessage());
            session.setFailure(FotaResultCode.EXCEPTION);
            return;
        }
        session.logger.d("AirohaFotaMgr1568", "function = startTwsResumableEraseFotaV2StorageExt()");
        session.renewStageQueue();
        session.stageQueue.offer(new SimpleStage(session, 7));
        session.stageQueue.offer(new ModeStage(session, true));
        session.stageQueue.offer(new SimpleStage(session, 0));
        BaseFotaStage eraseStatus = new TwsEraseStatusStage(session);
        BaseFotaStage compareStage = new TwsCompareStage(session);
        SimpleStage cmd3 = new SimpleStage(session, 3);
        SimpleStage cmd10 = new SimpleStage(session, 10);
        WriteStateStage ws1 = new WriteStateStage(session, 0x300, 0);
        WriteStateStage ws2 = new WriteStateStage(session, 0x300, 1);
        ProgressStage progressStage = new ProgressStage(session);
        WriteStateStage ws4 = new WriteStateStage(session, 0x301, 0);
        WriteStateStage ws5 = new WriteStateStage(session, 0x301, 1);
        WriteStateStage ws6 = new WriteStateStage(session, 0x310, 0);
        EraseProgressStage eraseProgressStage = new EraseProgressStage(session);
        BaseFotaStage relay1 = new RelayCommand(session, (byte) 0);
        WriteStateStage ws8 = new WriteStateStage(session, 0x311, 0);
        BaseFotaStage relay2 = new RelayCommand(session, (byte) 1);
        WriteStateStage ws10 = new WriteStateStage(session, 0x311, 1);
        SimpleStage cmd9 = new SimpleStage(session, 9);
        relay1.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, relay2);
        relay1.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, ws10);
        relay2.addNext(SkipType.WritePartnerStateCheckIntegrity_stages, ws10);
        for (FotaStage stage : new FotaStage[]{compareStage, cmd3, ws1, ws4}) {
            eraseStatus.addNext(SkipType.Compare_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{compareStage, cmd10, ws1, ws2, progressStage, ws4, ws5}) {
            eraseStatus.addNext(SkipType.CompareErase_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{cmd10, ws1, ws2, progressStage, ws4, ws5}) {
            compareStage.addNext(SkipType.Erase_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{cmd10, ws2, ws5}) {
            compareStage.addNext(SkipType.Client_Erase_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{cmd10, ws1, ws2, progressStage, ws4, ws5, ws6, eraseProgressStage}) {
            compareStage.addNext(SkipType.All_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{cmd3, ws1, ws4}) {
            compareStage.addNext(SkipType.Sinlge_StateUpdate_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{eraseStatus, compareStage, cmd3, cmd10, ws1, ws2, progressStage, ws4, ws5, ws6,
                eraseProgressStage, relay1, ws8, relay2, ws10, cmd9}) {
            session.stageQueue.offer(stage);
        }
        session.startPollStageQueue();
    }

    /**
     * The main chip of a dual-chip device: the single stage list of FotaStateTask with the TWS
     * states, ending with the state query of both chips, so that the second chip follows
     * (RoleSwitch).
     */
    private static void startAgentFota(FotaManager2 manager) {
        String filePath = manager.filePath;
        if (filePath == null) {
            manager.logger.d("AirohaFotaMgr1568Relay", "state = Both mFilePath and mBinayFile are null");
            return;
        }
        FotaImage image = manager.agentInfo;
        manager.queryStarted = false;
        BaseFotaStage.imageAddress = image.address;
        BaseFotaStage.totalSize = image.length;
        BaseFotaStage.blockSize = FotaManager2.defaultBufferSize;
        BaseFotaStage.imageVersion = image.version;
        try {
            manager.agentInputStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            manager.logger.e(e);
            manager.logError(e.getMessage());
            manager.setFailure(FotaResultCode.EXCEPTION);
            return;
        }
        manager.logger.d("AirohaFotaMgr1568Relay", "function = startResumableEraseProgramFotaV2StorageExt()");
        manager.renewStageQueue();
        manager.stageQueue.offer(new SimpleStage(manager, 1));
        manager.stageQueue.offer(new ModeStage(manager, false));
        manager.stageQueue.offer(new SimpleStage(manager, 0));
        BaseFotaStage readStage = new ReadStage(manager);
        BaseFotaStage comparePartitionStage = new ComparePartitionStage(manager);
        WriteStateStage writeState768 = new WriteStateStage(manager, 0x300, 0);
        CompareStage compareStage = new CompareStage(manager);
        WriteStateStage writeState769 = new WriteStateStage(manager, 0x301, 0);
        WriteStateStage writeState784 = new WriteStateStage(manager, 0x310, 0);
        EraseStage eraseStage = new EraseStage(manager);
        RelayCommand relayCommand = new RelayCommand(manager, (byte) 0);
        WriteStateStage writeState785 = new WriteStateStage(manager, 0x311, 0);
        SimpleStage lastStage = new SimpleStage(manager, 9);
        readStage.addNext(SkipType.Compare_stages, comparePartitionStage);
        readStage.addNext(SkipType.CompareErase_stages, comparePartitionStage);
        readStage.addNext(SkipType.CompareErase_stages, writeState768);
        readStage.addNext(SkipType.CompareErase_stages, compareStage);
        comparePartitionStage.addNext(SkipType.Erase_stages, writeState768);
        comparePartitionStage.addNext(SkipType.Erase_stages, compareStage);
        for (FotaStage stage : new FotaStage[]{writeState768, compareStage, writeState769, writeState784, eraseStage}) {
            comparePartitionStage.addNext(SkipType.All_stages, stage);
        }
        for (FotaStage stage : new FotaStage[]{readStage, comparePartitionStage, new SimpleStage(manager, 3), writeState768, compareStage,
                writeState769, writeState784, eraseStage, relayCommand, writeState785, lastStage}) {
            manager.stageQueue.offer(stage);
        }
        manager.startPollStageQueue();
    }
}
