package b0;

import android.app.NotificationManager;
import android.content.Context;

public class NotiManagerCompat {
    private final NotificationManager mManager;

    private NotiManagerCompat(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotiManagerCompat b(Context context) {
        return new NotiManagerCompat(context);
    }

    /**
     * Whether the user lets this app post notifications at all.
     */
    public boolean a() {
        return mManager.areNotificationsEnabled();
    }
}
