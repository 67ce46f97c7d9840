/*
 * Creates a Notification.Builder tied to the given channel id, using the two-argument constructor
 * available from API 26.
 */
package com.welrilio.sap.utils;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

    public static Notification.Builder createNotificationBuilder(Context context, String channelId)
    {
        return new Notification.Builder(context, channelId);
    }

}
