/*
 * Wraps a value that has passed every check so far; require runs the next condition on it and
 * either returns this object or replaces it with a FailedValidation carrying that condition's
 * message, so checks chain until the first one fails.
 */
package app.calderia;

import kotlin.jvm.functions.Function1;

public final class PassedValidation extends ValidationResult {
    public final Object value;
    public final VerificationMode verificationMode;
    public final Validator validator;

    public PassedValidation(Object value, VerificationMode verificationMode, Validator validator) {
        super();
        this.value = value;
        this.verificationMode = verificationMode;
        this.validator = validator;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public ValidationResult require(String message, Function1 condition) {
        Object current = this.value;
        return (!(Boolean) condition.invoke(current) ? (ValidationResult) (new FailedValidation(current, message, this.validator, this.verificationMode)) : (ValidationResult) this);
    }
}
