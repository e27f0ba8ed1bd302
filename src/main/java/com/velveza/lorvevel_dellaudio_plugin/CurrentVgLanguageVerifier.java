/*
 * Checks, for protobuf parsing, whether an int is the number of a known Language constant.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class CurrentVgLanguageVerifier implements Internal.EnumVerifier {
    public static final CurrentVgLanguageVerifier INSTANCE = new CurrentVgLanguageVerifier();

    @Override
    public boolean isInRange(int number) {
        // When forNumber returns null, the number has no constant, so this gives false.
        return Device$CurrentVgLanguage.Language.forNumber(number) != null;
    }
}
