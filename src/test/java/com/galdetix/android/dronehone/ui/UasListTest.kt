/*
 * Exercises the pane's list of detected drones. UasPaneRun starts the example host with the pane
 * open and feeds drones in three ways: as Wi-Fi scan results whose vendor element carries packed
 * Remote ID messages, as a receiver JSON line handed to ScannerManager, and as an event imported
 * by the host. Helpers read each row's title, icons and filled signal dots. Tests use them to
 * compare the list with map items, RSSI thresholds, recycled rows, stolen flags, item types and
 * groups added later.
 */
package com.galdetix.android.dronehone.ui

import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dronehone.plugin.RemoteIdResources.DrawableRes
import com.galdetix.android.dronehone.plugin.RemoteIdResources.IdRes
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.importexport.e
import com.galdetix.coremap.cot.event.CotEvent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowScanResult
import talvator.dronehoneplugin.DetectedUas
import talvator.dronehoneplugin.RemoteIdFrames.basicId
import talvator.dronehoneplugin.RemoteIdFrames.beaconElement
import talvator.dronehoneplugin.RemoteIdFrames.location
import talvator.dronehoneplugin.RemoteIdFrames.pack
import talvator.dronehoneplugin.RemoteIdFrames.system
import talvator.dronehoneplugin.ScannerManager

/** The plug-in started in the example host with its pane open; drones reach it as Wi-Fi beacons. */
class UasPaneRun {
    /**
     * The tool is selected in the initializer, so pane can be read as soon as a UasPaneRun exists.
     */
    val host = ExampleHost().apply { start(); selectTool() }

    /** One Wi-Fi scan; each drone: serial (its BSSID ends in its index), RSSI, operational status. */
    fun scan(vararg drones: Triple<String, Int, Int>, withOperator: Boolean = false) {
        // Results are set on the Robolectric Wi-Fi shadow and the scan-results broadcast is then
        // sent. scan() with no arguments sets an empty list.
        shadowOf(host.pluginContext.getSystemService(WifiManager::class.java)).setScanResults(
            drones.mapIndexed { i, (serial, rssi, status) ->
                val messages = listOf(basicId(1, 2, serial), location(status, 0, 90, 10, 2, 48.86 + i, 2.35, 100.0, 120.0, 40.0)) +
                    if (withOperator) listOf(system(1, 48.85, 2.34, 90.0)) else emptyList()
                // The BSSID ends in the index digit, which stays a single digit only up to index
                // 9, the highest index any test here uses.
                ShadowScanResult.newInstance("", "60:60:1f:00:00:0$i", "", rssi, 2437, false,
                    listOf(ScanResult.InformationElement(221, 0, beaconElement(pack(*messages.toTypedArray())))))
            })
        host.pluginContext.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }

    /** A detection from an external receiver's JSON line, handed on as its scanner hands it on. */
    fun report(json: String) = ScannerManager.getInstance()!!.let {
        // The detection is handed to augmentUas as coming from the first of the known devices.
        it.augmentUas(it.getKnownDevices().value!!.first(), DetectedUas.fromJson("receiver-1", JSONObject(json))!!)
    }

    /** An event from another device carrying UAS data, imported by the host. */
    fun receive(uid: String, type: String, supplemental: String = "", metadata: String = "") = e.b(CotEvent.parse(
        """<event version="2.0" uid="$uid" type="$type" how="m-g" time="2026-01-01T00:00:00Z" start="2026-01-01T00:00:00Z"
        stale="2027-01-01T00:00:00Z"><point lat="48.8" lon="2.3" hae="100" ce="9" le="9"/><detail><__dh-uas>
        <metadata serialNumber="$uid" $metadata/><connectionData rssi="-50" firstSeenTime="0" lastUpdateTime="0"
        transmissionMethod="BluetoothLegacy" receivedBy="PEER-2"/><kinematicData/><operatorData/>
        <supplementalData $supplemental/></__dh-uas></detail></event>"""))

    /**
     * Read again on each use, because the shown pane is a new one after a stop and start.
     */
    val pane: View get() = DropDownReceiver.shown()!!.fragment!!.requireView()

    /** The list's rows by their title. */
    fun rows(): Map<String, View> = pane.findViewById<RecyclerView>(IdRes.lstUas).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.associateBy { text(it, IdRes.txtDisplay) }
    }

    /**
     * The condition is evaluated again as the host idles until it holds.
     */
    fun await(condition: () -> Boolean) = host.idleUntil { condition() }
}

fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

/** The drawable an image view shows, or null when it is hidden. */
fun icon(view: View, id: Int): Int? = view.findViewById<ImageView>(id)
    .takeIf { it.visibility == View.VISIBLE }?.let { shadowOf(it.drawable).createdFromResId }

/** The number of filled signal dots a row shows, or null when no dot shows. */
fun dots(row: View): Int? = listOf(IdRes.imgStrength0, IdRes.imgStrength1, IdRes.imgStrength2, IdRes.imgStrength3)
    .map { icon(row, it) }.takeIf { null !in it }?.count { it == DrawableRes.ic_filled_circle }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2600dp")
class UasListTest {
    private val run = UasPaneRun()

    @After
    fun stop() = run.host.stop()

    @Test
    fun droneFromTheScannerIsListedLeavesWithItsMapItemAndATapPansTheMap() {
        // The searching text shows before any detection and must be gone once a row exists.
        assertEquals(View.VISIBLE, run.pane.findViewById<View>(IdRes.txtSearching).visibility)
        run.scan(Triple("SN-LIST", -60, 2))
        // Waiting for three dots, not just for the row, ensures the RSSI of -60 has been applied.
        run.await { run.rows()["SN-LIST"]?.let(::dots) == 3 }
        val row = run.rows()["SN-LIST"]!!
        assertEquals(3, dots(row))
        assertEquals(DrawableRes.icon_wifi, icon(row, IdRes.imageSource))
        assertEquals(null, icon(row, IdRes.imgPresence))
        assertEquals("EXAMPLE-1", text(row, IdRes.txtCreator))
        assertEquals(View.GONE, run.pane.findViewById<View>(IdRes.txtSearching).visibility)

        row.performClick()
        assertEquals(48.86, run.host.mapView.focusPoint.latitude, 1e-6)
        assertEquals(2.35, run.host.mapView.focusPoint.longitude, 1e-6)

        // After the empty scan, the drone's map item is passed to its group's g(). The row must
        // then leave and the searching text return.
        run.scan()
        val item = run.host.mapView.rootGroup.b("60:60:1f:00:00:00")!!
        item.group.g(item)
        run.await { run.rows().isEmpty() }
        assertEquals(emptySet<String>(), run.rows().keys)
        assertEquals(View.VISIBLE, run.pane.findViewById<View>(IdRes.txtSearching).visibility)
    }

