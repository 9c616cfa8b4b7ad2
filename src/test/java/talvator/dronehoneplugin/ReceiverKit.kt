package talvator.dronehoneplugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dronehone.plugin.RemoteIdResources
import com.galdetix.android.dropdown.DropDownReceiver
import java.util.UUID
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Shared steps of the receiver tests: the example host with an empty receiver table, classic
// Bluetooth receivers and their RFCOMM stream, and the receiver screens of the pane.
const val WIFI_ID = "internal-e6f0935a-ebf7-4fe6-9a53-f210cea88b53"
const val BLE_ID = "internal-e6f0935a-acd4-5af3-0f52-b326abc99a21"
const val RECEIVER = "00:11:22:AA:BB:CC"
const val INFO = """{"deviceName":"RID Receiver","version":"2.1","manufacturer":"Acme","serialNumber":"SN-7"}"""

/**
 * One receiver line for a UAS; only its id and latitude vary.
 */
fun uasLine(id: String, lat: Double = 48.86) =
    """{"uasId":"$id","rssi":-61,"recvMethod":16,"uasLat":$lat,"uasLon":2.35,"uasHae":120.0}"""

fun database(): DeviceDatabase = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication())

private val sockets = mutableListOf<BluetoothSocket>()
private var running: ExampleHost? = null

/** The example host, with the receiver table emptied (the table outlives a test). */
fun newHost(): ExampleHost {
    // ScannerManager keeps one instance per process. If it is still set, an earlier test never
    // stopped its host.
    assertNull("an earlier test left the plug-in running", ScannerManager.getInstance())
    database().resetTables()
    return ExampleHost().also { running = it }
}

/** After each test: ends every receiver stream, so no reader stays blocked, and stops a host left running. */
fun tidyUp() {
    sockets.forEach { it.hangUp() }
    sockets.clear()
    // A test that stopped its own host leaves no instance, so the host is not stopped twice.
    if (ScannerManager.getInstance() != null) running?.stop()
    running = null
}

fun adapter(): BluetoothAdapter =
    RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter

fun btDevice(address: String = RECEIVER, name: String? = "RID Receiver",
             type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC, bonded: Boolean = true): BluetoothDevice =
    adapter().getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setType(type)
        shadowOf(it).setBondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        // Bonded devices are put in the adapter's bonded set, which lets them show under found
        // without a discovery broadcast.
        if (bonded) shadowOf(adapter()).setBondedDevices(adapter().bondedDevices + it)
    }

/** The RFCOMM socket every receiver gets under Robolectric. */
fun rfcomm(device: BluetoothDevice): BluetoothSocket =
    device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).also { sockets += it }

fun BluetoothSocket.send(vararg lines: String) {
    val feeder = shadowOf(this).inputStreamFeeder
    // The receiver reads line by line, so each line gets its newline.
    lines.forEach { feeder.write((it + "\n").toByteArray()) }
    feeder.flush()
}

/** The receiver goes away: its socket no longer connects and its stream ends. */
fun BluetoothSocket.hangUp() {
    close()
    // Closing the feeder ends the stream, so a blocked read returns.
    shadowOf(this).inputStreamFeeder.close()
}

/** Hangs up and waits until the device has given up reconnecting, so nothing outlives the test. */
fun ExampleHost.hangUp(socket: BluetoothSocket, device: DiscoveredDevice) {
    var failed = false
    // The listener is added before hanging up, so the final failure cannot be missed.
    device.addConnectionListener(object : DeviceConnectionListener {
        override fun onDeviceDisconnected(device: DiscoveredDevice) {}
        override fun onDeviceConnected(device: DiscoveredDevice, status: DeviceInfo) {}
        override fun onDeviceFailedToConnect(device: DiscoveredDevice, error: DeviceErrorType) { failed = true }
        override fun onIsDeviceConnectingChanged(device: DiscoveredDevice, flag: Boolean) {}
    })
    socket.hangUp()
    await(what = "reconnecting given up") { failed && !device.isConnecting() }
}

/**
 * A receiver may take its whole 3.5 s info window to connect, and giving up after a hang-up one
 * window and three 150 ms retries; on a busy machine each step runs late, so waits get 10 s.
 */
fun ExampleHost.await(seconds: Int = 10, what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        // Runs posted main-thread work before each check, since the condition may depend on it.
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    // Fails with the name of the awaited step.
    assertTrue("timed out waiting for $what", false)
}

fun manager(): ScannerManager = ScannerManager.getInstance()!!

fun found(id: String): DiscoveredDevice? = manager().getFoundDevices().value?.firstOrNull { it.id == id }
fun mine(id: String): DiscoveredDevice? = manager().getKnownDevices().value?.firstOrNull { it.id == id }

fun pane(): View = DropDownReceiver.shown()!!.fragment.requireView()

/** Opens the pane and its receiver manager screen. */
fun ExampleHost.openManager(): View {
    selectTool()
    pane().findViewById<View>(RemoteIdResources.IdRes.btnAddDevice).performClick()
    idle()
    return pane()
}

/**
 * The screen shown inside the pane's fragment host.
 */
fun ExampleHost.currentScreen(): Fragment =
    DropDownReceiver.shown()!!.fragment.childFragmentManager.findFragmentById(RemoteIdResources.IdRes.fragmentHost)!!

/** The row of the list showing the receiver with this name, laid out. */
fun View.row(listId: Int, name: String): View? {
    val list = findViewById<RecyclerView>(listId)
    // A RecyclerView has no rows as children until laid out. The exact 1000 by 4000 size lays out
    // every row that fits that height.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
        it.findViewById<android.widget.TextView>(RemoteIdResources.IdRes.txtName).text == name
    }
}
