/*
 * Checked exception carrying the formatted failure message that FailedValidation throws in STRICT
 * mode.
 */
package app.calderia;

public final class ValidationException extends Exception {
   public ValidationException(String detailMessage) {
      super(detailMessage);
   }
}
