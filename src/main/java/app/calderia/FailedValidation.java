/*
 * Holds a failed check and decides, from verificationMode, what reading its value does: STRICT
 * throws the ValidationException built once in the constructor, LOG logs the formatted message and
 * yields null, and QUIET yields null. require returns this object unchanged, so the first failure
 * is the one kept through a chain.
 */
package app.calderia;

import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class FailedValidation extends ValidationResult {
    public final Object value;
    public final String message;
    public final VerificationMode verificationMode;
    public final ValidationException error;

    public FailedValidation(Object value, String message, Validator logger, VerificationMode verificationMode) {
        super();
        this.value = value;
        this.message = message;
        this.verificationMode = verificationMode;
        String errorMessage = formatMessage(this.value, this.message);
        ValidationException exception = new ValidationException(errorMessage);
        StackTraceElement[] stackTrace = exception.getStackTrace();
        // Drops the first two stack frames; when the object is built from
        // PassedValidation.require, those are this constructor and require, so the trace starts at
        // require's caller.
        exception.setStackTrace(ArraysKt.drop(stackTrace, 2).toArray(new StackTraceElement[0]));
        this.error = exception;
    }

    @Override
    public Object getValue() {
        Object result = null;
        switch (this.verificationMode) {
            case STRICT:
                // sneakyThrow throws the checked exception itself, so this outer throw is never
                // reached and only gives the switch arm a throw statement.
                throw FailedValidation.<RuntimeException>sneakyThrow(this.error);
            // LOG has no break: after logging, control falls into the QUIET arm and returns null.
            case LOG:
                String logMessage = formatMessage(this.value, this.message);
                Log.d("f", logMessage);
            case QUIET:
                return result;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public ValidationResult require(String message, Function1 condition) {
        return this;
    }

    // Throws the checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
