package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Callbacks for device connection, status, failure and flag changes.
 */
public interface DeviceEventListener2 {
    void onDeviceConnected(final @NonNull DiscoveredDevice device);
    void onDeviceStatus(final @NonNull DiscoveredDevice device, final @NonNull DeviceInfo status);
    void onDeviceFailed(final @NonNull DiscoveredDevice device, final @NonNull DeviceErrorType error);
    void onDeviceFlagChanged(final @NonNull DiscoveredDevice device, final boolean flag);
}
