package app.result;

public final class ListResultTask implements Runnable {
    public final int mode;
    public final F1.e result;
    public final java.util.ArrayList items;

    public ListResultTask(F1.e result, java.util.ArrayList items, int mode) {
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
                result.c(items);
                break;
            }
            default: {
                java.util.ArrayList items = this.items;
                result.c(items);
                break;
            }
        }
    }
}
