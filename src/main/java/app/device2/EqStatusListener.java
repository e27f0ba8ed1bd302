/*
 * Turns EQ status messages from the device into protobuf payloads for the plugin's results. On a
 * read, it rebuilds the full sheet list in DeviceSession.pendingMessages. It counts preset ids
 * (below 100) and custom ids (100 and up), adds a placeholder for custom id 101 if the device
 * lacked it, sorts by category id, and hands an EqSheetResponse to the pending launcher. On a
 * change notification it patches that existing list instead. Both paths end by flushing a PeqData
 * summary of preset count, custom count and running EQ name into eqStatusResult. onFailure sends
 * its error to customEqStatusResult or eqStatusResult, depending on customEqPending.
 */
package app.device2;

import lorvevel.plugin.BatteryMessageOrBuilder;
import lorvevel.plugin.HeadsetMessage;
import lorvevel.plugin.HeadsetMessageBuilder;
import lorvevel.plugin.TelemetryMessageOrBuilder;

import callback.ResultCallback;
import app.launcher.ResponseRunnable;
import logging.LogHelper;
import app.prefs.DualSharedPrefs;
import app.result.EqPayloadResult;
import app.result.PendingResult;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.velveza.lorvevel_dellaudio_plugin.Peq$CustomEqDataSet;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheet;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheetResponse;
import com.velveza.lorvevel_dellaudio_plugin.Peq$PeqData;

import device.PeqMapper;

import java.util.ArrayList;
import java.util.LinkedList;

import kotlin.collections.CollectionsKt;

public final class EqStatusListener extends DeviceListenerBase {
    /**
     * Frequencies of the five default bands, read by index 0 to 4 in applyIirParams.
     */
    public static final Float[] defaultFrequencies = {Float.valueOf(125.0f), Float.valueOf(250.0f), Float.valueOf(1000.0f), Float.valueOf(4000.0f), Float.valueOf(8000.0f)};
    /**
     * applyIirParams writes these as the Q value of each default band. The band's gain itself is
     * always written as 0.
     */
    public static final Float[] defaultGains = {Float.valueOf(1.0f), Float.valueOf(1.0f), Float.valueOf(1.0f), Float.valueOf(1.0f), Float.valueOf(1.0f)};
    /**
     * The single shared listener instance.
     */
    public static final EqStatusListener INSTANCE = new EqStatusListener();
    /**
     * When true, onFailure clears it, restores pendingCustomEq and reports the failure to
     * customEqStatusResult instead of eqStatusResult.
     */
    public static boolean customEqPending;
    /**
     * Custom EQ data that onFailure hands back to customEqResult before setting this to null.
     */
    public static Peq$CustomEqDataSet pendingCustomEq;

