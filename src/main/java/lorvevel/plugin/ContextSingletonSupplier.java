/*
 * A Kotlin no-argument function that, for every action code, reads AudioService.status into a
 * local and returns Unit. The context and action are stored, but the name argument is not kept.
 */
package lorvevel.plugin;

import android.content.Context;

import app.service.AudioService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContextSingletonSupplier implements Function0<Unit> {
    public final int action;
    public final Context context;

    public ContextSingletonSupplier(Context context, String name, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        switch (action) {
            case 0: {
                int status = AudioService.status;
                return unit;
            }
            case 1: {
                int status = AudioService.status;
                return unit;
            }
            case 2: {
                int status = AudioService.status;
                return unit;
            }
            default: {
                int status = AudioService.status;
                return unit;
            }
        }
    }
}
