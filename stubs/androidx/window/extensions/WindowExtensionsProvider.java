package androidx.window.extensions;

/**
 * Stand-in for androidx.window.extensions' WindowExtensionsProvider, which the device supplies at
 * run time (no jar is served here). Without a device's extensions (the default), it has no vendor
 * implementation behind it, like the library's compile-only copy, so it reports a stub extension.
 */
public final class WindowExtensionsProvider {
    /** The extensions of the device that whoever plays the device sets; null: none. */
    public static WindowExtensions extensions;

    private WindowExtensionsProvider() {
    }

    public static WindowExtensions getWindowExtensions() {
        if (extensions == null) {
            throw new UnsupportedOperationException("Stub, replace with implementation.");
        }
        return extensions;
    }
}
