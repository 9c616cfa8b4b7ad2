package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Receives signal-strength updates per device.
 */
public interface DeviceRssiListener {
    void onRssiUpdate(final @NonNull DiscoveredDevice device, final int rssi);
}
