package app.bluetooth;

import com.velveza.lorvevel_dellaudio_plugin.LeaResultBuilder;

public final class ConnectContinuation extends u2.c_2 {
    public final LeaSearchController owner;
    public LeaSearchController device;
    public LeaResultBuilder result;
    public int savedInt;
    public int label;
    public Object value;

    public ConnectContinuation(LeaSearchController this$0, u2.c_2 completion) {
        super(completion);
        owner = this$0;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        value = result;
        // The sign bit of label flags a resumption. continueSearch gets this same object back, so
        // its saved fields carry over.
        label |= Integer.MIN_VALUE;
        return owner.continueSearch(0, null, this);
    }
}
