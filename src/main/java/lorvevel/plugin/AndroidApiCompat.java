/*
 * Static helpers that each make one call into an Android platform API with a fixed argument, so
 * callers reach those APIs through one class. The class is abstract and keeps no state. The
 * ImageReader helpers act on a builder such as the one newImageReaderBuilder returns.
 */
package lorvevel.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class AndroidApiCompat {

    public static void setPrivateImageFormat(ImageReader.Builder builder) {
        // Passes the format value 34 to the builder unchanged.
        builder.setImageFormat(34);
    }

    public static void setSampledUsage(ImageReader.Builder builder) {
        builder.setUsage(256L);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, onBackInvokedCallback);
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static void setMaxImages(ImageReader.Builder builder) {
        builder.setMaxImages(6);
    }

    public static void showSurface(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static void awaitFence(SyncFence syncFence) {
        // Blocks the calling thread until the fence signals, with no timeout.
        syncFence.awaitForever();
    }

    public static void noOp() {
    }

    public static PackageManager.ResolveInfoFlags defaultResolveInfoFlags() {
        PackageManager.ResolveInfoFlags of;
        // A flag value of 0 sets no flag bits.
        of = PackageManager.ResolveInfoFlags.of(0L);
        return of;
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static Object getBluetoothDeviceExtra(Intent intent) {
        // The typed getParcelableExtra returns the extra only as a BluetoothDevice, or null when
        // it is absent; the declared return type stays Object.
        return intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
    }

    public static Object getChosenComponentExtra(Intent intent) {
        // Same pattern for the chosen component, typed as ComponentName.
        return intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT", ComponentName.class);
    }
}
