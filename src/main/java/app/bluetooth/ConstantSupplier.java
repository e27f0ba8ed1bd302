package app.bluetooth;

public final class ConstantSupplier implements A2.a_2 {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return q2.q_2.a;
            // Every kind other than 0 yields the fixed int 33554432.
            default: return 33554432;
        }
    }
}
