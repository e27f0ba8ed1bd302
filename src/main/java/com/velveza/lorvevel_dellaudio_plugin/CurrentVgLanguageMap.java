package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

/** Resolves wire numbers to CurrentVgLanguage enum values. */
public final class CurrentVgLanguageMap implements Internal.EnumLiteMap {
    @Override
    public final Internal.EnumLite findValueByNumber(int i) {
        // Returns null when the number matches no Language constant.
        return Device$CurrentVgLanguage.Language.forNumber(i);
    }
}
