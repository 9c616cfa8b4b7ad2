package talvator.dronehoneplugin

import com.galdetix.android.maps.MapView

/**
 * Enriches UAS detections with the device's callsign when the reporter is not set.
 */
class CallsignDetectionEnricher(
    private val mapView: MapView,
) : ResultTransformer {
    override fun transform(detection: DetectedUas): DetectedUas? {
        // Without a device callsign there is nothing to fill in, so the detection passes through
        // unchanged.
        val deviceCallsign = mapView.deviceCallsign ?: return detection
        val receivedBy = detection.connectionData.receivedBy
        // Only a null or empty reporter is replaced.
        if (receivedBy?.isNotEmpty() == true) return detection

        return detection.copy(
            connectionData = detection.connectionData.copy(
                receivedBy = deviceCallsign,
            )
        )
    }
}
