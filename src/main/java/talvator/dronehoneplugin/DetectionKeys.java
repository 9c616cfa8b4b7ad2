package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Map key names for detection records.
 */
public final class DetectionKeys {
    /**
     * The only public key here; the rest are private and unused in the class itself.
     */
    public static final @aqp String lastUpdateTimeKey = "lastUpdateTime";
    private static final @aqp String rssiKey = "rssi";
    private static final @aqp String transmissionMethodKey = "transmissionMethod";
    private static final @aqp String receiverSrcKey = "receiverSrc";
    private static final @aqp String firstSeenTimeKey = "firstSeenTime";
    private static final @aqp String receivedByKey = "receivedBy";
}
