/*
 * Holds private constants for Bluetooth scanning: a scan period in milliseconds, the Serial Port
 * Profile UUID, and a log tag.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class BluetoothScanConstants {
    private static final long SCAN_PERIOD_MS = 5000;
    @NonNull
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    @NonNull
    private static final String TAG = "DH-BluetoothDeviceScanner";
}
