package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Reports status changes and device events for a connection.
 */
public interface ConnectionListener {
    void onStatusChanged(int newStatus);

    /**
     * The event code comes with a message and a file path.
     */
    void onDeviceEvent(int event, @NonNull String message, @NonNull String filePath);
}
