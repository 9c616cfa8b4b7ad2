/*
 * Checks how reported detections become map items. A drone report yields a drone marker and an
 * "op-" operator marker, and later reports merge into both. A presence-only report draws a circle
 * at the own position, and ownership status moves the items between affiliation groups and changes
 * their types. Other tests cover height over terrain and reports without a usable position, which
 * must change nothing and send nothing.
 */
package com.galdetix.android.dronehone

import com.galdetix.android.drawing.mapItems.DrawingCircle
import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.map.elevation.ElevationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.OwnershipStatus
import talvator.dronehoneplugin.SupplementalData

@RunWith(RobolectricTestRunner::class)
class MapDetectionTest {
    private val run = PluginRun()

    @After
    fun stop() {
        // The terrain elevation is reset after each test, so the 100 m set in heightFromTerrain
        // does not carry over into other tests.
        ElevationManager.setTerrainElevation(Double.NaN)
        run.stop()
    }

    @Test
    fun detectionsOnTheMap() {
        run.report(DRONE)
        run.report(DRONE_AGAIN)

        val drone = run.marker("drone-7")
        assertEquals("Unknown", drone.group.g())
        // Two reports for the same uid leave one marker, so the second report updates the first.
        assertEquals(1, drone.group.j().count { it.uid == "drone-7" })
        // uasType 2 (HelicopterOrMultirotor) gives the H in the type and Unknown gives the u;
        // affiliationFollowsOwnership uses uasType 1 and gets F.
        assertEquals("a-u-A-M-H-Q", drone.type)
        assertEquals(GeoPoint(48.87, 2.36, 125.0), drone.point)
        // merged: the later report's title and rssi, the earlier one's serial number, height and track
        assertEquals("RID-9", drone.title)
        assertEquals(-55, drone.getMetaInteger("rssi", 0))
        assertEquals("SN-1", drone.getMetaString("serialNumber", null))
        assertEquals(40.0, drone.getMetaDouble("height", 0.0), 0.0)
        assertEquals(90.0, drone.trackHeading, 0.0)
        assertEquals(12.5, drone.trackSpeed, 0.0)
        assertEquals("Remote ID: RID-9\nSerial Number: SN-1", drone.remarks)
        assertEquals("EXAMPLE-1", drone.getMetaString("receivedBy", null))
        assertEquals("m-g", drone.getMetaString("how", null))

        val operator = run.marker("op-drone-7")
        assertEquals("Unknown", operator.group.g())
        assertEquals("a-u-G", operator.type)
        assertEquals("RID-9-Home", operator.title)
        assertEquals("drone-7", operator.getMetaString("parent_uid", null))
        assertEquals("Operator ID: OP-1", operator.remarks)
        // The operator marker has no altitude, so its point's altitude is NaN.
        assertEquals(GeoPoint(48.85, 2.34, Double.NaN), operator.point)

        // presence only: a circle around the own position; onlyPresence false removes it
        run.report("""{"uasId":"P-1","rssi":-70,"recvMethod":1,"presenceDetected":true}""")
        // Uids are lowercased from the reported id: "P-1" becomes "p-1", as "HIGH" becomes "high"
        // below.
        val circle = run.item("p-1") as DrawingCircle
        assertEquals(run.host.mapView.selfMarker.point, circle.center.get())
        assertEquals("Unknown", circle.group.g())
        run.report("""{"uasId":"P-1","rssi":-70,"recvMethod":1,"presenceDetected":false}""")
        assertNull(run.item("p-1"))
    }

    @Test
    fun affiliationFollowsOwnership() {
        // Replacing uasType 2 with 1 turns the drone into an Aeroplane, which gives the F in the
        // type.
        val plane = run.uas(DRONE.replace("\"uasType\":2", "\"uasType\":1"))
        run.report(plane.copy(supplementalData = SupplementalData(knownStatus = OwnershipStatus.Friendly)))
        assertEquals("Friendly", run.item("drone-7")!!.group.g())
        assertEquals("a-f-A-M-F-Q", run.item("drone-7")!!.type)

        // Stolen leads to Hostile, and the affiliation letter in both types changes from f to h.
        run.report(run.uas(DRONE_AGAIN).copy(supplementalData = SupplementalData(knownStatus = OwnershipStatus.Stolen)))
        val drone = run.item("drone-7")!!
        assertEquals("Hostile", drone.group.g())
        assertEquals("a-h-A-M-F-Q", drone.type)
        // The Friendly group is left empty, so the marker was moved to Hostile rather than copied.
        assertTrue(run.host.mapView.rootGroup.h().first().h().first { it.g() == "Friendly" }.j().isEmpty())
        assertEquals("Hostile", run.item("op-drone-7")!!.group.g())
        assertEquals("a-h-G", run.item("op-drone-7")!!.type)
    }

    @Test
    fun heightFromTerrain() {
        // With the terrain at 100 m, an HAE of 150 m gives a height of 150 - 100 = 50 m.
        ElevationManager.setTerrainElevation(100.0)
        run.report("""{"uasId":"HIGH","rssi":-60,"recvMethod":16,"uasLat":48.0,"uasLon":2.0,"uasHae":150.0}""")
        assertEquals(50.0, run.item("high")!!.getMetaDouble("height", 0.0), 0.0)
        // at or below the terrain no height is set
        run.report("""{"uasId":"LOW","rssi":-60,"recvMethod":16,"uasLat":48.0,"uasLon":2.0,"uasHae":80.0}""")
        assertFalse(run.item("low")!!.hasMetaValue("height"))
    }

    @Test
    fun invalidPositionChangesNothing() {
        // A report with only an operator position creates neither the drone marker nor the
        // operator marker.
        run.report("""{"uasId":"NOWHERE","rssi":-60,"recvMethod":16,"opLat":48.85,"opLon":2.34}""")
        assertNull(run.item("nowhere"))
        assertNull(run.item("op-nowhere"))

        run.report(DRONE)
        val sent = run.sent("drone-7").size
        // A report whose latitude is NaN is ignored as a whole: the marker keeps the first
        // report's point and title (SN-1, not RID-9), and no further event is sent.
        val nan = run.uas(DRONE_AGAIN).let { it.copy(kinematicData = it.kinematicData.copy(uasLocation = GeoPoint(Double.NaN, 2.36, 0.0))) }
        run.report(nan)
        assertEquals(GeoPoint(48.86, 2.35, 120.0), run.marker("drone-7").point)
        assertEquals("SN-1", run.item("drone-7")!!.title)
        assertEquals(sent, run.sent("drone-7").size)
    }
}
