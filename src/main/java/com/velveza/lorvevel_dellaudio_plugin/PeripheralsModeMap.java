/*
 * Maps a wire number to its Device$PeripheralsMode.Mode constant by delegating to forNumber.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.Internal;

public final class PeripheralsModeMap implements Internal.EnumLiteMap {
    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        return Device$PeripheralsMode.Mode.forNumber(number);
    }
}
