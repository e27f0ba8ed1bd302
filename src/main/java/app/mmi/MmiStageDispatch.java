/*
 * Builds and parses the exchanges chosen by mode. buildRequest frames a payload, offers it to the
 * shared send queue and records it in commandMap. onResponse later checks the reply's command id,
 * fixed bytes and status, updates that recorded command and informs listeners. Static state links
 * the modes: a mode 1 reply sets MmiStage.partnerMode, which modes 5, 6 and 10 to 13 copy into
 * KeyMapCodec before encoding or decoding key maps, and the mode 5 and 6 replies append their
 * entries to AdvertisingFlags.flagsAll. Only some branches set done and resultIndex; the others
 * leave them untouched.
 */
package app.mmi;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.protocol.SendState;

import packet.CommandPacket;
import util.ByteUtils;
import codec.KeyMapCodec;
import app.ble.flags.AdvertisingFlags;
import role.FotaRole;
import gesture.GestureEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One class serves many request/response pairs. mode picks the branch in both buildRequest and
 * onResponse, so a mode value must mean the same exchange in both switches. Modes 0 to 13 have
 * their own branches; any other value falls through to default in both methods.
 */
public final class MmiStageDispatch extends MmiStage {
    // Selects which request this stage sends and how its response is parsed.
    public final int mode;

    /**
     * Sets only mode. Several modes send or match against commandId or responseCommandId, so those must be
     * set by the base class or the caller before sending.
     */
    public MmiStageDispatch(LorvevelMmiConnector mmiConnector, int mode) {
        super(mmiConnector);
        this.mode = mode;
    }

    /**
     * Makes a mode 3 stage with commandId 3328 and messageType 91; the mode 3 branch of
     * buildRequest builds its CommandPacket from the constant 3 and does not pass commandId
     * itself.
     */
    public MmiStageDispatch(LorvevelMmiConnector mmiConnector) {
        super(mmiConnector);
        this.mode = 3;
        this.commandId = 3328;
        this.messageType = 91;
    }

