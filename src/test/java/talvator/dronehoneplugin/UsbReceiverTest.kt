/*
 * Drives the plug-in's USB receiver path end to end under Robolectric: an adapter is attached, the
 * plug-in opens a connection and writes an info request, and the test answers with JSON to create
 * a receiver, then feeds it detection lines. Two shadows record every connection opened and closed
 * in static lists, so tests can find and answer the plug-in's connection and check later that it
 * was closed. The helpers must run in order: attach registers and broadcasts the device, probed
 * waits for the request, and handshake answers it and waits for the receiver to connect.
 */
package talvator.dronehoneplugin

import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.galdetix.android.dronehone.example.ExampleHost
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager

/** Keeps the connections the plug-in opens, so the test can play the receiver's side of them. */
@Implements(UsbManager::class)
class RecordingUsbManager : ShadowUsbManager() {
    /**
     * Adds each non-null connection to opened and returns the base shadow's result unchanged, so a
     * refused open leaves no entry.
     */
    @Implementation
    override fun openDevice(device: UsbDevice?): UsbDeviceConnection? = super.openDevice(device)?.also { opened += it }

    companion object {
        /**
         * Static, so it is shared by every shadow instance and test; attach clears it so that
         * isNotEmpty and last() see only connections opened after that attach.
         */
        val opened = CopyOnWriteArrayList<UsbDeviceConnection>()
    }
}

/** Keeps the connections the plug-in closes; an unplugged adapter's interfaces can no longer be claimed. */
@Implements(UsbDeviceConnection::class)
class ClosingUsbDeviceConnection : ShadowUsbDeviceConnection() {
    /**
     * Robolectric injects the real connection this shadow backs, so close records the same object
     * the plug-in holds and the test can check membership by identity.
     */
    @RealObject
    private lateinit var connection: UsbDeviceConnection

    /**
     * Only records the connection and does not call the base shadow's close.
     */
    @Implementation
    fun close() {
        closed += connection
    }

    /**
     * Claiming fails whenever unplugged is set; otherwise the base shadow decides.
     */
    @Implementation
    override fun claimInterface(usbInterface: UsbInterface?, force: Boolean) =
        !unplugged && super.claimInterface(usbInterface, force)

    companion object {
        // Never cleared, but every check asks whether one specific connection is in it, so entries
        // left from earlier tests cannot match.
        val closed = CopyOnWriteArrayList<UsbDeviceConnection>()
        // Written on the test thread and read on whichever thread the plug-in claims interfaces
        // from.
        @Volatile
        var unplugged = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbManager::class, ClosingUsbDeviceConnection::class])
class UsbReceiverTest {
    @After
    fun tidy() {
        // Resets the unplug flag, so a test that ends unplugged does not stop the next test's
        // adapter from being claimed.
        ClosingUsbDeviceConnection.unplugged = false
        tidyUp()
    }

    /**
     * The adapter's answer to the info request; its deviceName is the receiver name checked in the
     * first test.
     */
    private val usbInfo = """{"deviceName":"RID USB","version":"1.4","manufacturer":"Acme"}"""
    private val app = RuntimeEnvironment.getApplication()
    private val usbManager = app.getSystemService(UsbManager::class.java)

