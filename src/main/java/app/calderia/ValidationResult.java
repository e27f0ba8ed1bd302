/*
 * Base of the passed and failed validation results, with the message format both use, "<message>
 * value: <value>", and a parser that turns "major.minor.patch[-description]" text into a Version,
 * or null when the text is null, blank or does not match.
 */
package app.calderia;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ValidationResult {
    public static String formatMessage(Object value, String message) {
        return message + " value: " + value;
    }

    public abstract Object getValue();

    public abstract ValidationResult require(String message, Function1 condition);

    public static Version parseVersion(String value) {
        if (value != null && !StringsKt.isBlank(value)) {
            // All three numeric parts are required and the whole string must match: "1.2.3-beta"
            // gives 1.2.3 with description "beta", while "1.2" or "v1.2.3" give null.
            Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(value);
            if (!matcher.matches()) {
                return null;
            } else {
                String group = matcher.group(1);
                if (group != null) {
                    // A part too large for an int, such as eleven digits, makes parseInt throw
                    // NumberFormatException instead of returning null.
                    int major = Integer.parseInt(group);
                    group = matcher.group(2);
                    if (group != null) {
                        int minor = Integer.parseInt(group);
                        group = matcher.group(3);
                        if (group != null) {
                            int patch = Integer.parseInt(group);
                            String description = matcher.group(4) != null ? matcher.group(4) : "";
                            return new Version(major, minor, patch, description);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

}