    @Override
    public final void onSuccess(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage, boolean isRead) {
        // Stays null when the message content is not a LinkedList, and then nothing is flushed.
        com.google.protobuf.AbstractMessageLite peqData;
        if (baseMessage instanceof LorvevelEQStatusMsg) {
            LorvevelEQStatusMsg statusMsg = (LorvevelEQStatusMsg) baseMessage;
            // Only the change path below uses this first builder. The read path replaces it with a
            // fresh builder for each custom entry.
            HeadsetMessage customEqBuilder = Peq$CustomEqDataSet.newBuilder();
            Object content = statusMsg.getMsgContent();
            if (content instanceof LinkedList) {
                ArrayList<LorvevelEQSettings> settingsList = new ArrayList<>();
                // Items that are not LorvevelEQSettings are skipped silently.
                for (Object item : (Iterable) content) {
                    if (item instanceof LorvevelEQSettings) {
                        settingsList.add((LorvevelEQSettings) item);
                    }
                }
                // Running EQ name sent in PeqData. It stays empty if no sheet matches the active
                // id.
                String name = "";
                if (isRead) {
                    // A read resets both counters and the sheet list before rebuilding them, so
                    // repeated reads do not pile up entries.
                    DeviceSession.connectAttempts = 0;
                    DeviceSession.pendingStateCount = 0;
                    DeviceSession.pendingMessages = new ArrayList();
                    // Custom ids that must always appear in the list. Each one the device did not
                    // report is added as an unsaved placeholder.
                    Integer[] customEqIds = {101};
                    ArrayList categoryIds = new ArrayList();
                    for (LorvevelEQSettings settings : settingsList) {
                        HeadsetMessageBuilder sheetBuilder = Peq$EqSheet.newBuilder();
                        sheetBuilder.setCategoryId(settings.getCategoryId());
                        Peq$EqSheet peq = sheetBuilder.buildPartial();
                        String sheetName;
                        // Ids below 100 are presets named by id: 1 is Default, 2 is Bass Boost, 3
                        // is Speech Boost, and any other id below 100 is Treble Boost (id 5 gives
                        // "Treble Boost").
                        if (settings.getCategoryId() < 100) {
                            DeviceSession.connectAttempts++;
                            int categoryId = settings.getCategoryId();
                            if (categoryId != 1) {
                                if (categoryId == 2) {
                                    sheetName = "Bass Boost";
                                } else if (categoryId != 3) {
                                    sheetName = "Treble Boost";
                                } else {
                                    sheetName = "Speech Boost";
                                }
                            } else {
                                sheetName = "Default";
                            }
                        } else {
                            // Ids of 100 and up are custom. Their band values are copied into
                            // customEqResult, and the name comes from LogHelper.format with the id
                            // minus 100 (id 101 passes 1).
                            DeviceSession.pendingStateCount++;
                            int categoryId = peq.getCategoryId();
                            customEqBuilder = Peq$CustomEqDataSet.newBuilder();
                            customEqBuilder.setCategoryId(categoryId);
                            applyIirParams(customEqBuilder, settings, false);
                            Peq$CustomEqDataSet customEqData = customEqBuilder.build();
                            EqPayloadResult.customEqResult.setCustomEq(customEqData);
                            sheetName = LogHelper.format(settings.getCategoryId() - 100, "Customize EQ");
                        }
                        sheetBuilder.setName(sheetName);
                        categoryIds.add(Integer.valueOf(settings.getCategoryId()));
                        // Status 1 marks the active EQ, and its id becomes pendingEventCount. If
                        // several entries report status 1, the last one in the list wins.
                        if (settings.getStatus() == 1) {
                            DeviceSession.pendingEventCount = settings.getCategoryId();
                        }
                        Peq$EqSheet sheet = sheetBuilder.build();
                        PeqMapper peqMapper = new PeqMapper();
                        peqMapper.peq = sheet;
                        // Sheets the device reported are saved. Placeholders added below are not
                        // saved, and the change path checks this flag.
                        peqMapper.isSaved = true;
                        DeviceSession.pendingMessages.add(peqMapper);
                    }
                    int length = customEqIds.length;
                    for (int i = 0; i < length; i++) {
                        int customEqId = customEqIds[i].intValue();
                        if (!categoryIds.contains(Integer.valueOf(customEqId))) {
                            HeadsetMessageBuilder customSheetBuilder = Peq$EqSheet.newBuilder();
                            customSheetBuilder.setCategoryId(customEqId);
                            // For example, id 101 gives "+Customize EQ1".
                            String customSheetName = "+Customize EQ".concat(String.valueOf(customEqId - 100));
                            customSheetBuilder.setName(customSheetName);
                            Peq$EqSheet customSheet = customSheetBuilder.build();
                            customEqBuilder = Peq$CustomEqDataSet.newBuilder();
                            customEqBuilder.setCategoryId(customEqId);
                            // Asks for the five default bands. applyIirParams writes them only if
                            // this settings object has a non-null payload and a non-null IIR
                            // parameter list.
                            applyIirParams(customEqBuilder, new LorvevelEQSettings(), true);
                            PeqMapper customMapper = new PeqMapper();
                            customMapper.peq = customSheet;
                            customMapper.isSaved = false;
                            DeviceSession.pendingMessages.add(customMapper);
                            Peq$CustomEqDataSet customEqData = customEqBuilder.build();
                            EqPayloadResult.customEqResult.setCustomEq(customEqData);
                        }
                    }
                    // Sorting through CategoryIdComparator puts the sheets in category-id order.
                    // The change path relies on this order when it replaces the last entry.
                    if (DeviceSession.pendingMessages.size() > 1) {
                        CollectionsKt.sortWith(DeviceSession.pendingMessages, new CategoryIdComparator());
                    }
                    // pendingEventCount is not reset by a read. If no entry had status 1, it still
                    // holds the earlier active id, and the name is taken from the sheet matching
                    // that id.
                    for (PeqMapper mapper : DeviceSession.pendingMessages) {
                        if (mapper.peq.getCategoryId() == DeviceSession.pendingEventCount) {
                            name = mapper.peq.getName();
                        }
                    }
                    ArrayList sheets = new ArrayList();
                    for (PeqMapper mapper : DeviceSession.pendingMessages) {
                        sheets.add(mapper.peq);
                    }
                    TelemetryMessageOrBuilder responseBuilder = Peq$EqSheetResponse.newBuilder();
                    responseBuilder.addAllSheets(sheets);
                    // The serialized sheet list goes to the waiting launcher through a
                    // ResponseRunnable dispatched once.
                    DualSharedPrefs.peqResponse = responseBuilder.build().toByteArray();
                    ResultCallback launcher = DualSharedPrefs.pendingLauncher;
                    if (launcher != null) {
                        DualSharedPrefs.dispatch(new ResponseRunnable(launcher, 2));
                    }
                    // Cleared even when it was already null, so each pending launcher gets at most
                    // one response.
                    DualSharedPrefs.pendingLauncher = null;
                } else {
                    // This path needs a read to have filled pendingMessages first. With an empty
                    // list, last() throws.
                    int lastIndex = CollectionsKt.getLastIndex(DeviceSession.pendingMessages);
                    HeadsetMessageBuilder lastSheetBuilder = Peq$EqSheet.newBuilder();
                    // Replaces the last sheet in the sorted list with a saved copy named
                    // "Customize EQ1" that keeps the same category id.
                    lastSheetBuilder.setCategoryId(CollectionsKt.last(DeviceSession.pendingMessages).peq.getCategoryId());
                    lastSheetBuilder.setName("Customize EQ1");
                    Peq$EqSheet lastSheet = lastSheetBuilder.build();
                    PeqMapper lastMapper = new PeqMapper();
                    lastMapper.peq = lastSheet;
                    lastMapper.isSaved = true;
                    DeviceSession.pendingMessages.set(lastIndex, lastMapper);
                    TelemetryMessageOrBuilder responseBuilder = Peq$EqSheetResponse.newBuilder();
                    ArrayList<PeqMapper> mappers = DeviceSession.pendingMessages;
                    // collectionSizeOrDefault returns the list's size here. It is only a capacity
                    // hint for the sheets list.
                    ArrayList sheets = new ArrayList(CollectionsKt.collectionSizeOrDefault(mappers, 10));
                    for (PeqMapper mapper : mappers) {
                        sheets.add(mapper.peq);
                    }
                    responseBuilder.addAllSheets(sheets);
                    DualSharedPrefs.peqResponse = responseBuilder.build().toByteArray();
                    ResultCallback launcher = DualSharedPrefs.pendingLauncher;
                    if (launcher != null) {
                        DualSharedPrefs.dispatch(new ResponseRunnable(launcher, 2));
                    }
                    DualSharedPrefs.pendingLauncher = null;
                    int size = DeviceSession.pendingMessages.size();
                    // Looks for the sheet matching the first reported setting. get(0) throws if
                    // the message carried no settings.
                    for (int i = 0; i < size; i++) {
                        PeqMapper current = DeviceSession.pendingMessages.get(i);
                        if (current.peq.getCategoryId() == settingsList.get(0).getCategoryId()) {
                            Peq$EqSheet currentSheet = current.peq;
                            DeviceSession.pendingEventCount = currentSheet.getCategoryId();
                            // Both branches pick the same name. An unsaved placeholder is also
                            // marked saved and counted into pendingStateCount, so it becomes a
                            // counted custom EQ the first time the device reports it.
                            if (current.isSaved) {
                                // Id 101 is always reported as "Customize EQ1", matching the
                                // renamed last sheet.
                                if (settingsList.get(0).getCategoryId() != 101) {
                                    name = currentSheet.getName();
                                } else {
                                    name = "Customize EQ1";
                                }
                            } else {
                                DeviceSession.pendingMessages.get(i).isSaved = true;
                                DeviceSession.pendingStateCount++;
                                if (settingsList.get(0).getCategoryId() != 101) {
                                    name = currentSheet.getName();
                                } else {
                                    name = "Customize EQ1";
                                }
                            }
                            // Band values are copied into customEqResult only for ids above 100.
                            if (settingsList.get(0).getCategoryId() > 100) {
                                int categoryId = settingsList.get(0).getCategoryId();
                                customEqBuilder.setCategoryId(categoryId);
                                applyIirParams(customEqBuilder, settingsList.get(0), false);
                                Peq$CustomEqDataSet customEqData = customEqBuilder.build();
                                EqPayloadResult.customEqResult.setCustomEq(customEqData);
                            }
                        }
                    }
                }
                // Both paths reach here. The counts are sent as decimal strings, so 4 presets and
                // 1 custom EQ become "4" and "1".
                int presetCount = DeviceSession.connectAttempts;
                int customCount = DeviceSession.pendingStateCount;
                BatteryMessageOrBuilder peqDataBuilder = Peq$PeqData.newBuilder();
                String presetCountText = String.valueOf(presetCount);
                peqDataBuilder.setPresetEqCount(presetCountText);
                String customCountText = String.valueOf(customCount);
                peqDataBuilder.setCustomizedEqCount(customCountText);
                peqDataBuilder.setRunningEqIndex(name);
                peqData = peqDataBuilder.build();
            } else {
                peqData = null;
            }
            if (peqData != null) {
                PendingResult result = EqPayloadResult.eqStatusResult;
                // The payload must be set before flush, because flush works from this field.
                result.payload = peqData.toByteArray();
                result.flush();
            }
        }
    }