    /** A CH9102 adapter: a CDC control interface and a data interface with 64-byte bulk endpoints. */
    private val adapter: UsbDevice = run {
        val control = UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1)
        // Endpoint addresses with bit 7 set are IN endpoints: 0x83 here, 0x82 below; 0x02 is the
        // OUT endpoint.
        control.setEndpoints(arrayOf(UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 1)))
        val data = UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0)
        data.setEndpoints(arrayOf(UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val configuration = UsbConfiguration(1, "serial", 0x80, 50)
        configuration.setInterfaces(arrayOf(control, data))
        UsbDevice.Builder("/dev/bus/usb/001/004", 0x1A86, 0x55D4, 0, 0, 0, "WCH", "USB Serial", "1.0",
            arrayOf(configuration), "0001", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "0001" })
    }

    /** Sends JSON text the way the adapter does: in 64-byte bulk packets, the last one padded. */
    private fun UsbDeviceConnection.receive(text: String) {
        val bytes = text.toByteArray()
        // The padding rounds up to a whole packet: 70 bytes gives (64 - 6) % 64 = 58 spaces, 128
        // in all; 64 bytes gives (64 - 0) % 64 = 0, so a full packet gets no extra one.
        shadowOf(this).writeIncomingData(bytes + ByteArray((64 - bytes.size % 64) % 64) { ' '.code.toByte() })
    }

    /** What the plug-in has written to the adapter so far. */
    private fun ExampleHost.written(connection: UsbDeviceConnection): String {
        // Reads the stream again on every call and returns null if the shadow call throws.
        val sent = { runCatching { shadowOf(connection).outgoingDataStream }.getOrNull() }
        // A null stream or a throw counts as false, so the wait keeps polling until at least one
        // byte has been written.
        await(what = "request") { runCatching { sent()!!.available() > 0 }.getOrDefault(false) }
        // Reading drains what is available, so the next call returns only bytes written after this
        // one.
        return String(ByteArray(sent()!!.available()).also { sent()!!.read(it) })
    }

    private fun ExampleHost.attach(permitted: Boolean = true) {
        RecordingUsbManager.opened.clear()
        shadowOf(usbManager).addOrUpdateUsbDevice(adapter, permitted)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, adapter))
        // Runs the main looper so the attach broadcast is delivered before the caller goes on.
        idle()
    }

    /** The connection the plug-in opened to ask for the adapter's info, once the request is written. */
    private fun ExampleHost.probed(): UsbDeviceConnection {
        await(what = "USB connection") { RecordingUsbManager.opened.isNotEmpty() }
        val link = RecordingUsbManager.opened.last()
        // Compared exactly, so the request must be the first and only output on the new
        // connection.
        assertEquals("""{"type":"system","action":"info"}""", written(link))
        return link
    }

    /** Answers the plug-in's info request; returns the link once the receiver is one of mine. */
    private fun ExampleHost.handshake(): UsbDeviceConnection {
        val link = probed()
        link.receive(usbInfo)
        // Returns only after the check on mine("0") reports connected.
        await(what = "USB receiver connected") { mine("0")?.isConnected() == true }
        return link
    }

    @Test(timeout = 60_000)
    fun attachedCh9102AnswersTheInfoRequestAndItsUasLineBecomesADetection() {
        val host = newHost()
        host.start()
        host.attach()
        val link = host.handshake()
        assertEquals("RID USB", mine("0")!!.name)
        assertEquals("Connected to RID USB", ShadowToast.getTextOfLatestToast())

        // A detection line on the same connection becomes a map item with that id.
        link.receive(uasLine("usb-a"))
        host.await(what = "detection") { host.mapView.rootGroup.b("usb-a") != null }
        host.stop()
    }

    @Test(timeout = 60_000)
    fun aRescanGivesAConnectedAdapterNoSecondReceiverUntilItIsDetached() {
        val host = newHost()
        host.start()
        host.attach()
        host.handshake()
        // a permission granted later rescans every attached adapter; this one answers again
        RecordingUsbManager.opened.clear()
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, adapter).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        val probe = host.probed()
        probe.receive(usbInfo)
        // The rescan's connection is closed after it answers, and the toast count staying at 1
        // shows no second receiver was made.
        host.await(what = "probe closed") { probe in ClosingUsbDeviceConnection.closed }
        assertEquals(1, ShadowToast.shownToastCount())

        // After a detach, attaching again leads to a new probe whose answer shows a second toast.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, adapter))
        host.attach()
        host.probed().receive(usbInfo)
        host.await(what = "receiver again") { ShadowToast.shownToastCount() == 2 }
        host.stop()
    }

    @Test(timeout = 60_000)
    fun anAdapterThatDoesNotAnswerTheInfoRequestIsClosedAgain() {
        val host = newHost()
        host.start()
        host.attach()
        val link = host.probed()
        // With no answer written, the probe connection ends up closed and no receiver for "0"
        // exists.
        host.await(what = "connection closed") { link in ClosingUsbDeviceConnection.closed }
        assertNull(found("0") ?: mine("0"))
        host.stop()
    }

    @Test(timeout = 60_000)
    fun withoutPermissionADenialOpensNothingAndAGrantConnects() {
        val host = newHost()
        host.start()
        host.attach(permitted = false)
        // attach cleared opened first, so the isEmpty check below covers only connections opened
        // after the denial.
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, adapter).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        host.idle()
        assertEquals("USB permission denied", ShadowToast.getTextOfLatestToast())
        assertTrue(RecordingUsbManager.opened.isEmpty())

        // Permission is granted in the manager before the grant broadcast, so the plug-in's open
        // can succeed.
        shadowOf(usbManager).addOrUpdateUsbDevice(adapter, true)
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, adapter).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        host.handshake()
        host.stop()
    }

    @Test(timeout = 60_000)
    fun jsonSplitAcrossReadsWithNestedBracesIsJoinedAndMalformedJsonIsSkipped() {
        val host = newHost()
        host.start()
        host.attach()
        val link = host.handshake()
        // One read carries leading noise, a malformed object, and a detection line with its last
        // character dropped and a nested extra object appended; the following read carries a
        // second line, so both items appear only if the objects are joined across reads by brace
        // depth.
        link.receive("""noise {"uasId": bad} """ + uasLine("usb-a").dropLast(1) + ""","extra":{"a":{"b":1}}}""")
        link.receive(uasLine("usb-b"))
        host.await(what = "both detections") {
            host.mapView.rootGroup.b("usb-a") != null && host.mapView.rootGroup.b("usb-b") != null
        }
        host.stop()
    }

    @Test(timeout = 60_000)
    fun aClosedPortReportsDeviceNotFoundAndDropsTheReceiver() {
        val host = newHost()
        host.start()
        host.attach()
        val link = host.handshake()
        val session = mine("0")!!
        val errors = CopyOnWriteArrayList<DeviceErrorType>()
        // Null errors are filtered out, so only real error types are kept.
        session.addErrorListener { _, error -> if (error != null) errors += error }
        // The adapter is unplugged: its side of the line goes away after its last packet.
        ClosingUsbDeviceConnection.unplugged = true
        // The last packet is sent from a separate thread and joined before waiting.
        Thread { link.receive(uasLine("usb-c")) }.apply { start(); join() }
        // Unplugging must report DeviceNotFound and remove the receiver, yet the packet sent just
        // before still becomes a detection and the auto-connect entry for "0" is cleared.
        host.await(what = "port closed") { DeviceErrorType.DeviceNotFound in errors && mine("0") == null }
        assertNotNull(host.mapView.rootGroup.b("usb-c"))
        assertNull(database().getAutoConnect("0"))
        host.stop()
    }
}