    @Override
    public void buildRequest() {
        // Each branch queues its request and also records it in commandMap under a key.
        // onResponse looks it up by the same key to set its state, so the keys in both methods
        // must stay in step.
        Map cmds = this.commandMap;
        ConcurrentLinkedQueue que = this.queue;

        switch (this.mode) {
            case 0: {
                // The payload is the two bytes 0 and 11, and the mode 0 reply must echo 11 at byte
                // 7.
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                byteout.write(0);
                byteout.write(11);
                byte[] cmd = byteout.toByteArray();
                Command cm = new Command(cmd, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 1: {
                // The payload is null. The request is stored under the fixed key
                // "MmiStageCheckAgentChannel" rather than this.name, and onResponse reads the
                // same literal key.
                Command cm = new Command(null, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put("MmiStageCheckAgentChannel", cm);
                break;
            }
            case 2: {
                // The payload is the two-byte form of 5, and the mode 2 reply must carry module id
                // 5 in bytes 6 and 7.
                byte[] data = ByteUtils.shortToBytes((short) 5);
                Command cm = new Command(data, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 3: {
                // Unlike the other branches, the queued item is a CommandPacket built from the
                // constant 3; no payload or id from this stage is passed to it here.
                CommandPacket pkt = new CommandPacket(3);
                que.offer(pkt);
                cmds.put(this.name, pkt);
                break;
            }
            case 4: {
                // The payload is the two-byte form of 6, and the mode 4 reply must carry 6 at byte
                // 6.
                byte[] data = ByteUtils.shortToBytes((short) 6);
                Command cm = new Command(data, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 5: {
                // The four-byte payload is the two bytes of -3353 followed by the two bytes of
                // 100. The id is fixed at 2560, not commandId, and the response branch accepts
                // only command 2560.
                byte[] first = ByteUtils.shortToBytes((short) -3353);
                byte[] second = ByteUtils.shortToBytes((short) 100);
                byte[] data = new byte[]{first[0], first[1], second[0], second[1]};
                Command cm = new Command(data, (byte) 90, 2560);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 6: {
                byte[] first = ByteUtils.shortToBytes((short) -3353);
                byte[] second = ByteUtils.shortToBytes((short) 100);
                byte[] data = new byte[]{first[0], first[1], second[0], second[1]};
                // Same payload and id as mode 5, but wrapped, so the queue and the map
                // hold a CommandPacket.
                CommandPacket pkt = wrap(new Command(data, (byte) 90, 2560));
                que.offer(pkt);
                cmds.put(this.name, pkt);
                break;
            }
            case 7: {
                // The payload is the two-byte form of 7. The mode 7 reply is matched against the
                // literal 2305, not commandId, and must carry module id 7.
                byte[] data = ByteUtils.shortToBytes((short) 7);
                Command cm = new Command(data, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 8: {
                // Same layout as mode 5, but the first short is -3350; the mode 8 reply is
                // accepted only as command 2560.
                byte[] first = ByteUtils.shortToBytes((short) -3350);
                byte[] second = ByteUtils.shortToBytes((short) 100);
                byte[] data = new byte[]{first[0], first[1], second[0], second[1]};
                Command cm = new Command(data, (byte) 90, 2560);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 9: {
                // Same payload as mode 8, sent through wrap.
                byte[] first = ByteUtils.shortToBytes((short) -3350);
                byte[] second = ByteUtils.shortToBytes((short) 100);
                byte[] data = new byte[]{first[0], first[1], second[0], second[1]};
                CommandPacket pkt = wrap(new Command(data, (byte) 90, 2560));
                que.offer(pkt);
                cmds.put(this.name, pkt);
                break;
            }
            case 10: {
                // isRelay and relayEnabled are static fields on KeyMapCodec. They are assigned right
                // before each build so the build uses this stage's relay and the current
                // partnerMode.
                KeyMapCodec.isRelay = this.relay;
                KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                // The encoder reads the shared static AdvertisingFlags.flagsExtra, so its contents
                // at build time decide the payload. partnerMode holds whatever the last mode 1
                // reply set.
                byte[] rawData = KeyMapCodec.encodeKeyMap(AdvertisingFlags.flagsExtra);
                // The two header bytes 231 and 242 are placed before the encoded map, so a 10-byte
                // map becomes a 12-byte payload.
                byte[] data = new byte[rawData.length + 2];
                data[0] = (byte) 231;
                data[1] = (byte) 242;
                System.arraycopy(rawData, 0, data, 2, rawData.length);
                Command cm = new Command(data, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 11: {
                KeyMapCodec.isRelay = this.relay;
                KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                byte[] rawData = KeyMapCodec.encodeKeyMap(AdvertisingFlags.flagsExtra);
                byte[] data = new byte[rawData.length + 2];
                data[0] = (byte) 231;
                data[1] = (byte) 242;
                System.arraycopy(rawData, 0, data, 2, rawData.length);
                // Same payload as mode 10, but sent through wrap with responseCommandId instead of
                // commandId.
                CommandPacket pkt = wrap(new Command(data, (byte) 90, this.responseCommandId));
                que.offer(pkt);
                cmds.put(this.name, pkt);
                break;
            }
            case 12: {
                KeyMapCodec.isRelay = this.relay;
                KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                // Peer variant: encodePeerKeyMap with the header bytes 239 and 242.
                byte[] rawData = KeyMapCodec.encodePeerKeyMap(AdvertisingFlags.flagsExtra);
                byte[] data = new byte[rawData.length + 2];
                data[0] = (byte) 239;
                data[1] = (byte) 242;
                System.arraycopy(rawData, 0, data, 2, rawData.length);
                Command cm = new Command(data, (byte) 90, this.commandId);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
            case 13: {
                KeyMapCodec.isRelay = this.relay;
                KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                byte[] rawData = KeyMapCodec.encodePeerKeyMap(AdvertisingFlags.flagsExtra);
                byte[] data = new byte[rawData.length + 2];
                data[0] = (byte) 239;
                data[1] = (byte) 242;
                System.arraycopy(rawData, 0, data, 2, rawData.length);
                // Same payload as mode 12, sent through wrap with responseCommandId.
                CommandPacket pkt = wrap(new Command(data, (byte) 90, this.responseCommandId));
                que.offer(pkt);
                cmds.put(this.name, pkt);
                break;
            }
            default: {
                // Any mode outside 0 to 13 sends the two-byte forms of -3344 and 1 under the fixed
                // id 2560, and the default reply branch expects exactly nine bytes.
                byte[] first = ByteUtils.shortToBytes((short) -3344);
                byte[] second = ByteUtils.shortToBytes((short) 1);
                byte[] data = new byte[]{first[0], first[1], second[0], second[1]};
                Command cm = new Command(data, (byte) 90, 2560);
                que.offer(cm);
                cmds.put(this.name, cm);
                break;
            }
        }
    }

    @Override
    public void onResponse(int command, byte[] data, byte status, int channel) {
        // Most branches first reject replies not meant for them, by command id, channel or a fixed
        // byte, and return without touching the recorded command. Mode 0 and default instead mark
        // it NotSend and reset done to false and resultIndex to -1. Mode 3 accepts every reply.
        Map cmds;

        switch (this.mode) {
            case 0: {
                // Byte 7 is read with no length check, so the reply must hold at least eight
                // bytes.
                byte b = data[7];
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                if (b != 11) {
                    this.done = false;
                    this.resultIndex = -1;
                    cm.state = SendState.NotSend;
                    break;
                }
                LogHelper.logValue("MmiStageAncOff resp status: ", status, this.logger, this.name);
                MmiListenerManager lmgr = this.listenerManager;
                // onQuit goes to every listener before status is examined. On success only the
                // command state changes; done and resultIndex are not set.
                for (MmiListener listener : lmgr.listeners.values()) {
                    if (listener != null) {
                        listener.onQuit();
                    }
                }
                if (status == 0) {
                    cm.state = SendState.Success;
                } else {
                    cm.state = SendState.NotSend;
                }
                break;
            }
            case 1: {
                // Here the channel argument, not command, decides whether the reply belongs to
                // this mode; any channel other than 91 is ignored.
                if (channel != 91) {
                    return;
                }
                this.logger.d("MmiStageCheckAgentChannel", LogHelper.concat(status, "resp status: "));
                cmds = this.commandMap;
                Command cm = (Command) cmds.get("MmiStageCheckAgentChannel");
                if (status != 0) {
                    cm.state = SendState.NotSend;
                    return;
                }
                cm.state = SendState.Success;
                // Byte 7 is read only after a zero status, so on failure partnerMode keeps its
                // earlier value.
                byte flag = data[7];
                boolean enabled = flag == 1;
                // This is a static field, and later key map builds copy it into KeyMapCodec. Any
                // flag value other than 1 counts as disabled.
                MmiStage.partnerMode = enabled;
                // The listeners here come from connector.device cast to MmiListenerManager, not
                // from listenerManager as in the other branches.
                MmiListenerManager lmgr = (MmiListenerManager) this.connector.device;
                for (MmiListener listener : lmgr.listeners.values()) {
                    if (listener != null) {
                        listener.notifyAgentIsRight(enabled);
                    }
                }
                break;
            }
            case 2: {
                LogHelper.logHex(data, "", new StringBuilder("MmiStageGetAncStatus resp packet: "), this.logger, this.name);
                // The reply must carry commandId and a zero at byte 8. A mismatch returns before
                // the command state is touched.
                if (command != this.commandId || data[8] != 0) {
                    return;
                }
                short modId = ByteUtils.bytesToShort(data[7], data[6]);
                LogHelper.logValue("module id = ", modId, this.logger, this.name);
                // A module id other than 5 returns without touching the command state.
                if (modId != 5) {
                    return;
                }
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                // Only done, resultIndex and the command state follow status; the notification
                // below runs either way, so listeners get the values even when status is nonzero.
                if (status == 0) {
                    cm.state = SendState.Success;
                    this.done = true;
                    this.resultIndex = 0;
                } else {
                    cm.state = SendState.NotSend;
                }
                // Byte 9 is the current value, so the reply needs at least ten bytes. With 12 or
                // more bytes the percentage comes from bytes 10 and 11; otherwise 100 is reported,
                // so an 11-byte reply reports 100.
                byte currentAnc = data[9];
                if (data.length >= 12) {
                    short volPercent = ByteUtils.bytesToShort(data[11], data[10]);
                    MmiListenerManager lmgr = this.listenerManager;
                    for (MmiListener listener : lmgr.listeners.values()) {
                        if (listener != null) {
                            listener.notifyAncStatus(currentAnc, volPercent);
                        }
                    }
                } else {
                    MmiListenerManager lmgr = this.listenerManager;
                    for (MmiListener listener : lmgr.listeners.values()) {
                        if (listener != null) {
                            listener.notifyAncStatus(currentAnc, (short) 100);
                        }
                    }
                }
                break;
            }
            case 3: {
                // Pairs are read from byte 6 in steps of two while a second byte remains. For an
                // 11-byte reply i takes 6 and 8, giving pairs (6,7) and (8,9), and byte 10 is
                // dropped.
                ArrayList<BytePair> pairs = new ArrayList<>();
                int i = 6;
                while (i < data.length - 1) {
                    BytePair bp = new BytePair();
                    bp.first = data[i];
                    bp.second = data[i + 1];
                    pairs.add(bp);
                    i += 2;
                }
                // The search stops at the first pair whose first byte is 5. If none is found it
                // only logs, and the stage still completes below.
                BytePair partnerPair = null;
                Iterator<BytePair> it = pairs.iterator();
                while (it.hasNext()) {
                    BytePair bp = it.next();
                    if (bp.first == 5) {
                        partnerPair = bp;
                        break;
                    }
                }
                if (partnerPair == null) {
                    this.logger.d(this.name, "partner not existing");
                }
                // Mode 3 sets done and resultIndex without touching the recorded command state.
                this.done = true;
                this.resultIndex = 0;
                break;
            }
            case 4: {
                this.logger.d(this.name, LogHelper.appendHex(data, "", new StringBuilder("MmiStageGetGameMode resp packet: ")));
                if (command != this.commandId || data[8] != 0) {
                    return;
                }
                // After the id and byte 8 checks, byte 6 must be 6, the value sent in the mode 4
                // request; byte 9 is then the reported mode.
                if (data[6] != 6) {
                    return;
                }
                byte mode = data[9];
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                // Listeners are notified whatever status was, and this mode never sets done or
                // resultIndex.
                if (status == 0) {
                    cm.state = SendState.Success;
                } else {
                    cm.state = SendState.NotSend;
                }
                MmiListenerManager lmgr = this.listenerManager;
                for (MmiListener listener : lmgr.listeners.values()) {
                    if (listener != null) {
                        listener.notifyGameModeState(mode);
                    }
                }
                break;
            }
            case 5: {
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageGetKeyMap "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                // At least eight bytes are needed because the length field is read from bytes 6
                // and 7.
                if (command != 2560 || data.length < 8) {
                    return;
                }
                short nvkeyLength = ByteUtils.bytesToShort(data[7], data[6]);
                LogHelper.logValue("MmiStageGetKeyMap resp length: ", nvkeyLength, this.logger, this.name);
                // A length of 0 falls back to the KeyMapCodec defaults. Both paths add entries to
                // the shared flagsAll and notify under the role chosen by relay.
                if (nvkeyLength == 0) {
                    this.logger.d(this.name, "It doesn't exist key action setting.");
                    // relay and partnerMode are copied into the static KeyMapCodec fields before
                    // defaultEntries, so the defaults are produced with this stage's settings.
                    KeyMapCodec.isRelay = this.relay;
                    KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                    ArrayList<GestureEntry> defaults = KeyMapCodec.defaultEntries();
                    for (GestureEntry ge : defaults) {
                        AdvertisingFlags.flagsAll.add(ge);
                    }
                    MmiListenerManager lmgr = this.listenerManager;
                    // The role is PARTNER when relay is set and AGENT otherwise, and its id goes
                    // with the list to notifyList.
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyList(roleId, defaults);
                } else {
                    // Everything from byte 8 on is key data; a 20-byte reply yields 12 bytes,
                    // which pass through ByteUtils.decode before KeyMapCodec.decodeEntries. The
                    // length field only picks the branch and does not bound this copy.
                    byte[] keyData = new byte[data.length - 8];
                    System.arraycopy(data, 8, keyData, 0, data.length - 8);
                    KeyMapCodec.isRelay = this.relay;
                    KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                    ArrayList<GestureEntry> parsed = KeyMapCodec.decodeEntries(ByteUtils.decode(keyData));
                    for (GestureEntry ge : parsed) {
                        AdvertisingFlags.flagsAll.add(ge);
                    }
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyList(roleId, parsed);
                }
                // Both paths mark Success and complete the stage; status is not looked at in this
                // mode, and nothing here clears flagsAll.
                Command cm = (Command) this.commandMap.get(this.name);
                cm.state = SendState.Success;
                this.done = true;
                this.resultIndex = 0;
                break;
            }
            case 6: {
                // Parsing is the same as in mode 5; the two modes differ only on the request side,
                // where mode 6 sent a wrapped packet.
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageGetKeyMap "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                if (command != 2560 || data.length < 8) {
                    return;
                }
                short nvkeyLength = ByteUtils.bytesToShort(data[7], data[6]);
                LogHelper.logValue("MmiStageGetKeyMap resp length: ", nvkeyLength, this.logger, this.name);
                if (nvkeyLength == 0) {
                    this.logger.d(this.name, "It doesn't exist key action setting.");
                    KeyMapCodec.isRelay = this.relay;
                    KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                    ArrayList<GestureEntry> defaults = KeyMapCodec.defaultEntries();
                    for (GestureEntry ge : defaults) {
                        AdvertisingFlags.flagsAll.add(ge);
                    }
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyList(roleId, defaults);
                } else {
                    byte[] keyData = new byte[data.length - 8];
                    System.arraycopy(data, 8, keyData, 0, data.length - 8);
                    KeyMapCodec.isRelay = this.relay;
                    KeyMapCodec.relayEnabled = MmiStage.partnerMode;
                    ArrayList<GestureEntry> parsed = KeyMapCodec.decodeEntries(ByteUtils.decode(keyData));
                    for (GestureEntry ge : parsed) {
                        AdvertisingFlags.flagsAll.add(ge);
                    }
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyList(roleId, parsed);
                }
                Command cm = (Command) this.commandMap.get(this.name);
                cm.state = SendState.Success;
                this.done = true;
                this.resultIndex = 0;
                break;
            }
            case 7: {
                LogHelper.logHex(data, "", new StringBuilder("resp packet: "), this.logger, this.name);
                if (command != 2305 || data[8] != 0) {
                    return;
                }
                short modId = ByteUtils.bytesToShort(data[7], data[6]);
                LogHelper.logValue("module id = ", modId, this.logger, this.name);
                if (modId != 7) {
                    return;
                }
                // Bytes 9 and 10 give the value passed to notifyGetPassThruGain, so the reply must
                // hold at least eleven bytes.
                short volPercent = ByteUtils.bytesToShort(data[10], data[9]);
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                // Listeners get the value whatever status was; only done, resultIndex and the
                // command state depend on success.
                if (status == 0) {
                    cm.state = SendState.Success;
                    this.done = true;
                    this.resultIndex = 0;
                } else {
                    cm.state = SendState.NotSend;
                }
                MmiListenerManager lmgr = this.listenerManager;
                for (MmiListener listener : lmgr.listeners.values()) {
                    if (listener != null) {
                        listener.notifyGetPassThruGain(volPercent);
                    }
                }
                break;
            }
            case 8: {
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageGetVaIndex "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                // Only command 2560 is taken, the fixed id sent by the mode 8 request.
                if (command != 2560) {
                    return;
                }
                short nvkeyLength = ByteUtils.bytesToShort(data[7], data[6]);
                // A reply passes when the length field is 0, or when it is exactly nine bytes.
                // With length 1, byte 8 is the value, and any other length reports -1. For
                // example, length 0 reports -1, and a nine-byte reply with length 2 also reports
                // -1.
                if (nvkeyLength != 0 && data.length != 9) {
                    return;
                }
                this.logger.d(this.name, LogHelper.appendValue(new StringBuilder("MmiStageGetVaIndex "), this.relay ? "Relay" : "", " nvkeyLength: ", nvkeyLength));
                if (nvkeyLength == 1) {
                    byte value = data[8];
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyStatusPair(roleId, value);
                } else {
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyStatusPair(roleId, (byte) -1);
                }
                // As in modes 5 and 6, status is not looked at, and the stage always completes
                // once the reply passes the checks above.
                Command cm = (Command) this.commandMap.get(this.name);
                cm.state = SendState.Success;
                this.done = true;
                this.resultIndex = 0;
                break;
            }
            case 9: {
                // Same parsing as mode 8, used for the wrapped request of mode 9.
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageGetVaIndex "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                if (command != 2560) {
                    return;
                }
                short nvkeyLength = ByteUtils.bytesToShort(data[7], data[6]);
                if (nvkeyLength != 0 && data.length != 9) {
                    return;
                }
                this.logger.d(this.name, LogHelper.appendValue(new StringBuilder("MmiStageGetVaIndex "), this.relay ? "Relay" : "", " nvkeyLength: ", nvkeyLength));
                if (nvkeyLength == 1) {
                    byte value = data[8];
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyStatusPair(roleId, value);
                } else {
                    MmiListenerManager lmgr = this.listenerManager;
                    byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    lmgr.notifyStatusPair(roleId, (byte) -1);
                }
                Command cm = (Command) this.commandMap.get(this.name);
                cm.state = SendState.Success;
                this.done = true;
                this.resultIndex = 0;
                break;
            }
            case 10: {
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageSetKeyMap "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                // The reply is matched against the literal 2561, not against commandId or
                // responseCommandId.
                if (command != 2561) {
                    return;
                }
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                MmiListenerManager lmgr = this.listenerManager;
                byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                // notifyStopped runs before the status check and passes the raw status, so
                // listeners hear failures as well as successes.
                lmgr.notifyStopped(roleId, status);
                if (status == 0) {
                    cm.state = SendState.Success;
                    this.done = true;
                    this.resultIndex = 0;
                } else {
                    cm.state = SendState.NotSend;
                }
                break;
            }
            case 11: {
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageSetKeyMap "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                // Same handling as mode 10, for the wrapped request of mode 11.
                if (command != 2561) {
                    return;
                }
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                MmiListenerManager lmgr = this.listenerManager;
                byte roleId = (this.relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                lmgr.notifyStopped(roleId, status);
                if (status == 0) {
                    cm.state = SendState.Success;
                    this.done = true;
                    this.resultIndex = 0;
                } else {
                    cm.state = SendState.NotSend;
                }
                break;
            }
            case 12: {
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageSetPeerKeyMap "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                // Modes 12 and 13 both match the reply against commandId.
                if (command != this.commandId) {
                    return;
                }
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                // Only the command state changes; no listener is told, and done and resultIndex
                // are left as they were.
                if (status == 0) {
                    cm.state = SendState.Success;
                } else {
                    cm.state = SendState.NotSend;
                }
                break;
            }
            case 13: {
                this.logger.d(this.name, LogHelper.appendHexMessage(new StringBuilder("MmiStageSetPeerKeyMap "), this.relay ? "Relay" : "", " resp packet: ", data, ""));
                // Same as mode 12: only the command state follows status.
                if (command != this.commandId) {
                    return;
                }
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                if (status == 0) {
                    cm.state = SendState.Success;
                } else {
                    cm.state = SendState.NotSend;
                }
                break;
            }
            default: {
                // The reply must be exactly nine bytes with bytes 6 and 7 decoding to 1; then byte
                // 8 goes to notifyIrOnOff. Any other reply marks NotSend and resets done to false
                // and resultIndex to -1.
                LogHelper.logHex(data, "", new StringBuilder("MmiStage_IR_GetOnOff resp packet: "), this.logger, this.name);
                cmds = this.commandMap;
                Command cm = (Command) cmds.get(this.name);
                if (data.length != 9) {
                    this.done = false;
                    this.resultIndex = -1;
                    cm.state = SendState.NotSend;
                } else {
                    int flag = ByteUtils.bytesToShort(data[7], data[6]);
                    if (flag != 1) {
                        this.done = false;
                        this.resultIndex = -1;
                        cm.state = SendState.NotSend;
                    } else {
                        cm.state = SendState.Success;
                        this.done = true;
                        this.resultIndex = 0;
                        byte enableByte = data[8];
                        MmiListenerManager lmgr = this.listenerManager;
                        lmgr.notifyIrOnOff(enableByte);
                    }
                }
                break;
            }
        }
    }
}