    @Test
    fun signalDotsFollowRssiThresholdsAndPresenceOnlyShowsThePresenceIcon() {
        // The values come in pairs either side of each threshold. The expected 4,3,3,2,2,1,1,0
        // means -55 still gives four dots, -56 gives three, -65 three, -66 two, and so on down to
        // -86 giving none.
        val rssi = listOf(-55, -56, -65, -66, -75, -76, -85, -86)
        run.scan(*rssi.map { Triple("SN$it", it, 2) }.toTypedArray())
        run.report("""{"uasId":"P-1","rssi":-40,"recvMethod":16,"presenceDetected":true}""")
        run.receive("SN-PEER", "a-h-A-M-H-Q", metadata = """onlyPresence="false"""")
        // rssi.size + 2 adds the presence report and the peer event. The wait also needs each row
        // to show either dots or the presence icon, so no row is read before it is bound.
        run.await { run.rows().size == rssi.size + 2 && run.rows().values.all { dots(it) != null || icon(it, IdRes.imgPresence) != null } }
        assertEquals(listOf(4, 3, 3, 2, 2, 1, 1, 0), rssi.map { run.rows()["SN$it"]?.let(::dots) })
        // a detection that is explicitly not presence-only has its RSSI: -50 gives four dots
        assertEquals(4, dots(run.rows()["SN-PEER"]!!))
        assertEquals(null, icon(run.rows()["SN-PEER"]!!, IdRes.imgPresence))
        // The presence row's title is lower case, though its uasId was P-1.
        val presence = run.rows()["p-1"]!!
        assertEquals(DrawableRes.ic_presence, icon(presence, IdRes.imgPresence))
        assertEquals(null, dots(presence))
        assertEquals(DrawableRes.icon_bluetooth, icon(presence, IdRes.imageSource))
    }

    @Test
    @Config(qualifiers = "h400dp")
    fun aRowScrolledOffAndReusedForAnotherDroneNoLongerFollowsTheFirst() {
        // Ten drones do not all fit at h400dp, so some rows scroll off and their views are reused.
        run.scan(*(0..9).map { Triple("SN-$it", -60, 2) }.toTypedArray())
        val list = run.pane.findViewById<RecyclerView>(IdRes.lstUas)
        run.await { list.adapter?.itemCount == 10 }
        // from here on only the reports below change the drones
        run.scan()
        // Scrolling in 40-pixel steps, then waiting until the list cannot scroll further down,
        // leaves it at the bottom.
        repeat(40) { list.scrollBy(0, 40) }
        run.await { !list.canScrollVertically(1) }
        val shown = run.rows().keys
        assertTrue(shown.size < 10)
        // the drones scrolled off are still detected
        (0..9).filter { "SN-$it" !in shown }.forEach {
            // The uasId matches the BSSID of a drone whose row is off screen. A reused row still
            // tied to that drone would change the visible titles or the child count.
            run.report("""{"uasId":"60:60:1f:00:00:0$it","rssi":-50,"recvMethod":16,"uasLat":48.9,"uasLon":2.3,"uasHae":50.0}""")
        }
        // The fixed sleep followed by idle() gives any late update time to reach the list before
        // the titles are compared.
        Thread.sleep(500)
        run.host.idle()
        assertEquals(shown, run.rows().keys)
        assertEquals(shown.size, list.childCount)
    }

    @Test
    fun onlyLostOrStolenShowTheStolenFlag() {
        run.receive("SN-STOLEN", "a-h-A-M-H-Q", """knownStatus="Stolen"""")
        run.receive("SN-LOST", "a-h-A-M-H-Q", """knownStatus="Lost"""")
        run.receive("SN-FRIEND", "a-f-A-M-H-Q", """knownStatus="Friendly"""")
        // Waiting until SN-LOST's flag is on screen ensures the rows are bound before visibility
        // is read.
        run.await { run.rows().size == 3 && run.rows()["SN-LOST"]!!.findViewById<View>(IdRes.txtStolen).isShown }
        val stolen = run.rows().mapValues { (_, row) -> row.findViewById<View>(IdRes.txtStolen).visibility == View.VISIBLE }
        assertEquals(mapOf("SN-STOLEN" to true, "SN-LOST" to true, "SN-FRIEND" to false), stolen)
        assertEquals(View.GONE, run.rows()["SN-FRIEND"]!!.findViewById<View>(IdRes.imgStolenFlag).visibility)
    }

    @Test
    fun itemsThatAreNotAirTracksAreIgnored() {
        // a-u-G is not an air type, so it must stay out of the list. The extra idle after the air
        // drone appears gives the ground event time to show up if it were going to.
        run.receive("SN-GROUND", "a-u-G")
        run.scan(Triple("SN-AIR", -60, 2), withOperator = true)
        run.await { run.rows().isNotEmpty() }
        run.host.idle()
        assertEquals(setOf("SN-AIR"), run.rows().keys)
    }

    @Test
    fun aGroupAddedLaterIsWatched() {
        val item = run.receive("SN-MOVED", "a-u-A-M-H-Q")
        run.await { run.rows().isNotEmpty() }
        // The group named Later is created only after the pane is listening. The item is passed to
        // its group's g() and then to the new group's d(), and its row must return, so the pane
        // has to watch groups created after it started.
        val later = run.host.mapView.rootGroup.h().first { it.g() == "Cursor on Target" }.addGroup("Later")
        item.group.g(item)
        run.await { run.rows().isEmpty() }
        later.d(item)
        run.await { run.rows().isNotEmpty() }
        assertEquals(setOf("SN-MOVED"), run.rows().keys)
    }

    @Test
    fun dronesAlreadyOnTheMapAreListedByTheNextStart() {
        // After stop, start and selecting the tool again, the new pane must list the drone already
        // on the map.
        run.scan(Triple("SN-EARLIER", -60, 2))
        run.await { run.rows().isNotEmpty() }
        run.host.stop()
        run.host.start()
        run.host.selectTool()
        run.await { run.rows().isNotEmpty() }
        assertEquals(setOf("SN-EARLIER"), run.rows().keys)
    }
}
