/*
 * Checks that DetectionStore merges detections that share a uasId into one record and keeps other
 * ids apart. The uas helper builds each detection from a receiver JSON line, then sets its
 * operational status and both seen times to the values given. This lets the test control exactly
 * what time and status the store receives. The store is fed in time order: DRONE, an unrelated id,
 * DRONE_AGAIN with a uasType added, then DRONE_AGAIN again.
 */
package com.galdetix.android.dronehone

import com.galdetix.coremap.maps.time.CoordinatedTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.DetectedUas
import talvator.dronehoneplugin.DetectionStore
import talvator.dronehoneplugin.OperationalStatus
import talvator.dronehoneplugin.UaType

@RunWith(RobolectricTestRunner::class)
class MiddlewareRulesTest {
    /**
     * firstSeen and lastSeen both equal seen here, so a merged firstSeen older than seen can only
     * come from an earlier detection the store kept.
     */
    private fun uas(json: String, status: OperationalStatus?, seen: Long): DetectedUas =
        DetectedUas.fromJson("receiver-1", org.json.JSONObject(json))!!.let {
            it.copy(
                kinematicData = it.kinematicData.copy(operationalStatus = status),
                connectionData = it.connectionData.copy(firstSeen = CoordinatedTime(seen), lastSeen = CoordinatedTime(seen)),
            )
        }

    @Test
    fun detectionStoreMergesPerId() {
        val store = DetectionStore()
        store.transform(uas(DRONE, OperationalStatus.Undeclared, 1000))
        // A different uasId must not pick up DRONE's fields, so its serial number stays null.
        val other = store.transform(uas("""{"uasId":"OTHER","rssi":-80,"recvMethod":1}""", null, 1500))
        assertNull(other.metadata.serialNumber)

        // DRONE_AGAIN has no uasType, so one is spliced in before rssi. Fields DRONE_AGAIN lacks
        // (serial number, height above ground, operator id) must come from DRONE. Fields it
        // carries (rssi -55, latitude 48.87, remoteId RID-9) must replace DRONE's.
        val merged = store.transform(uas(DRONE_AGAIN.replace("\"rssi\"", "\"uasType\":0,\"rssi\""), OperationalStatus.Airborne, 2000))
        assertEquals("SN-1", merged.metadata.serialNumber)
        assertEquals("RID-9", merged.metadata.remoteId)
        assertEquals(UaType.HelicopterOrMultirotor, merged.metadata.uaType)
        assertEquals(-55, merged.connectionData.rssi)
        // firstSeen keeps the first detection's 1000 while lastSeen moves to this detection's
        // 2000.
        assertEquals(1000L, merged.connectionData.firstSeen.milliseconds)
        assertEquals(2000L, merged.connectionData.lastSeen.milliseconds)
        assertEquals(48.87, merged.kinematicData.uasLocation!!.latitude, 0.0)
        assertEquals(40.0, merged.kinematicData.heightAboveGround!!, 0.0)
        assertEquals("OP-1", merged.operatorData.operatorId)
        // Undeclared gives way to a declared status, which then sticks
        assertEquals(OperationalStatus.Airborne, merged.kinematicData.operationalStatus)
        // Ground arrives after Airborne, yet the stored status stays Airborne, and firstSeen is
        // still 1000.
        val later = store.transform(uas(DRONE_AGAIN, OperationalStatus.Ground, 3000))
        assertEquals(OperationalStatus.Airborne, later.kinematicData.operationalStatus)
        assertEquals(1000L, later.connectionData.firstSeen.milliseconds)
    }
}
