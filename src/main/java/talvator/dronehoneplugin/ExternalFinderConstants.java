/*
 * Holds private constants for the external Bluetooth device finder: the Serial Port Profile UUID
 * and a log tag.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class ExternalFinderConstants {
    @NonNull
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    @NonNull
    private static final String TAG = "DH-ExternalBluetoothDeviceFinder";
}
