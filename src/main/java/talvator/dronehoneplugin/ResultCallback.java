package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Receives a single DeviceViewModel as the result of an operation.
 */
public interface ResultCallback {
    void handle(@NonNull DeviceViewModel deviceViewModel);
}
