package notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/*
 * Stand-in of the notification-compat helper internals (served only as an AAR), over the
 * framework Notification.Builder. Called members only.
 */
public final class NotificationSideChannel {
    public final Handler handler;

    /** Posts the queued tasks on a thread of its own. */
    public NotificationSideChannel(Context context) {
        HandlerThread thread = new HandlerThread("NotificationSideChannel");
        thread.start();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NotificationTask task = (NotificationTask) msg.obj;
                manager.notify(null, task.id, task.notification);
            }
        };
    }
}
