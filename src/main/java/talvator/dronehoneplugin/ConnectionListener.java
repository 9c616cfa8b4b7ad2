package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Reports status changes and device events for a connection.
 */
public interface ConnectionListener {
    void onStatusChanged(int newStatus);

    /**
     * The event code comes with a message and a file path.
     */
    void onDeviceEvent(int event, @aqp String message, @aqp String filePath);
}
