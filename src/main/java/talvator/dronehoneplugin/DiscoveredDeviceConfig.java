/*
 * Holds private constants for discovered devices: a type string, a stale timeout in milliseconds
 * and a missed-scan limit; nothing here reads them.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/// Constants for discovered devices.
public final class DiscoveredDeviceConfig {
    private static final @NonNull String discoveredDeviceType = "DH-DiscoveredDevice";
    private static final long staleTimeoutMillis = 150L;
    private static final int maxMissedScans = 3;
}
