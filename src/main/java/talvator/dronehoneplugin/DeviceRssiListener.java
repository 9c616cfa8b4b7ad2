package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Receives battery-level updates per device.
 */
public interface DeviceRssiListener {
    void onBatteryLevelChanged(final @NonNull DiscoveredDevice device, final int batteryLevel);
}
