package talvator.dronehoneplugin;

import atak.core.aqp;
import atak.core.aqq;

/**
 * The error argument uses a different annotation from the device argument.
 */
public interface DeviceErrorListener {
    void onDeviceError(final @aqp DiscoveredDevice device, final @aqq DeviceErrorType error);
}
