/*
 * Decodes Remote ID frames built by RemoteIdFrames and checks the decoded fields, which ties the
 * frame builder and the parsers to the same byte layout. Messages are parsed back to back and
 * inside packs. Wi-Fi beacon elements go through BeaconParser, which rejects an element with the
 * wrong OUI or one that is cut short.
 */
package talvator.dronehoneplugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.RemoteIdFrames.basicId
import talvator.dronehoneplugin.RemoteIdFrames.beaconElement
import talvator.dronehoneplugin.RemoteIdFrames.location
import talvator.dronehoneplugin.RemoteIdFrames.message
import talvator.dronehoneplugin.RemoteIdFrames.operatorId
import talvator.dronehoneplugin.RemoteIdFrames.pack
import talvator.dronehoneplugin.RemoteIdFrames.selfId
import talvator.dronehoneplugin.RemoteIdFrames.system
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class RemoteIdDecodingTest {
    /**
     * Decodes with a fixed signal strength and transmission method, and turns the result into a
     * list so it can be indexed.
     */
    private fun parse(bytes: ByteArray) =
        Message.parse(ByteBuffer.wrap(bytes), -60, TransmissionMethod.BluetoothLegacy).toList()

    @Test
    fun locationVectorDecoding() {
        // Airborne; flags: height above ground, east/west half, speed multiplier
        val west = location(2, 0x07, 90, 10, -4, -33.8688, -151.2093, 120.5, 150.0, 42.5)
        // Status 1 with no flags: speed 10 gives 2.5, direction stays at 45, and the last altitude
        // is read as height above takeoff.
        val east = location(1, 0x00, 45, 10, 4, 10.0, 20.0, 0.0, 0.0, 5.0)
        // The two messages are joined with no pack header.
        val (a, b) = parse(west + east).map { (it as Message.KinematicsMessage).kinematicsData }

        assertEquals(OperationalStatus.Airborne, a.operationalStatus)
        assertEquals(-33.8688, a.uasLocation!!.latitude, 1e-7)
        assertEquals(-151.2093, a.uasLocation!!.longitude, 1e-7)
        // A geodetic altitude of 150 is written as (150 + 1000) / 0.5 = 2300 and decodes back
        // exactly.
        assertEquals(150.0, a.uasLocation!!.altitude, 0.0)
        assertEquals(270.0, a.uasAzimuth!!, 0.0)
        assertEquals(71.25, a.horizontalSpeed!!, 0.0)
        assertEquals(-2.0, a.verticalSpeed!!, 0.0)
        assertEquals(120.5, a.pressureAltitude!!, 0.0)
        assertEquals(42.5, a.heightAboveGround!!, 0.0)
        // With the height flag set, the height goes to heightAboveGround and heightAboveTakeoff
        // stays null.
        assertNull(a.heightAboveTakeoff)

        assertEquals(OperationalStatus.Ground, b.operationalStatus)
        assertEquals(45.0, b.uasAzimuth!!, 0.0)
        assertEquals(2.5, b.horizontalSpeed!!, 0.0)
        assertEquals(2.0, b.verticalSpeed!!, 0.0)
        assertEquals(5.0, b.heightAboveTakeoff!!, 0.0)
        assertNull(b.heightAboveGround)
    }

    @Test
    fun singleMessagesDecodeBackToBack() {
        // Four message types in a row. Basic ID type 1 with UA type 2 decodes as SerialNumber and
        // HelicopterOrMultirotor, and self ID type 0 decodes as Text.
        val messages = parse(
            basicId(1, 2, "SN-4711") + selfId(0, "Survey flight") + operatorId("FIN87astrdge12k8") +
                // classification European Union (bits 4-2), operator location source Fixed (bits 1-0)
                system(0x06, -12.5, -45.25, 330.0, radius = 200)
        )

        val basic = (messages[0] as Message.BasicIdMessage).basicIdData
        assertEquals(BasicIdPayload(UaType.HelicopterOrMultirotor, UasIdType.SerialNumber, "SN-4711"), basic)
        assertEquals(SelfIdPayload(SelfIdDescriptionType.Text, "Survey flight"), (messages[1] as Message.SelfIdMessage).selfIdData)
        assertEquals("FIN87astrdge12k8", (messages[2] as Message.OperatorIdMessage).operatorIdData.operatorId)
        val system = (messages[3] as Message.SystemMessage).systemData
        assertEquals(ClassificationType.EuropeanUnion, system.classificationType)
        assertEquals(LocationType.Fixed, system.operatorLocationSource)
        assertEquals(-12.5, system.operatorLocation.latitude, 1e-7)
        assertEquals(-45.25, system.operatorLocation.longitude, 1e-7)
        assertEquals(330.0, system.operatorLocation.altitude, 0.0)
        // A radius byte of 200 decodes as 200.
        assertEquals(200.0, system.areaRadius, 0.0)
        // The 60 s timestamp written by the frame builder decodes to this absolute millisecond
        // value.
        assertEquals(1546300860000L, system.timestamp.milliseconds)
        assertEquals(4, messages.size)
    }

    @Test
    fun packAndFrameRules() {
        val a = basicId(1, 2, "SN-4711")
        val b = operatorId("OP-1")
        // A pack of two 25-byte messages gives both of them.
        assertEquals(2, parse(pack(a, b)).size)
        // a message size other than 25 rejects the pack
        assertTrue(parse(pack(a, b, size = 0x18)).isEmpty())
        // a short final slice keeps the messages read before it
        assertEquals(listOf("OP-1"), parse(pack(b, count = 2)).map {
            (it as Message.OperatorIdMessage).operatorIdData.operatorId
        })
        // an unknown message type empties the whole frame
        assertTrue(parse(a + message(6, ByteArray(24))).isEmpty())
        // the beacon header must carry the Remote ID OUI
        val element = beaconElement(pack(a, b))
        // An element built with the expected OUI yields both messages of its pack.
        assertEquals(2, BeaconParser.parse(ByteBuffer.wrap(element), -50, TransmissionMethod.WiFiBeacon24Ghz).size)
        val wrongOui = beaconElement(pack(a, b), oui = byteArrayOf(0x50, 0x6F, 0x9A.toByte()))
        assertTrue(BeaconParser.parse(ByteBuffer.wrap(wrongOui), -50, TransmissionMethod.WiFiBeacon24Ghz).isEmpty())
        // Cut at 29 bytes, which falls inside the pack's first message, the element gives nothing.
        assertTrue(BeaconParser.parse(ByteBuffer.wrap(element.copyOf(29)), -50, TransmissionMethod.WiFiBeacon24Ghz).isEmpty())
    }
}
