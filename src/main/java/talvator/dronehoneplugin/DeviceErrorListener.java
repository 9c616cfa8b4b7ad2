/*
 * Callback for reporting an error on a discovered device; the error type may be null.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DeviceErrorListener {
    void onDeviceError(final @NonNull DiscoveredDevice device, final @Nullable DeviceErrorType error);
}
