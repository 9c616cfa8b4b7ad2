/*
 * Drives the receiver details screen from the device manager list. openDetails waits for the named
 * row, taps its info button and returns the view of the DeviceDetailsFragment then shown. The
 * tests check the connect and disconnect buttons, the auto-connect setting stored per receiver in
 * the database, and the two-step forget flow with its confirmation dialog. Each test times out
 * after 60 seconds, and tidyUp runs after each one.
 */
package talvator.dronehoneplugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dronehone.plugin.RemoteIdResources.IdRes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DeviceDetailsScreenTest {
    @After
    fun tidy() = tidyUp()

    private fun ExampleHost.openDetails(name: String): View {
        val screen = openManager()
        // The row is looked up again after the wait, since the wait only confirms that it exists.
        await(what = "row of $name") { screen.row(IdRes.recyclerKnownDevices, name) != null }
        screen.row(IdRes.recyclerKnownDevices, name)!!.findViewById<View>(IdRes.btnInfo).performClick()
        idle()
        return (currentScreen() as DeviceDetailsFragment).requireView()
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test(timeout = 60_000)
    fun connectAndDisconnectChangeTheStatusAndTheAutoConnectSwitchIsSavedPerReceiver() {
        val host = newHost()
        host.start()
        // The details screen is opened only once the Wi-Fi receiver reports connected, so the
        // button states below describe a connected receiver.
        host.await(what = "wifi connected") { mine(WIFI_ID)?.isConnected() == true }
        val details = host.openDetails("Internal WiFi Scanner")
        assertTrue(details.shows(IdRes.btnDisconnect))
        assertFalse(details.shows(IdRes.btnConnect))

        details.findViewById<View>(IdRes.btnDisconnect).performClick()
        // The buttons change only after the receiver's state changes, so the test waits on the
        // view before reading isConnected.
        host.await(what = "disconnected") { details.shows(IdRes.btnConnect) }
        assertFalse(mine(WIFI_ID)!!.isConnected())
        details.findViewById<View>(IdRes.btnConnect).performClick()
        host.await(what = "connected again") { details.shows(IdRes.btnDisconnect) }
        assertTrue(mine(WIFI_ID)!!.isConnected())

        // Auto-connect starts on for the Wi-Fi receiver, and one click turns it off. The BLE
        // receiver's value must stay true, so the switch writes only for the receiver being shown.
        val switch = details.findViewById<Switch>(IdRes.swtichAutoConnect)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertEquals(false, database().getAutoConnect(WIFI_ID))
        assertEquals(true, database().getAutoConnect(BLE_ID))
        host.stop()
    }

    @Test(timeout = 60_000)
    fun forgetAsksFirstThenRemovesTheReceiverFromTheListAndTheDatabase() {
        val host = newHost()
        // The receiver is saved before start so that it is listed when the manager screen opens.
        database().saveDevice(ScannerStub(DeviceInfo(RECEIVER, "RID Receiver", "", "2.0", "", "Acme", true), false))
        host.start()
        val details = host.openDetails("RID Receiver")
        details.findViewById<View>(IdRes.btnRemove).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        host.idle()
        // The negative button must leave the receiver stored, so getAutoConnect still returns a
        // value.
        assertTrue(database().getAutoConnect(RECEIVER) != null)

        details.findViewById<View>(IdRes.btnRemove).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once confirmed, the receiver must be gone from the live list and the database, the
        // screen must be back at DeviceManagerFragment, and the pane must have no row for it.
        host.await(what = "forgotten") { mine(RECEIVER) == null }
        assertNull(database().getAutoConnect(RECEIVER))
        assertTrue(host.currentScreen() is DeviceManagerFragment)
        assertNull(pane().row(IdRes.recyclerKnownDevices, "RID Receiver"))
        host.stop()
    }
}
