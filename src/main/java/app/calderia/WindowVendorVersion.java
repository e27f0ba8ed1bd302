/*
 * Reads the window extensions vendor API level, returning 0 when the extensions class cannot be
 * loaded (NoClassDefFoundError) or the extension is a stub that throws
 * UnsupportedOperationException.
 */
package app.calderia;

import android.util.Log;

import androidx.window.extensions.WindowExtensionsProvider;

import kotlin.jvm.internal.Reflection;

public abstract class WindowVendorVersion {
   public static final String TAG;

   static {
      TAG = Reflection.getOrCreateKotlinClass(WindowVendorVersion.class).getSimpleName();
   }

   public static int getVendorApiLevel() {
      int vendorApiLevel = 0;

      try {
         vendorApiLevel = WindowExtensionsProvider.getWindowExtensions().getVendorApiLevel();
      } catch (NoClassDefFoundError error) {
         // Both messages need the mode LOG, and the default mode is the fixed QUIET, so neither is
         // logged.
         if (ValidationConfig.getDefaultMode() == VerificationMode.LOG) {
             Log.d(TAG, "Embedding extension version not found");
         }
      } catch (UnsupportedOperationException exception) {
         if (ValidationConfig.getDefaultMode() == VerificationMode.LOG) {
             Log.d(TAG, "Stub Extension");
         }
      }

      return vendorApiLevel;
   }
}