    // Adds five frequency/gain/Q bands, from the device payload or from the defaults
    public static void applyIirParams(HeadsetMessage customEqBuilder, LorvevelEQSettings settings, boolean useDefaults) {
        // Once set to 1, it stays 1 for the remaining iterations. With useDefaults true, it is set
        // on the first pass, so every band uses defaults.
        int defaultsFlag = 0;
        // Nothing is written when the payload or its parameter list is null. Otherwise, each index
        // adds at most one frequency, one gain and one Q value.
        for (int index = 0; index < 5; index++) {
            if (settings.getEqPayload() != null) {
                LorvevelEQPayload eqPayload = settings.getEqPayload();
                if (eqPayload.getIirParams() != null) {
                    if (useDefaults) {
                        defaultsFlag = 1;
                    }
                    // Device values fill the indexes below the parameter list's size. Past that
                    // size, without defaults, the band is skipped, so a three-entry list yields
                    // three bands, not five.
                    if (defaultsFlag != 0 || index >= settings.getEqPayload().getIirParams().size()) {
                        if (defaultsFlag != 0) {
                            // Default band: frequency from defaultFrequencies, gain 0, Q from
                            // defaultGains. Index 2 gives 1000, 0 and 1.
                            float freq = defaultFrequencies[index];
                            customEqBuilder.addFreqValues(freq);
                            float gain = 0.0f;
                            customEqBuilder.addGainValues(gain);
                            gain = defaultGains[index];
                            customEqBuilder.addQValues(gain);
                        }
                    } else {
                        LorvevelEQPayload.EQIDParam eqidParam = settings.getEqPayload().getIirParams().get(index);
                        float frequency = eqidParam.getFrequency();
                        customEqBuilder.addFreqValues(frequency);
                        float value = eqidParam.getGainValue();
                        customEqBuilder.addGainValues(value);
                        value = eqidParam.getQValue();
                        customEqBuilder.addQValues(value);
                    }
                }
            }
        }
    }

    @Override
    public final void onFailure(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage) {
        // A pending custom EQ change takes priority. The previous custom data is restored and the
        // error goes to customEqStatusResult, so eqStatusResult gets no error for this failure.
        if (customEqPending) {
            customEqPending = false;
            Peq$CustomEqDataSet it = pendingCustomEq;
            if (it != null) {
                EqPayloadResult.customEqResult.setCustomEq(it);
                pendingCustomEq = null;
            }
            EqPayloadResult.customEqStatusResult.sendError("Fail", "Music playing is require for Custom EQ changes.");
            return;
        }
        // The status code's enum name becomes the error code.
        EqPayloadResult.eqStatusResult.sendError(statusCode.name(), "Fail to communicate with device for device EQ.");
    }
}
