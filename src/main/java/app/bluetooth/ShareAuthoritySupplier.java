package app.bluetooth;

import android.os.Handler;

import bridge.PluginBinding;
import lorvevel.plugin.LorvevelPlugin;
import app.task.PostTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShareAuthoritySupplier implements Function0<Object> {
    public final Object owner;
    public final int kind;

    public ShareAuthoritySupplier(int kind, Object obj) {
        this.kind = kind;
        owner = obj;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // owner must be an ErrorCallbackAdapter. Without a handler nothing is posted, but
                // Unit is still returned.
                Handler handler = LorvevelPlugin.handler;
                if (handler != null) {
                    handler.post(new PostTask(2, (ErrorCallbackAdapter) owner));
                }
                return Unit.INSTANCE;
            default:
                PluginBinding plugin = (PluginBinding) owner;
                // For any other kind, owner must be a PluginBinding. Example: package "x.y" gives
                // "x.y.flutter.share_provider".
                return plugin.getApplicationContext().getPackageName() + ".flutter.share_provider";
        }
    }
}
