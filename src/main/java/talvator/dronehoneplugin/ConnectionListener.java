package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Posts and clears the notifications that the scanners raise.
 */
public interface ConnectionListener {
    void clearNotification(int notificationId);

    /**
     * The notification id comes with a title and a message.
     */
    void postNotification(int notificationId, @NonNull String title, @NonNull String message);
}
