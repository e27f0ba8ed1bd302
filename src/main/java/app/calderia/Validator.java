/*
 * Starts a validation chain: every value begins as a PassedValidation in the given mode.
 */
package app.calderia;

public final class Validator {
   public static final Validator INSTANCE = new Validator();

   public static PassedValidation verify(Object receiver, VerificationMode verificationMode) {
      return new PassedValidation(receiver, verificationMode, INSTANCE);
   }
}
