package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class ServiceStarter {

    /**
     * From O a background start must be a foreground service start, and the service must then
     * call startForeground promptly.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
