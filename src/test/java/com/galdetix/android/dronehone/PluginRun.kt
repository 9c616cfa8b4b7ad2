package com.galdetix.android.dronehone

import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.maps.am
import com.galdetix.android.maps.ar
import com.galdetix.comms.e
import com.galdetix.coremap.cot.event.CotEvent
import org.json.JSONObject
import talvator.dronehoneplugin.DetectedUas
import talvator.dronehoneplugin.ScannerManager

/**
 * The plug-in started by the example host. Detections reach it the way a receiver's telemetry
 * does: a receiver's JSON line becomes a DetectedUas that the scanner manager hands on.
 */
class PluginRun {
    /**
     * The host starts in the field initialiser, so each test gets a started plug-in.
     */
    val host = ExampleHost().apply { start() }
    /**
     * Throws unless starting the host created the manager.
     */
    private val manager = ScannerManager.getInstance()!!
    /**
     * This count is taken at construction, so sent() skips events from before this run.
     */
    private val sentBefore = e.sent().size

    fun uas(json: String): DetectedUas = DetectedUas.fromJson("receiver-1", JSONObject(json))!!

    /**
     * Reports go through the first known device; first() throws if start registered none.
     */
    fun report(uas: DetectedUas) = manager.augmentUas(manager.getKnownDevices().value!!.first(), uas)

    fun report(json: String) = report(uas(json))

    fun item(uid: String): am? = host.mapView.rootGroup.b(uid)

    fun marker(uid: String): ar = item(uid) as ar

    /** The events dispatched since the start, all or those of one uid. */
    fun sent(uid: String? = null): List<CotEvent> = e.sent().drop(sentBefore).filter { uid == null || it.uid == uid }

    fun stop() = host.stop()
}

/**
 * DRONE is a full report. DRONE_AGAIN is a partial one for the same id, with a new rssi, position
 * and remoteId, and no serial, height or track.
 */
const val DRONE = """{"uasId":"DRONE-7","rssi":-60,"recvMethod":16,"uasType":2,"uasLat":48.86,"uasLon":2.35,
    "uasHae":120.0,"uasHag":40.0,"uasHeading":90.0,"uasHSpeed":12.5,"serialNumber":"SN-1",
    "opLat":48.85,"opLon":2.34,"opId":"OP-1","opLocationType":1}"""
const val DRONE_AGAIN = """{"uasId":"DRONE-7","rssi":-55,"recvMethod":16,"uasLat":48.87,"uasLon":2.36,
    "uasHae":125.0,"remoteId":"RID-9"}"""
