/*
 * Looks up the bonded Bluetooth device whose address equals the stub's device id and builds the
 * result with BluetoothDeviceScanner.create, returning null on SecurityException.
 */
package talvator.dronehoneplugin

import android.bluetooth.BluetoothManager
import androidx.annotation.NonNull
import androidx.annotation.Nullable

class BluetoothBondedDeviceLocator(@NonNull private val bluetoothManager: BluetoothManager) : ViewModelResolver {
    @Nullable
    override fun resolve(@NonNull scannerStub: ScannerStub): DiscoveredDevice? {
        val deviceInfo = scannerStub.deviceInfo
        try {
            // If no bonded device has that address, find returns null, and create receives that
            // null unchanged.
            return BluetoothDeviceScanner.create(deviceInfo,
                bluetoothManager.adapter.bondedDevices.find{it.address == deviceInfo.id})
        } catch (_: SecurityException) {
            // Bluetooth permission not granted
            return null
        }
    }
}
