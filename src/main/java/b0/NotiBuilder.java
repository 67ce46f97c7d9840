package b0;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.welrilio.sap.utils.NotificationBuilders;

/**
 * Chained wrapper over android.app.Notification.Builder; each one-letter method returns the Builder.
 */
public class NotiBuilder {

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            mBuilder = NotificationBuilders.createNotificationBuilder(context, channelId);
        }

        public Builder h(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder i(String groupKey) {
            mBuilder.setGroup(groupKey);
            return this;
        }

        public Builder t(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder e(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        public Builder s(boolean onlyAlertOnce) {
            mBuilder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public Builder r(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        public Builder q(boolean showWhen) {
            mBuilder.setShowWhen(showWhen);
            return this;
        }

        public Builder k(RemoteViews contentView) {
            mBuilder.setCustomContentView(contentView);
            return this;
        }

        public Builder j(RemoteViews bigContentView) {
            mBuilder.setCustomBigContentView(bigContentView);
            return this;
        }

        public Builder w(int visibility) {
            mBuilder.setVisibility(visibility);
            return this;
        }

        public Builder n(int behavior) {
            mBuilder.setForegroundServiceBehavior(behavior);
            return this;
        }

        public Notification b() {
            return mBuilder.build();
        }
    }
}
