/*
 * Holds eight private string keys for remote ID fields, such as serial number, session ID and
 * description; none is public, and this class has no accessor.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class RemoteIdKeys {
    private static final @NonNull String uaTypeKey = "uaType";
    private static final @NonNull String remoteIdKey = "remoteId";
    private static final @NonNull String serialNumberKey = "serialNumber";
    private static final @NonNull String sessionIdKey = "sessionId";
    private static final @NonNull String utmIdKey = "utmId";
    private static final @NonNull String caaIdKey = "caaId";
    private static final @NonNull String descriptionKey = "description";
    private static final @NonNull String onlyPresenceKey = "onlyPresence";
}
