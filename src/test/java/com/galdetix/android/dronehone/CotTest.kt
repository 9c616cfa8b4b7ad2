/*
 * Checks that reported detections leave as CoT events carrying the track and the UAS detail, and
 * that a second map view fed those events rebuilds equal drone and operator markers. Names the
 * receiver does not know are dropped while the rest of the event still arrives. A second test
 * shows that the stale_out_duration preference sets how long after its start both the drone's and
 * the operator's events go stale.
 */
package com.galdetix.android.dronehone

import android.preference.PreferenceManager
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.ar
import com.galdetix.coremap.cot.event.CotEvent
import com.galdetix.coremap.maps.coords.GeoPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.DetectedUas

@RunWith(RobolectricTestRunner::class)
class CotTest {
    /**
     * A fresh run for each test, stopped in the After method.
     */
    private val run = PluginRun()

    @After
    fun stop() = run.stop()

    @Test
    fun cotOutAndIn() {
        run.report(DRONE)
        run.report(DRONE_AGAIN)

        val event = run.sent("drone-7").last()
        val xml = event.toString()
        assertTrue(xml, xml.contains("<track speed=\"12.5\" course=\"90.0\"/>"))
        assertTrue(xml, Regex("<__dh-uas>.*serialNumber=\"SN-1\".*rssi=\"-55\".*receivedBy=\"EXAMPLE-1\".*hag=\"40.0\".*operatorId=\"OP-1\"")
            .containsMatchIn(xml))
        val drone = run.marker("drone-7")
        // The event starts at the marker's lastUpdateTime and, with no preference set, goes stale
        // 300 000 ms (five minutes) later.
        assertEquals(drone.getMetaLong("lastUpdateTime", 0), event.start.milliseconds)
        assertEquals(event.start.milliseconds + 300_000, event.stale.milliseconds)
        val sent = DetectedUas.fromMarkers(drone, run.marker("op-drone-7"))

        // another device receives the events in the order they were sent
        val received = MapView(run.host.activity, "OTHER-1", GeoPoint(0.0, 0.0, 0.0))
        // Each sent event is re-parsed from its own XML text before being passed on, so the check
        // covers the serialized form and not just the objects.
        run.sent().forEach { com.galdetix.android.importexport.e.b(CotEvent.parse(it.toString())) }
        val copy = received.rootGroup.b("drone-7") as ar
        assertEquals("Unknown", copy.group.g())
        assertEquals("RID-9", copy.title)
        // The drone and operator data rebuilt on the second map equal what the first map produced.
        assertEquals(sent, DetectedUas.fromMarkers(copy, received.rootGroup.b("op-drone-7") as ar))

        // names this build does not know (a newer sender's) are left out; the rest still arrives
        val unknown = Regex("(<operatorData [^>]*operationalStatus=\")\\w+").replace(event.toString(), "$1Moving")
            .replace("uaType=\"HelicopterOrMultirotor\"", "uaType=\"Parafoil\"").replace("<supplementalData/>", "<supplementalData knownStatus=\"Returned\"/>")
        // The uid becomes drone-8, so this event creates a new marker instead of merging into
        // drone-7, and its serial number can only have come from the rewritten event.
        com.galdetix.android.importexport.e.b(CotEvent.parse(unknown.replace("drone-7", "drone-8")))
        assertEquals("SN-1", DetectedUas.fromMarkers(received.rootGroup.b("drone-8")!!, null)!!.metadata.serialNumber)
    }

    @Test
    fun staleDurationFromPreference() {
        // commit writes the value before the report; the string "60" gives a stale time 60 000 ms
        // after start, for the operator's event as well.
        PreferenceManager.getDefaultSharedPreferences(run.host.activity).edit()
            .putString("stale_out_duration", "60").commit()
        run.report(DRONE)
        val event = run.sent("drone-7").last()
        assertEquals(event.start.milliseconds + 60_000, event.stale.milliseconds)
        assertEquals(event.start.milliseconds + 60_000, run.sent("op-drone-7").last().stale.milliseconds)
    }
}
