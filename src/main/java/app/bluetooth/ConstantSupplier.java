package app.bluetooth;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConstantSupplier implements Function0<Object> {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return Unit.INSTANCE;
            // Every kind other than 0 yields the fixed int 33554432.
            default: return 33554432;
        }
    }
}
