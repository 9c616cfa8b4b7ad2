/*
 * Drives the receiver manager screen of the example host under Robolectric. A receiver is made to
 * appear through a faked Bluetooth found broadcast, its Add button is tapped, and the test waits
 * for the row to move between the found and known lists or to show an error. Each test builds a
 * fresh host with newHost, starts it, opens the manager with openManager and stops the host at the
 * end, while tidy ends any stream a failed test left open. Rows are found by their name text, and
 * row lays the list out before each lookup.
 */
package talvator.dronehoneplugin

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dronehone.plugin.RemoteIdResources.IdRes
import com.galdetix.android.dronehone.plugin.RemoteIdResources.StringRes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceManagerScreenTest {
    /**
     * Runs after every test, whether it passed or failed, so that neither a host nor a blocked
     * reader carries over into the next test.
     */
    @After
    fun tidy() = tidyUp()

    /** Discovery finds a receiver that is not bonded yet; it shows under found. */
    private fun ExampleHost.discoverDroneBox(screen: View): BluetoothDevice {
        // The found broadcast is sent only after the adapter reports that discovery is running, so
        // it is not sent before discovery has started.
        await(what = "discovery") { adapter().isDiscovering }
        val device = btDevice("00:11:22:33:44:55", "Drone Box", bonded = false)
        // The device starts unbonded, so it lists under found and not among bonded receivers.
        // setCreatedBond makes a later bond request on this shadow report success.
        shadowOf(device).setCreatedBond(true)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        // Returns only once the row is bound, so callers can click its Add button straight away.
        await(what = "found row") { screen.row(IdRes.recyclerAvailableDevices, "Drone Box") != null }
        return device
    }

    @Test(timeout = 60_000)
    fun discoveredReceiverShowsUnderFoundAndAddConnectsAndMovesItToMyReceivers() {
        val host = newHost()
        host.start()
        val screen = host.openManager()
        val device = host.discoverDroneBox(screen)
        assertNull(screen.row(IdRes.recyclerKnownDevices, "Drone Box"))

        // The socket is opened and the device info line is queued before Add is tapped, so the
        // connection can read the line as soon as it starts.
        val socket = rfcomm(device)
        socket.send(INFO)
        screen.row(IdRes.recyclerAvailableDevices, "Drone Box")!!.findViewById<View>(IdRes.btnAddDevice).performClick()
        val connected = host.pluginContext.getString(StringRes.connected)
        // Passes only when the row under my receivers both exists and shows the connected status
        // text.
        host.await(what = "connected row under my receivers") {
            screen.row(IdRes.recyclerKnownDevices, "Drone Box")?.findViewById<TextView>(IdRes.txtStatus)?.text == connected
        }
        assertNull(screen.row(IdRes.recyclerAvailableDevices, "Drone Box"))
        // Adding a receiver stores it with auto-connect on. The !! fails the test if no row was
        // stored.
        assertTrue(database().getAutoConnect("00:11:22:33:44:55")!!)
        // Hangs up and waits until reconnecting has stopped, so no connection attempt runs on into
        // the next test.
        host.hangUp(socket, mine("00:11:22:33:44:55")!!)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun aFoundReceiverThatCannotBeReachedShowsItsErrorOnItsRow() {
        val host = newHost()
        host.start()
        val screen = host.openManager()
        val device = host.discoverDroneBox(screen)
        // Closing the socket before Add makes the connection attempt fail. The failure must then
        // show as the device error text on the found row itself.
        rfcomm(device).close()
        screen.row(IdRes.recyclerAvailableDevices, "Drone Box")!!.findViewById<View>(IdRes.btnAddDevice).performClick()
        val error = host.pluginContext.getString(StringRes.error_device_error)
        host.await(what = "error on the row") {
            screen.row(IdRes.recyclerAvailableDevices, "Drone Box")!!.findViewById<TextView>(IdRes.txtError)
                .let { it.visibility == View.VISIBLE && it.text == error }
        }
        host.stop()
    }

    @Test(timeout = 60_000)
    fun aRowReboundToAnotherReceiverNoLongerFollowsTheFirst() {
        val host = newHost()
        host.start()
        val screen = host.openManager()
        val list = screen.findViewById<RecyclerView>(IdRes.recyclerKnownDevices)
        val row = screen.row(IdRes.recyclerKnownDevices, "Internal WiFi Scanner")!!
        // Binds the view that shows the Wi-Fi scanner to the Bluetooth scanner's position, as a
        // recycled row would be. The rest of the test checks that the row then ignores the first
        // device.
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(list.getChildViewHolder(row),
            manager().getKnownDevices().value!!.indexOfFirst { it.id == BLE_ID })
        host.idle()
        val connected = host.pluginContext.getString(StringRes.connected)
        // After the rebind, the row shows the Bluetooth scanner's connected status.
        assertEquals(connected, row.findViewById<TextView>(IdRes.txtStatus).text)
        // Disconnecting the Wi-Fi scanner must leave the rebound row untouched, so its name and
        // status stay those of the Bluetooth scanner.
        mine(WIFI_ID)!!.disconnect()
        host.await(what = "Wi-Fi scanner disconnected") { !mine(WIFI_ID)!!.isConnected() }
        // Gives any change caused by the disconnect time to be posted before the main looper is
        // drained.
        Thread.sleep(100)
        host.idle()
        assertEquals("Internal Bluetooth Scanner", row.findViewById<TextView>(IdRes.txtName).text)
        assertEquals(connected, row.findViewById<TextView>(IdRes.txtStatus).text)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun errorTextsFollowTheErrorType() {
        val host = newHost()
        host.start()
        // A view model over the Wi-Fi scanner, fed errors directly through onDeviceError.
        val model = DeviceViewModel(ContextStringProvider(host.pluginContext), mine(WIFI_ID)!!)
        val texts = mapOf(
            DeviceErrorType.InadequatePermissions to StringRes.error_inadequate_permissions,
            DeviceErrorType.DeviceError to StringRes.error_device_error,
            DeviceErrorType.DeviceNotFound to StringRes.error_device_not_found,
            DeviceErrorType.InvalidRadioState to StringRes.error_invalid_radio_state,
        )
        // Each error type gives its own error text, and each one also sets the status to
        // disconnected.
        texts.forEach { (type, text) ->
            model.onDeviceError(mine(WIFI_ID)!!, type)
            host.idle()
            assertEquals(host.pluginContext.getString(text), model.errorText.value)
            assertEquals(host.pluginContext.getString(StringRes.disconnected), model.statusText.value)
        }
        host.stop()
    }
}
