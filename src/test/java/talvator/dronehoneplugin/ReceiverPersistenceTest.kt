/*
 * Checks what the device database keeps across host starts. A saved receiver with auto-connect is
 * connected at start, and the built-in Wi-Fi and Bluetooth scanners are stored once with their
 * settings kept. Receivers added while connected are saved with auto-connect on. newHost empties
 * the table before each test.
 */
package talvator.dronehoneplugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiverPersistenceTest {
    @After
    fun tidy() = tidyUp()

    @Test(timeout = 60_000)
    fun savedReceiverWithAutoConnectIsResolvedAndConnectedAtStart() {
        val host = newHost()
        // The saved row carries version 2.0 and auto-connect on, and it is stored before the host
        // starts.
        database().saveDevice(ScannerStub(DeviceInfo(RECEIVER, "RID Receiver", "", "2.0", "", "Acme", true), true))
        val socket = rfcomm(btDevice())
        // The live info line says 2.1, so the version checked later must come from the connection
        // and not from the saved row.
        socket.send(INFO)
        host.start()

        host.await(what = "saved receiver connected") { mine(RECEIVER)?.isConnected() == true }
        // Known devices are the two built-in scanners plus the saved receiver. They are compared
        // sorted, since their order is not asserted.
        assertEquals(listOf(WIFI_ID, BLE_ID, RECEIVER).sorted(), manager().getKnownDevices().value!!.map { it.id }.sorted())
        assertEquals("2.1", mine(RECEIVER)!!.connection!!.version)
        host.hangUp(socket, mine(RECEIVER)!!)
        host.stop()
    }

    @Test(timeout = 60_000)
    fun firstStartStoresTheBuiltInScannersOnceAndARestartKeepsThem() {
        val host = newHost()
        host.start()
        assertEquals(listOf(WIFI_ID, BLE_ID).sorted(), database().getDevices().map { it.deviceInfo.id }.sorted())
        // Auto-connect is turned off before the restart to check that the restart keeps stored
        // settings.
        manager().setAutoConnect(WIFI_ID, false)
        host.stop()

        host.start()
        val rows = database().getDevices()
        // The restart adds no second copy of either scanner.
        assertEquals(listOf(WIFI_ID, BLE_ID).sorted(), rows.map { it.deviceInfo.id }.sorted())
        assertFalse(rows.single { it.deviceInfo.id == WIFI_ID }.autoConnect)
        assertTrue(manager().isAutoConnect(BLE_ID))
        host.stop()
    }

    @Test(timeout = 60_000)
    fun twoReceiversConnectedTogetherAreBothKeptAndSaved() {
        val host = newHost()
        host.start()
        // receivers that answer at once, handed over connected as the USB finder hands its sessions
        val receivers = listOf("rx-1", "rx-2").map { id ->
            object : DiscoveredDevice(id, id, null) {
                // createConnection returns device info at once, so connect succeeds with no stream
                // at all.
                override fun createConnection() = DeviceInfo(id, id, "", "1.0", "", "Acme", true)
                override fun releaseConnection() {}
                override fun dispose() {}
            }
        }
        // Both receivers are connected before being added, then added one after the other without
        // a wait, so the second add must not displace the first.
        receivers.forEach { it.connect() }
        host.await(what = "connected") { receivers.all { it.isConnected() } }
        receivers.forEach { manager().addKnownDevice(it) }
        host.await(what = "both kept") { receivers.all { mine(it.id) != null } }
        assertEquals(listOf(true, true), receivers.map { database().getAutoConnect(it.id) })
        host.stop()
    }
}
