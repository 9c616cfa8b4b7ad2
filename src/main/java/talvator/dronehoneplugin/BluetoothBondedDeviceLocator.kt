package talvator.dronehoneplugin

import android.bluetooth.BluetoothManager
import atak.core.NonNull2
import atak.core.Nullable2

class BluetoothBondedDeviceLocator(@NonNull2 private val bluetoothManager: BluetoothManager) : ViewModelResolver {
    @Nullable2
    override fun resolve(@NonNull2 scannerStub: ScannerStub): DiscoveredDevice? {
        val di = scannerStub.deviceInfo
        // Reading bonded devices can throw SecurityException without Bluetooth permission; this
        // returns null instead.
        try {
            // Matches the stub's device to a bonded device by address; find yields null when none
            // is bonded, and that null is passed to create.
            return BluetoothDeviceScanner.FACTORY.create(di,
                bluetoothManager.adapter.bondedDevices.find{it.address == di.id})
        } catch (_: SecurityException) {
            // Bluetooth permission not granted
            return null
        }
    }
}
