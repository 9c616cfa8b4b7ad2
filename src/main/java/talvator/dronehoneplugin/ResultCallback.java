package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Receives the DeviceViewModel whose info button was pressed.
 */
public interface ResultCallback {
    void onDeviceSelected(@NonNull DeviceViewModel deviceViewModel);
}
