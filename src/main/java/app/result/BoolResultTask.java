package app.result;

import callback.ResultCallback;

public final class BoolResultTask implements Runnable {
    public final int mode;
    public final ResultCallback result;
    public final boolean value;

    public BoolResultTask(ResultCallback result, boolean value, int mode) {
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
                result.success(boxed);
                break;
            }
            case 1: {
                Boolean boxed = value;
                result.success(boxed);
                break;
            }
            default: {
                Boolean boxed = value;
                result.success(boxed);
                break;
            }
        }
    }
}
