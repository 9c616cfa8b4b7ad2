// Stand-in for the host map application (not its code): posts and cancels Android notifications.
package com.galdetix.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.galdetix.android.maps.MapView;

public final class NotificationUtil {
    private static final String CHANNEL = "host";
    private static final NotificationUtil INSTANCE = new NotificationUtil();

    private NotificationUtil() {
    }

    public static NotificationUtil getInstance() {
        return INSTANCE;
    }

    public void postNotification(int notifyId, int icon, String title, String ticker, String message) {
        Context context = MapView.getMapView().getContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(notifyId, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }

    public void clearNotification(int notifyId) {
        MapView.getMapView().getContext().getSystemService(NotificationManager.class).cancel(notifyId);
    }
}
