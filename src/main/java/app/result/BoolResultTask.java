package app.result;

public final class BoolResultTask implements Runnable {
    public final int mode;
    public final F1.e result;
    public final boolean value;

    public BoolResultTask(F1.e result, boolean value, int mode) {
        this.mode = mode;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        // Every mode boxes the value and passes it on the same way.
        switch (mode) {
            case 0: {
                Boolean boxed = value;
                result.c(boxed);
                break;
            }
            case 1: {
                Boolean boxed = value;
                result.c(boxed);
                break;
            }
            default: {
                Boolean boxed = value;
                result.c(boxed);
                break;
            }
        }
    }
}
