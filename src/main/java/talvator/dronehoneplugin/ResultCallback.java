package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Receives a single DeviceViewModel as the result of an operation.
 */
public interface ResultCallback {
    void handle(@aqp DeviceViewModel deviceViewModel);
}
