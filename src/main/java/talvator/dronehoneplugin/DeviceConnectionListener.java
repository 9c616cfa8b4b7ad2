package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Callbacks for a device connecting, connected, disconnected or failing to connect.
 */
public interface DeviceConnectionListener {
    void onDeviceDisconnected(final @NonNull DiscoveredDevice device);
    void onDeviceConnected(final @NonNull DiscoveredDevice device, final @NonNull DeviceInfo deviceInfo);
    void onDeviceFailedToConnect(final @NonNull DiscoveredDevice device, final @NonNull DeviceErrorType error);
    void onIsDeviceConnectingChanged(final @NonNull DiscoveredDevice device, final boolean isConnecting);
}
