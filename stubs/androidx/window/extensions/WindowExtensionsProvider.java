package androidx.window.extensions;

/**
 * Stand-in for androidx.window.extensions' WindowExtensionsProvider, which the device supplies at
 * run time (no jar is served here). Like the library's compile-only copy, it has no vendor
 * implementation behind it, so it reports a stub extension.
 */
public final class WindowExtensionsProvider {
    private WindowExtensionsProvider() {
    }

    public static WindowExtensions getWindowExtensions() {
        throw new UnsupportedOperationException("Stub, replace with implementation.");
    }
}
