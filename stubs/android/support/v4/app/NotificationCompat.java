/*
 * Unlike the support library's NotificationCompat.Builder, which uses no channel unless one is
 * given, this stub on Android 8 and later creates a channel with id "default" when none exists,
 * named after the app label, and builds every notification on it.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the Android support library's NotificationCompat: its Builder fills a platform
 * Notification.Builder; from Android 8 on, notifications go to a default channel, created on first
 * use.
 */
public class NotificationCompat {

    static final String DEFAULT_CHANNEL_ID = "default";

    public static class Builder {

        private Notification.Builder builder;

        public Builder(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style.toPlatformStyle());
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {

        abstract Notification.Style toPlatformStyle();
    }

    public static class BigTextStyle extends Style {

        private CharSequence bigText;

        public BigTextStyle() {
        }

        public BigTextStyle bigText(CharSequence text) {
            bigText = text;
            return this;
        }

        @Override
        Notification.Style toPlatformStyle() {
            return new Notification.BigTextStyle().bigText(bigText);
        }
    }
}
