/*
 * Maps a scanner stub's id to a newly built in-process scanner, taking the system services each
 * scanner needs from the context and passing the same notification and permission objects to both.
 * Every resolve call builds a fresh instance, and ids it does not recognise give null.
 */
package talvator.dronehoneplugin

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.util.Log

import com.galdetix.android.dronehone.scanner.wifi.WifiScanner

/**
 * Resolves known internal scanner stubs to in-process scanner implementations.
 */
class ScannerFactoryById(
    private val context: Context,
    private val notificationProvider: ConnectionListener,
    private val permissionProvider: PermissionProvider,
    private val receiverRegistry: ReceiverRegistry,
) : ViewModelResolver {
    /**
     * The bluetooth scanner gets no receiver registry, unlike the wifi one.
     */
    private fun createBluetoothScanner(): BluetoothScannerPlugin {
        Log.d("DH-ScannerFactoryById", "Creating internal bluetooth scanner")
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return BluetoothScannerPlugin(
            bluetoothManager,
            notificationProvider,
            permissionProvider,
        )
    }

    private fun createWifiScanner(): WifiScanner {
        Log.d("DH-ScannerFactoryById", "Creating internal wifi scanner")
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return WifiScanner(
            wifiManager,
            locationManager,
            notificationProvider,
            permissionProvider,
            receiverRegistry,
        )
    }

    /**
     * Matching is by exact string on the stub's device info id; one id yields the wifi scanner,
     * the other the bluetooth scanner.
     */
    override fun resolve(scannerStub: ScannerStub): DiscoveredDevice? {
        return when (scannerStub.deviceInfo.id) {
            "internal-e6f0935a-ebf7-4fe6-9a53-f210cea88b53" -> createWifiScanner()
            "internal-e6f0935a-acd4-5af3-0f52-b326abc99a21" -> createBluetoothScanner()
            else -> null
        }
    }
}
