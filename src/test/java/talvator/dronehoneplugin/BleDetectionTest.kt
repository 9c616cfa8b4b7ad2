/*
 * Tests Bluetooth LE Remote ID reception in the example host. The first test waits for the plug-in
 * to register an LE scan and pushes five advertisements from one device through the registered
 * callback, each carrying one message. It then reads the merged detection back from the drone and
 * operator map items. The second test builds its own BluetoothScannerPlugin and drives its error
 * state through a denied permission, a disabled adapter, and an adapter switched off during a
 * scan.
 */
package talvator.dronehoneplugin

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.maps.ar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import talvator.dronehoneplugin.RemoteIdFrames.basicId
import talvator.dronehoneplugin.RemoteIdFrames.bleRecord
import talvator.dronehoneplugin.RemoteIdFrames.location
import talvator.dronehoneplugin.RemoteIdFrames.operatorId
import talvator.dronehoneplugin.RemoteIdFrames.selfId
import talvator.dronehoneplugin.RemoteIdFrames.system
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class BleDetectionTest {
    private val host = ExampleHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same adapter is later shadowed to switch its enabled state.
     */
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    private val root get() = host.mapView.rootGroup

    @After
    fun stop() = host.stop()

    @Test
    fun advertisementsMergeIntoOneDetection() {
        host.start()
        val leScanner = shadowOf(adapter.bluetoothLeScanner)
        // The scan is registered only after the host idles, so the callback list is polled until
        // one appears.
        assertTrue(host.idleUntil { leScanner.scanCallbacks.isNotEmpty() })
        // Exactly one active scan with one filter is expected, filtering on this service data
        // UUID.
        assertEquals(
            ParcelUuid.fromString("0000fffa-0000-1000-8000-00805f9b34fb"),
            leScanner.activeScans.single().scanFilters().single().serviceDataUuid
        )

        // All five messages come from one address, so they must merge into one detection. The map
        // uids are that address in lower case, with an op- prefix for the operator item.
        val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        listOf(
            basicId(1, 2, "SN-BLE-1"),
            location(2, 0x04, 90, 20, 0, -33.8688, 151.2093, 0.0, 60.0, 25.0),
            selfId(0, "Inspection"),
            system(0x01, -33.8690, 151.2100, 10.0),
            operatorId("AUS-OP-7"),
        ).forEach {
            // Each message is wrapped in its own BLE record and delivered as a separate scan
            // result with RSSI -70.
            val result = ScanResult(device, ScanRecord.parseFromBytes(bleRecord(it)), -70, 0)
            leScanner.scanCallbacks.single().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }

        // Only the operator item is waited for; the drone item is then read directly.
        assertTrue(host.idleUntil { root.b("op-aa:bb:cc:dd:ee:01") != null })
        // fromMarkers rebuilds the detection from both map items, so the assertions check what
        // reached the map.
        val uas = DetectedUas.fromMarkers(root.b("aa:bb:cc:dd:ee:01")!!, root.b("op-aa:bb:cc:dd:ee:01") as ar)!!
        assertEquals("SN-BLE-1", uas.metadata.serialNumber)
        assertEquals(-33.8688, uas.kinematicData.uasLocation!!.latitude, 1e-7)
        assertEquals(25.0, uas.kinematicData.heightAboveGround!!, 0.0)
        assertEquals(-33.8690, uas.operatorData.operatorLocation!!.latitude, 1e-7)
        assertEquals("AUS-OP-7", uas.operatorData.operatorId)
        // BLE advertisements are expected to be recorded as BluetoothLegacy.
        assertEquals(TransmissionMethod.BluetoothLegacy, uas.connectionData.transmissionMethod)
    }

    @Test
    fun permissionAndRadioErrors() {
        host.start()
        // A separate scanner, so its error state and listeners are tested apart from the host's
        // own scanner.
        val scanner = BluetoothScannerPlugin(
            app.getSystemService(BluetoothManager::class.java), NotificationPresenter(), ContextPermissionChecker(app)
        )
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        scanner.connect()
        // Without BLUETOOTH_SCAN, connect must end in InadequatePermissions and a notification
        // with id 56479 must be posted.
        assertTrue(host.idleUntil { scanner.errorState == DeviceErrorType.InadequatePermissions })
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(56479))

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(false)
        scanner.connect()
        // With permission granted but the adapter off, connect must end in InvalidRadioState.
        assertTrue(host.idleUntil { scanner.errorState == DeviceErrorType.InvalidRadioState })

        // switched off while scanning
        shadowOf(adapter).setEnabled(true)
        scanner.connect()
        assertTrue(host.idleUntil { scanner.isConnected() })
        // A thread-safe list, because the listener adds to it while the test polls it.
        val errors = CopyOnWriteArrayList<DeviceErrorType>()
        // The listener is added only after the scanner is connected, so only errors raised after
        // that point are recorded.
        scanner.addErrorListener { _, error -> errors += error }
        shadowOf(adapter).setEnabled(false)
        assertTrue(host.idleUntil { errors.contains(DeviceErrorType.InvalidRadioState) })
        scanner.dispose()
    }
}
