/*
 * Exercises classic Bluetooth receivers that send newline-separated JSON over an RFCOMM socket
 * faked by Robolectric. A test builds the bonded device and its socket, starts the host and taps
 * Add on the receiver's found row. It then feeds lines through send and checks map detections,
 * battery texts, the order of connection events, and what is left after failures. Events listens
 * from before the tap, so its list holds every notification in order. hangUp at the end waits
 * until reconnecting has stopped.
 */
package talvator.dronehoneplugin

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dronehone.plugin.RemoteIdResources.DrawableRes
import com.galdetix.android.dronehone.plugin.RemoteIdResources.IdRes
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExternalBluetoothTest {
    @After
    fun tidy() = tidyUp()

    /** Records what a receiver tells its listeners, in order. */
    private class Events : DeviceConnectionListener, DeviceErrorListener {
        // A copy-on-write list, so the test can read it inside await while callbacks append to it.
        val seen = CopyOnWriteArrayList<String>()
        override fun onDeviceDisconnected(device: DiscoveredDevice) { seen += "down" }
        override fun onDeviceConnected(device: DiscoveredDevice, status: DeviceInfo) { seen += "up" }
        override fun onDeviceFailedToConnect(device: DiscoveredDevice, error: DeviceErrorType) { seen += "failed $error" }
        // Only a switch to connecting is recorded, not the switch back, which keeps the expected
        // event lists short.
        override fun onIsDeviceConnectingChanged(device: DiscoveredDevice, flag: Boolean) { if (flag) seen += "connecting" }
        // A null error, which clears the error state, is not recorded.
        override fun onDeviceError(device: DiscoveredDevice, error: DeviceErrorType?) { if (error != null) seen += "error $error" }
    }

    /** Opens the manager screen, waits for the bonded receiver under found and taps Add. */
    private fun ExampleHost.addBondedReceiver(events: Events = Events()): DiscoveredDevice {
        val screen = openManager()
        // The bonded receiver is expected under found without any found broadcast being sent.
        await(what = "found receiver") { screen.row(IdRes.recyclerAvailableDevices, "RID Receiver") != null }
        // The listeners are added before the click so that the first connecting event is caught.
        found(RECEIVER)!!.addConnectionListener(events)
        found(RECEIVER)!!.addErrorListener(events)
        screen.row(IdRes.recyclerAvailableDevices, "RID Receiver")!!.findViewById<View>(IdRes.btnAddDevice).performClick()
        return found(RECEIVER)!!
    }

    @Test(timeout = 60_000)
    fun bondedReceiverSendsInfoTwoUasAndBatteryGivingTwoDetectionsAndABatteryLevel() {
        val host = newHost()
        // The socket exists before start and btDevice marks the device bonded, so the device is in
        // place from the moment the host starts.
        val socket = rfcomm(btDevice())
        host.start()
        val receiver = host.addBondedReceiver()
        // INFO carries a manufacturer; the test without one shows that such a line gives no
        // connection.
        socket.send(INFO)
        host.await(what = "connected") { mine(RECEIVER)?.isConnected() == true }

        // Two detections and a battery reading arrive in one flush. rid-b gets its own latitude so
        // the test can check that coordinates reach the map.
        socket.send(uasLine("rid-a"), uasLine("rid-b", 48.87), """{"batteryLevel": 0.87}""")
        host.await(what = "two detections") {
            // Detections are looked up on the map's root group by their uasId.
            host.mapView.rootGroup.b("rid-a") != null && host.mapView.rootGroup.b("rid-b") != null
        }
        assertEquals(48.87, (host.mapView.rootGroup.b("rid-b") as com.galdetix.android.maps.ar).point.latitude, 1e-9)
        host.await(what = "battery") {
            pane().row(IdRes.recyclerKnownDevices, "RID Receiver")
                ?.findViewById<TextView>(IdRes.txtBatteryPercent)?.text == "87%"
        }
        host.hangUp(socket, receiver)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun batteryIconRoundsToTheNearestQuarterAndTheLevelIsClamped() {
        val host = newHost()
        val socket = rfcomm(btDevice())
        host.start()
        val receiver = host.addBondedReceiver()
        socket.send(INFO)
        host.await(what = "connected") { receiver.isConnected() }
        val model = DeviceViewModel(ContextStringProvider(host.pluginContext), receiver)
        // 0.62 lies below 0.625, the midpoint between 50 and 75, so it rounds down; 0.63 lies
        // above it and rounds up. 0.1 rounds to 0, and 1.7, above full, is clamped to the 100
        // icon.
        listOf(0.62 to DrawableRes.ic_battery_50, 0.63 to DrawableRes.ic_battery_75,
            0.1 to DrawableRes.ic_battery_0, 1.7 to DrawableRes.ic_battery_100).forEach { (level, icon) ->
            socket.send("""{"batteryLevel": $level}""")
            // Each level is awaited before the next one is sent, so one reading cannot hide
            // another.
            host.await(what = "icon for $level") { model.batteryIcon.value == icon }
        }
        // The text is clamped as well: 1.7 shows as 100%, not 170%.
        assertEquals("100%", model.batteryText.value)
        host.hangUp(socket, receiver)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun lowEnergyOnlyAndUnnamedDevicesAreIgnored() {
        val host = newHost()
        host.start()
        host.openManager()
        host.await(what = "discovery") { adapter().isDiscovering }
        // The three devices are Low Energy only, unnamed, and named classic, in that order. Only
        // the last one is expected in the found list.
        listOf(btDevice("00:00:00:00:00:01", "LE Tag", BluetoothDevice.DEVICE_TYPE_LE, bonded = false),
            btDevice("00:00:00:00:00:02", null, bonded = false),
            btDevice("00:00:00:00:00:03", "Receiver Two", bonded = false)).forEach {
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, it))
        }
        // Waiting for the third device also gives the first two time to be handled before their
        // absence is checked.
        host.await(what = "named classic device") { found("00:00:00:00:00:03") != null }
        assertNull(found("00:00:00:00:00:01"))
        assertNull(found("00:00:00:00:00:02"))
        host.stop()
    }

    @Test(timeout = 60_000)
    fun failedConnectIsRetriedAndOnlyTheLastFailureIsReportedWhileDisconnectDoesNothing() {
        val host = newHost()
        val socket = rfcomm(btDevice())
        // Closing the socket before start makes every connect attempt fail.
        socket.close()
        host.start()
        val events = Events()
        val started = System.currentTimeMillis()
        val receiver = host.addBondedReceiver(events)
        // Calling disconnect right after Add does not stop the connect or its retries.
        receiver.disconnect()
        host.await(what = "failure") {
            "failed DeviceError" in events.seen && receiver.errorState != null && !receiver.isConnecting()
        }
        // At least three 150 ms retries must have passed before the failure is reported.
        assertTrue(System.currentTimeMillis() - started >= 3 * 150)
        // Retries add no events of their own: there is one connecting, one down and a single
        // failure after the last attempt.
        assertEquals(listOf("connecting", "down", "failed DeviceError"), events.seen)
        assertEquals(DeviceErrorType.DeviceError, receiver.errorState)
        // A receiver that never connected is not kept among my receivers.
        assertNull(mine(RECEIVER))
        host.stop()
    }

    @Test(timeout = 60_000)
    fun deviceInfoWithoutAManufacturerGivesNoConnection() {
        val host = newHost()
        val socket = rfcomm(btDevice())
        host.start()
        val receiver = host.addBondedReceiver()
        socket.send("""{"deviceName":"RID Receiver","version":"2.1"}""")
        // Waits past the 3.5 s window for device info. Because the info line has no manufacturer,
        // no connection results.
        Thread.sleep(4000)
        host.idle()
        assertFalse(receiver.isConnected())
        // The socket is closed, no connection info is kept, and no auto-connect row is saved for
        // the receiver.
        assertFalse(socket.isConnected)
        assertNull(receiver.connection)
        assertNull(database().getAutoConnect(RECEIVER))
        host.hangUp(socket, receiver)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun endOfTheStreamReportsADeviceErrorAndReconnects() {
        val host = newHost()
        val socket = rfcomm(btDevice())
        host.start()
        val events = Events()
        val receiver = host.addBondedReceiver(events)
        socket.send(INFO)
        host.await(what = "connected") { "up" in events.seen }
        // Hanging up ends the stream. The receiver reports down and a device error, tries once
        // more to connect, and gives up with a failure.
        host.hangUp(socket, receiver)
        assertEquals(listOf("connecting", "up", "down", "error DeviceError", "connecting", "down", "failed DeviceError"),
            events.seen)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun silenceTripsTheWatchdogWhichReportsADeviceErrorAndReconnects() {
        val host = newHost()
        val socket = rfcomm(btDevice())
        host.start()
        val events = Events()
        val receiver = host.addBondedReceiver(events)
        socket.send(INFO)
        host.await(what = "connected") { "up" in events.seen }
        // Nothing is sent after INFO, so the receiver's own silence check must end the connection.
        // The 12 s wait covers that check plus the reconnect attempt.
        host.await(12, "watchdog") {
            "failed DeviceError" in events.seen && receiver.errorState != null && !receiver.isConnecting()
        }
        // The watchdog produces the same event sequence as an end of stream.
        assertEquals(listOf("connecting", "up", "down", "error DeviceError", "connecting", "down", "failed DeviceError"),
            events.seen)
        // Unlike a receiver that never connected, one that was connected stays among my receivers
        // after giving up.
        assertNotNull(mine(RECEIVER))
        // the receiver has already given up
        socket.hangUp()
        host.stop()
    }
}
