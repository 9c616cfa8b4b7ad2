/*
 * Holds string keys for detection records; only lastUpdateTimeKey is public, and the other five
 * are private with no accessor in this class.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class DetectionKeys {
    public static final @NonNull String lastUpdateTimeKey = "lastUpdateTime";
    private static final @NonNull String rssiKey = "rssi";
    private static final @NonNull String transmissionMethodKey = "transmissionMethod";
    private static final @NonNull String receiverSrcKey = "receiverSrc";
    private static final @NonNull String firstSeenTimeKey = "firstSeenTime";
    private static final @NonNull String receivedByKey = "receivedBy";
}
