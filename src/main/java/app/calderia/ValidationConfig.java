/*
 * Supplies the default verification mode, fixed at QUIET; WindowVendorVersion reads it before
 * logging.
 */
package app.calderia;

public abstract class ValidationConfig {
   public static final VerificationMode DEFAULT_MODE;

   static {
      DEFAULT_MODE = VerificationMode.QUIET;
   }

   public static VerificationMode getDefaultMode() {
      return DEFAULT_MODE;
   }
}
