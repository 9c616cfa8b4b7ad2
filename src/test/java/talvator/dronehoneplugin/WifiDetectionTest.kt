/*
 * Tests Wi-Fi beacon detection under Robolectric: each test sets shadow scan results or scan
 * failures, starts the example host, and idles until the expected map items or errors appear.
 * Beacons are built from Remote ID message packs wrapped in information elements, so parsing, band
 * choice by frequency and rejection of malformed elements are all checked through the items on the
 * root group. The failure test then removes one precondition at a time and checks the error type
 * and notification text reported for each.
 */
package talvator.dronehoneplugin

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.maps.ar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import talvator.dronehoneplugin.RemoteIdFrames.basicId
import talvator.dronehoneplugin.RemoteIdFrames.beaconElement
import talvator.dronehoneplugin.RemoteIdFrames.location
import talvator.dronehoneplugin.RemoteIdFrames.operatorId
import talvator.dronehoneplugin.RemoteIdFrames.pack
import talvator.dronehoneplugin.RemoteIdFrames.system
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class WifiDetectionTest {
    /**
     * A new host for each test; the After method stops it.
     */
    private val host = ExampleHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The WifiManager shadow, used to set scan results and whether startScan succeeds.
     */
    private val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
    /**
     * A getter, so each use reads the root group of the host's current map view.
     */
    private val root get() = host.mapView.rootGroup

    /**
     * Builds a scan result with an empty SSID, level -58 and the given frequency, wrapping each
     * element under id (221 unless given) with extension id 0.
     */
    private fun beacon(bssid: String, frequency: Int, vararg elements: ByteArray, id: Int = 221) =
        ShadowScanResult.newInstance("", bssid, "", -58, frequency, false, elements.map { ScanResult.InformationElement(id, 0, it) })

    /**
     * The expected values in the first test come from these messages: UA position 48.8584, 2.2945
     * and height 120, operator position 48.8530, 2.2870, and the operator id.
     */
    private fun frame(serial: String) = beaconElement(
        pack(
            basicId(1, 2, serial),
            location(2, 0x07, 10, 40, 2, 48.8584, 2.2945, 0.0, 330.0, 120.0),
            system(0x01, 48.8530, 2.2870, 35.0),
            operatorId("FRA87ASTRO1234")
        )
    )

    @After
    fun stop() {
        // ends the reconnect loop that failed scans start
        wifi.setStartScanSucceeds(true)
        // Stops the host after scans are allowed again.
        host.stop()
    }

    @Test
    fun beaconPackBecomesOneDetection() {
        // The two beacons use 2437 MHz and 5745 MHz, which the assertions below expect as the 2.4
        // GHz and 5 GHz transmission methods.
        wifi.setScanResults(listOf(beacon("60:60:1f:aa:00:01", 2437, frame("SN-0001")), beacon("60:60:1f:aa:00:02", 5745, frame("SN-0002"))))
        host.start()
        // The first beacon yields both a UAS item under its BSSID and an operator item under "op-"
        // plus the BSSID.
        assertTrue(host.idleUntil { root.b("op-60:60:1f:aa:00:01") != null && root.b("60:60:1f:aa:00:02") != null })

        val item = root.b("60:60:1f:aa:00:01") as ar
        assertEquals(190.0, item.trackHeading, 0.0)
        assertEquals(93.75, item.trackSpeed, 0.0)
        // Combines the UAS marker with its operator marker; the second call below passes no
        // operator marker.
        val uas = DetectedUas.fromMarkers(item, root.b("op-60:60:1f:aa:00:01") as ar)!!
        assertEquals("SN-0001", uas.metadata.serialNumber)
        assertEquals(UaType.HelicopterOrMultirotor, uas.metadata.uaType)
        assertEquals(48.8584, uas.kinematicData.uasLocation!!.latitude, 1e-7)
        assertEquals(2.2945, uas.kinematicData.uasLocation!!.longitude, 1e-7)
        assertEquals(120.0, uas.kinematicData.heightAboveGround!!, 0.0)
        assertEquals(48.8530, uas.operatorData.operatorLocation!!.latitude, 1e-7)
        assertEquals(2.2870, uas.operatorData.operatorLocation!!.longitude, 1e-7)
        assertEquals("FRA87ASTRO1234", uas.operatorData.operatorId)
        assertEquals(TransmissionMethod.WiFiBeacon24Ghz, uas.connectionData.transmissionMethod)
        assertEquals(
            TransmissionMethod.WiFiBeacon5Ghz,
            DetectedUas.fromMarkers(root.b("60:60:1f:aa:00:02")!!, null)!!.connectionData.transmissionMethod
        )
    }

    @Test
    fun foreignAndShortElementsAreIgnored() {
        val good = frame("SN-0004")
        // Beacon :01 carries a pack with only a basic ID and a bare three-byte element, :02 the
        // frame cut to 3 and 29 bytes, :03 the full frame under element id 0, and :04 the intact
        // frame.
        wifi.setScanResults(
            listOf(
                beacon("60:60:1f:aa:00:01", 2437, beaconElement(pack(basicId(1, 2, "X")), byteArrayOf(0x50, 0x6F, 0x9A.toByte()))),
                beacon("60:60:1f:aa:00:02", 2437, good.copyOf(3), good.copyOf(29)),
                beacon("60:60:1f:aa:00:03", 2437, good, id = 0),
                beacon("60:60:1f:aa:00:04", 2437, good),
            )
        )
        host.start()
        // Waiting for :04 first shows the whole scan was processed before the other three are
        // checked for absence.
        assertTrue(host.idleUntil { root.b("60:60:1f:aa:00:04") != null })
        assertNull(root.b("60:60:1f:aa:00:01") ?: root.b("60:60:1f:aa:00:02") ?: root.b("60:60:1f:aa:00:03"))
    }

    @Test
    fun scanFailureNotifiesWithReasons() {
        host.start()
        // Picks the internal scanner among the known devices by its fixed id.
        val scanner = ScannerManager.getInstance()!!.getKnownDevices().value!!
            .first { it.id == "internal-e6f0935a-ebf7-4fe6-9a53-f210cea88b53" }
        val errors = CopyOnWriteArrayList<DeviceErrorType>()
        scanner.addErrorListener { _, error -> errors += error }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Gives an empty string while notification 546879 is absent.
        fun failureText() = notifications.getNotification(546879)?.extras?.getString(Notification.EXTRA_TEXT) ?: ""

        // with nothing missing a refused scan (throttling) is only tried again on the next tick
        wifi.setStartScanSucceeds(false)
        // Waits in real time before idling; a refusal alone must raise no error, post no
        // notification and leave the scanner connected.
        Thread.sleep(2500)
        host.idle()
        assertEquals(emptyList<DeviceErrorType>(), errors)
        assertNull(notifications.getNotification(546879))
        assertTrue(scanner.isConnected())

        // Each step below clears the previous cause before adding a new one, so the newest error
        // type is checked with lastOrNull.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(host.idleUntil { errors.lastOrNull() == DeviceErrorType.InadequatePermissions })
        assertEquals("UAS Scan Failure", notifications.getNotification(546879).extras.getString(Notification.EXTRA_TITLE))
        assertTrue(failureText().contains("Missing permission to access fine location"))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        assertTrue(host.idleUntil { errors.lastOrNull() == DeviceErrorType.DeviceError })
        assertTrue(failureText().contains("Location is disabled"))

        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        app.getSystemService(WifiManager::class.java).setWifiEnabled(false)
        assertTrue(host.idleUntil { errors.lastOrNull() == DeviceErrorType.InvalidRadioState && failureText().contains("WIFI is disabled") })
    }
}
