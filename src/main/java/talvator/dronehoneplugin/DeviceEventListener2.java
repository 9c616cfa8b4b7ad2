package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Callbacks for device connection, status, failure and flag changes.
 */
public interface DeviceEventListener2 {
    void onDeviceConnected(final @aqp DiscoveredDevice device);
    void onDeviceStatus(final @aqp DiscoveredDevice device, final @aqp DeviceInfo status);
    void onDeviceFailed(final @aqp DiscoveredDevice device, final @aqp DeviceErrorType error);
    void onDeviceFlagChanged(final @aqp DiscoveredDevice device, final boolean flag);
}
