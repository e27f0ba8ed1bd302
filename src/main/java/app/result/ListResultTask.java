package app.result;

import callback.ResultCallback;

public final class ListResultTask implements Runnable {
    public final int mode;
    public final ResultCallback result;
    public final java.util.ArrayList items;

    public ListResultTask(ResultCallback result, java.util.ArrayList items, int mode) {
        this.mode = mode;
        this.result = result;
        this.items = items;
    }

    @Override
    public final void run() {
        // Both modes pass the list to result unchanged, so mode has no effect here.
        switch (mode) {
            case 0: {
                java.util.ArrayList items = this.items;
                result.success(items);
                break;
            }
            default: {
                java.util.ArrayList items = this.items;
                result.success(items);
                break;
            }
        }
    }
}
