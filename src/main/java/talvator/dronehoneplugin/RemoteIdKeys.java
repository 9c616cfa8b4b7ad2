package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Map key names for Remote ID fields.
 */
public final class RemoteIdKeys {
    private static final @aqp String uaTypeKey = "uaType";
    private static final @aqp String remoteIdKey = "remoteId";
    private static final @aqp String serialNumberKey = "serialNumber";
    private static final @aqp String sessionIdKey = "sessionId";
    private static final @aqp String utmIdKey = "utmId";
    private static final @aqp String caaIdKey = "caaId";
    private static final @aqp String descriptionKey = "description";
    /**
     * Private constants, read nowhere inside this class.
     */
    private static final @aqp String onlyPresenceKey = "onlyPresence";
}
