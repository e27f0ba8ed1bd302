/*
 * Holds Bluetooth state for one context: the adapter from the system BluetoothManager, the LE
 * scanner, scan flags, timing and result fields, and task objects that keep a reference back to
 * this helper. The companion's permission check is static and writes its result to the shared
 * LorvevelPlugin.started flag as well as returning it.
 */
package app.bluetooth

import lorvevel.plugin.LorvevelPlugin
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import usertrigger.PermissionCompat
import android.bluetooth.le.ScanResult
import lorvevel.gatt.GattScanCallback
import com.velveza.lorvevel_dellaudio_plugin.`LorvevelBluetooth$ConnectedDevicesResponse` as ConnectedDevicesResponse

class BluetoothHelper(@JvmField val context: Context) {

    val mainHandler = Handler(Looper.getMainLooper())
    val callbackHandler = Handler(Looper.getMainLooper())

    @Volatile
    @JvmField var devices: ArrayList<ScanResult> = ArrayList()
    /**
     * Null when the device has no Bluetooth adapter; isBluetoothEnabled then returns false instead
     * of throwing.
     */
    val adapter: BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    @JvmField
    var scanning = false
    @JvmField
    var leScanner: BluetoothLeScanner? = null
    val scanCallback = ScanTask(this, 0)

    val stopCallback = ScanTask(this, 1)
    @JvmField val timeoutRunnable = GattScanCallback(1, this)
    @JvmField
    var lastScanTime = 0L
    @JvmField
    var responseBuilder = ConnectedDevicesResponse.newBuilder()

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    companion object {
        /**
         * This also sets LorvevelPlugin.started. It becomes true only when every required permission
         * except POST_NOTIFICATIONS is granted.
         */
        @JvmStatic
        fun checkPermissions(context: Context): Boolean {
            // Set before the loop, so an empty permission list, or one where only
            // POST_NOTIFICATIONS is denied, leaves it true.
            LorvevelPlugin.started = true
            for (permission in LorvevelPlugin.requiredPermissions) {
                if (PermissionCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Notification permission is not required to start
                    if (permission != Manifest.permission.POST_NOTIFICATIONS) {
                        LorvevelPlugin.started = false
                        break
                    }
                }
            }
            return (LorvevelPlugin.started)
        }
    }
}
