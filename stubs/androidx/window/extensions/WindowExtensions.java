package androidx.window.extensions;

/**
 * Stand-in for androidx.window.extensions' WindowExtensions, supplied by the device at run time:
 * the vendor API level only.
 */
public interface WindowExtensions {
    int getVendorApiLevel();
}
