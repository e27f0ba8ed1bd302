/*
 * Decides which LE audio addresses to report once the LE audio profile proxy connects. It compares
 * bonded candidates from LeaSearchController.filterBondedLeDevices against bonded devices that are
 * connected over LE audio and advertise BleUuids.rxUuid. Depending on the two counts it either
 * posts the controller's deviceList to the launcher as a ConnectTask, or first moves saved LEA
 * devices into that list and then starts LeaFilterJob on the IO dispatcher with what is left. The
 * controller's handler, scanRunnable, deviceList, adapter, leaResult and job are all read or
 * replaced here.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.ParcelUuid;
import app.bluetooth2.BleUuids;
import app.prefs.DualSharedPrefs;
import app.device2.DeviceSession;
import app.task.ConnectTask;
import callback.ResultCallback;
import lorvevel.plugin.PluginTaskRunnable;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public final class LeaProfileListener implements BluetoothProfile.ServiceListener {
    /**
     * This is the controller that every branch reads its handler, device list, adapter and saved
     * LEA result from.
     */
    public final LeaSearchController owner;

    public LeaProfileListener(LeaSearchController owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        LeaSearchController c = this.owner;
        // Any pending scanRunnable post is removed before any branch runs, so the scan callback
        // cannot also fire after the proxy result is handled.
        c.handler.removeCallbacks(c.scanRunnable);
        Handler handler = c.handler;
        // leaList is the controller's own deviceList rather than a copy, so the ConnectTask
        // receives exactly the addresses added here.
        ArrayList leaList = c.deviceList;

        // A profile other than LE audio, or a null proxy, clears the list and reports it empty.
        if (profile != BluetoothProfile.LE_AUDIO || proxy == null) {
            leaList.clear();
            handler.removeCallbacks(c.scanRunnable);
            // Hand the collected LEA addresses back to the plugin
            try {
                // Nothing is posted when no launcher is set, and any exception while building or
                // posting the task posts PluginTaskRunnable(14) instead.
                ResultCallback launcher = DualSharedPrefs.launcher;
                if (launcher != null) {
                    DualSharedPrefs.post(new ConnectTask(6, launcher, leaList));
                }
            } catch (Exception e) {
                DualSharedPrefs.post(new PluginTaskRunnable(14));
            }
            return;
        }

        DeviceSession.logMessage("pluginRepo", "LEA auto filter listen start");
        leaList.clear();
        // The candidates are deduplicated and made mutable, because the saved-device branch
        // removes entries from this list.
        List result = CollectionsKt.toMutableList(CollectionsKt.distinct(LeaSearchController.filterBondedLeDevices(c, proxy)));
        BluetoothLeAudio leProxy = (BluetoothLeAudio) proxy;
        Iterable bondedDevices = c.adapter.getBondedDevices();
        Iterable connectedDevices = leProxy.getConnectedDevices();
        // The connected addresses are only used for logging. The capacity hint is the list's size
        // when it is a collection, otherwise 10.
        List connectedAddresses = new ArrayList(CollectionsKt.collectionSizeOrDefault(connectedDevices, 10));

        for (Object item : connectedDevices) {
            BluetoothDevice it = (BluetoothDevice) item;
            connectedAddresses.add(it.getAddress());
        }
        Set leAddressSet = CollectionsKt.toSet(connectedAddresses);
        Iterable connectedDevices2 = leProxy.getConnectedDevices();

        for (Object element : connectedDevices2) {
            BluetoothDevice it = (BluetoothDevice) element;
            DeviceSession.logMessage("RxBluetooth", "get lea profile auto connected device address " + it.getAddress());
        }

        List matchedDevices = new ArrayList();
        // A bonded device counts as matched when a connected LE audio device has the same address
        // and that connected device's UUIDs include rxUuid. The bonded object is collected, not
        // the connected one.
        for (Object bonded : bondedDevices) {
            BluetoothDevice device = (BluetoothDevice) bonded;
            BluetoothDevice match = null;
            Iterator iterator = connectedDevices2.iterator();
            while (iterator.hasNext()) {
                BluetoothDevice detected = (BluetoothDevice) iterator.next();
                if (Objects.equals(detected.getAddress(), device.getAddress())) {
                    match = detected;
                    break;
                }
            }

            if (match != null) {
                DeviceSession.logMessage("RxBluetooth", "get lea profile auto bonded device address " + device.getAddress());
                DeviceSession.logMessage("RxBluetooth", "get lea profile auto match profile addresses " + leAddressSet);
                ParcelUuid[] uuids = match.getUuids();

                // getUuids can return null, which is treated as an empty array, so such a device
                // never matches.
                for (ParcelUuid pu : uuids != null ? uuids : new ParcelUuid[0]) {
                    DeviceSession.logMessage("RxBluetooth", "get lea profile auto match uuid " + pu);
                    // A compareTo result of 0 means the UUIDs are equal, and the first hit stops
                    // the scan of this device.
                    if (pu.getUuid().compareTo(BleUuids.rxUuid) == 0) {
                        matchedDevices.add(bonded);
                        break;
                    }
                }
            }
        }

        DeviceSession.logMessage("RxBluetooth", "get lea profile auto connected add to filterList " + matchedDevices);
        // Deduplicating means a device bonded twice is counted once in the size comparison below.
        List matchedLeDevices = CollectionsKt.toMutableList(CollectionsKt.distinct(matchedDevices));
        // For example, 2 candidates and 2 matches take this branch, 3 candidates and 2 matches the
        // next one, 3 and 1 go to the coroutine filter, and 0 and 1 report an empty list.
        if (matchedLeDevices.size() == result.size()) {
            // Equal sizes with an empty result means both lists are empty, so the still-empty
            // leaList is reported.
            if (result.isEmpty()) {
                DeviceSession.logMessage("pluginRepo", "LEA auto filter listen no lea devices");
                handler.removeCallbacks(c.scanRunnable);
                try {
                    ResultCallback launcher = DualSharedPrefs.launcher;
                    if (launcher != null) {
                        DualSharedPrefs.post(new ConnectTask(6, launcher, leaList));
                    }
                } catch (Exception e) {
                    DualSharedPrefs.post(new PluginTaskRunnable(14));
                }
            } else {
                DeviceSession.logMessage("pluginRepo", "LEA auto filter match devices");
                Iterator devices = result.iterator();

                while (devices.hasNext()) {
                    BluetoothDevice device = (BluetoothDevice) devices.next();
                    String address = device.getAddress();
                    leaList.add(address);
                }

                handler.removeCallbacks(c.scanRunnable);
                try {
                    ResultCallback launcher = DualSharedPrefs.launcher;
                    if (launcher != null) {
                        DualSharedPrefs.post(new ConnectTask(6, launcher, leaList));
                    }
                } catch (Exception e) {
                    DualSharedPrefs.post(new PluginTaskRunnable(14));
                }
            }
        } else if (matchedLeDevices.size() >= 2) {
            DeviceSession.logMessage("pluginRepo", "LEA auto filter acme list already >= 2");
            // Every candidate address is reported here, including candidates that are missing from
            // matchedLeDevices.
            Iterator devices = result.iterator();

            while (devices.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) devices.next();
                String address = device.getAddress();
                leaList.add(address);
            }

            handler.removeCallbacks(c.scanRunnable);
            try {
                ResultCallback launcher = DualSharedPrefs.launcher;
                if (launcher != null) {
                    DualSharedPrefs.post(new ConnectTask(6, launcher, leaList));
                }
            } catch (Exception e) {
                DualSharedPrefs.post(new PluginTaskRunnable(14));
            }
        } else if (!result.isEmpty()) {
            DeviceSession.logMessage("pluginRepo", "LEA auto filter all device list not empty");
            AppInfo$LEAResult leaResult = c.leaResult;

            // Each saved LEADevice whose first or second LE audio MAC is still a candidate is
            // added to leaList directly and removed from both result and matchedLeDevices, so
            // LeaFilterJob gets only the remaining devices.
            Iterator newLeaDevicesIterator = leaResult.getNewLeaDevicesList().iterator();

            while (newLeaDevicesIterator.hasNext()) {
                AppInfo$LEAResult.LEADevice newLeaDevices = (AppInfo$LEAResult.LEADevice) newLeaDevicesIterator.next();

                BluetoothDevice found = null;
                Iterator candidates = result.iterator();
                while (candidates.hasNext()) {
                    BluetoothDevice candidate = (BluetoothDevice) candidates.next();
                    if (Objects.equals(candidate.getAddress(), newLeaDevices.getLeAudioMac())) {
                        found = candidate;
                        break;
                    }
                }

                if (found != null) {
                    String leAudioMac = newLeaDevices.getLeAudioMac();
                    leaList.add(leAudioMac);
                    // The removal happens after the search loop has broken out, so result is never
                    // changed during iteration.
                    result.remove(found);
                    DeviceSession.logMessage("pluginRepo", "LEA auto filter all device list remove deleted " + found.getAddress());

                    BluetoothDevice matched = null;
                    Iterator matchedIterator = matchedLeDevices.iterator();
                    while (matchedIterator.hasNext()) {
                        BluetoothDevice candidate = (BluetoothDevice) matchedIterator.next();
                        if (Objects.equals(candidate.getAddress(), newLeaDevices.getLeAudioMac())) {
                            matched = candidate;
                            break;
                        }
                    }

                    if (matched != null) {
                        // The removal is by object, which works because matchedLeDevices and
                        // result can both contain the same bonded device objects.
                        matchedLeDevices.remove(matched);
                    }
                }

                String leAudioMac2 = newLeaDevices.getLeAudioMac2();
                // The second address is looked up only when it is non-empty.
                if (leAudioMac2.length() > 0) {
                    BluetoothDevice found2 = null;
                    Iterator candidates2 = result.iterator();
                    while (candidates2.hasNext()) {
                        BluetoothDevice candidate = (BluetoothDevice) candidates2.next();
                        if (Objects.equals(candidate.getAddress(), newLeaDevices.getLeAudioMac2())) {
                            found2 = candidate;
                            break;
                        }
                    }

                    if (found2 != null) {
                        String secondMac = newLeaDevices.getLeAudioMac2();
                        leaList.add(secondMac);
                        result.remove(found2);
                        DeviceSession.logMessage("pluginRepo", "LEA auto filter all device list remove deleted " + found2.getAddress());

                        BluetoothDevice matched2 = null;
                        Iterator matchedIterator2 = matchedLeDevices.iterator();
                        while (matchedIterator2.hasNext()) {
                            BluetoothDevice candidate = (BluetoothDevice) matchedIterator2.next();
                            if (Objects.equals(candidate.getAddress(), newLeaDevices.getLeAudioMac2())) {
                                matched2 = candidate;
                                break;
                            }
                        }

                        if (matched2 != null) {
                            matchedLeDevices.remove(matched2);
                        }
                    }
                }
            }

            // Resolve the remaining devices in a new coroutine
            CompletableJob job = (CompletableJob) (c.job = JobKt.Job(null));
            CoroutineDispatcher dispatcher = Dispatchers.getIO();
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher.plus(job)), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LeaFilterJob(c, result, matchedLeDevices));
        } else {
            leaList.clear();
            handler.removeCallbacks(c.scanRunnable);
            try {
                ResultCallback launcher = DualSharedPrefs.launcher;
                if (launcher != null) {
                    DualSharedPrefs.post(new ConnectTask(6, launcher, leaList));
                }
            } catch (Exception e) {
                DualSharedPrefs.post(new PluginTaskRunnable(14));
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
    }
}
