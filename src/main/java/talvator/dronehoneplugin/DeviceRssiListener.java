package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Receives signal-strength updates per device.
 */
public interface DeviceRssiListener {
    void onRssiUpdate(final @aqp DiscoveredDevice device, final int rssi);
}
