/*
 * Holds private constants for a system payload: its name, revision, protocol version and a
 * reference epoch in milliseconds.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class SystemPayloadConstants {
    private static final @NonNull String payloadName = "SystemPayload";
    private static final int payloadRevision = 1;
    private static final int protocolVersion = 6;
    private static final long referenceEpochMillis = 1546300800000L;
}
