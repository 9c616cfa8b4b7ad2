/*
 * Opens the details view for one drone received by Wi-Fi scan. It checks which rows and groups
 * show and that an update rewrites a value in place. Drones arrive through UasPaneRun.scan. Views
 * are found by resource id, and each wait goes through run.await because results appear only after
 * the host idles.
 */
package com.galdetix.android.dronehone.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.galdetix.android.dronehone.plugin.RemoteIdResources.IdRes
import com.galdetix.android.dronehone.plugin.RemoteIdResources.StringRes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UasDetailsTest {
    private val run = UasPaneRun()

    @After
    fun stop() = run.host.stop()

    private fun label(id: Int) = run.host.pluginContext.getString(id)

    private fun groups() = run.pane.findViewById<ViewGroup>(IdRes.llContentHost).children.toList()

    /** The value views of the rows that show, by their label. */
    private fun shownRows(): Map<String, String> = shownValues().mapValues { it.value.text.toString() }

    /**
     * Each visible group's visible children are taken in pairs, label then value. For example,
     * [Serial, SN-DETAILS, RSSI, -60] gives Serial to SN-DETAILS and RSSI to -60. Children are
     * filtered before pairing, so a label and its value must be hidden together or every later
     * pair shifts.
     */
    private fun shownValues(): Map<String, TextView> = groups().filter { it.visibility == View.VISIBLE }
        .flatMap { (it as ViewGroup).children.filter { row -> row.visibility == View.VISIBLE }.chunked(2) }
        .associate { (key, value) -> (key as TextView).text.toString() to value as TextView }

    @Test
    fun detailsShowTheDronesDataAndAnUpdateIsPatchedInPlace() {
        run.scan(Triple("SN-DETAILS", -60, 2))
        run.await { run.rows().containsKey("SN-DETAILS") }
        run.rows()["SN-DETAILS"]!!.findViewById<View>(IdRes.btnUasDetails).performClick()
        run.await { shownRows().isNotEmpty() }

        val rows = shownRows()
        assertEquals("SN-DETAILS", rows[label(StringRes.serial_number)])
        // The status value 2 passed to scan shows as Airborne.
        assertEquals("Airborne", rows[label(StringRes.operational_status)])
        assertEquals("EXAMPLE-1", rows[label(StringRes.received_by)])
        assertEquals(label(StringRes.wifi_24_beacon), rows[label(StringRes.receiver_radio)])
        assertEquals("-60", rows[label(StringRes.rssi)])
        // No session id was sent, so its row is not among the visible rows.
        assertEquals(null, rows[label(StringRes.session_id)])
        // drone, operator, status, make, theft, sensor: groups without any value are hidden
        assertEquals(listOf(true, false, true, false, false, true), groups().map { it.visibility == View.VISIBLE })
        assertEquals(label(StringRes.display_name), (groups()[0] as ViewGroup).children.map { (it as TextView).text }.first())

        // The value view is kept so that, once the RSSI reads -80, assertSame proves the same
        // TextView was updated instead of the details being rebuilt.
        val rssiView = shownValues()[label(StringRes.rssi)]
        run.scan(Triple("SN-DETAILS", -80, 2))
        run.await { shownRows()[label(StringRes.rssi)] == "-80" }
        assertEquals("-80", shownRows()[label(StringRes.rssi)])
        assertSame(rssiView, shownValues()[label(StringRes.rssi)])
    }
}
