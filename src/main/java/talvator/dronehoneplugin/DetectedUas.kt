/*
 * Holds one detected drone in a single model that can be built from markers, from JSON reports or
 * from CoT events, merged with newer readings, and written back out. The data is split into five
 * parts: metadata, connection, kinematic, operator and supplemental. Each conversion goes through
 * all five parts in turn. Drone-related parts go to the drone marker, while operator data goes to
 * a separate home marker. The CoT form nests each part as a named child under one wrapper element,
 * and reading a CoT event needs every child to be present.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.am
import com.galdetix.android.maps.ar
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.cot.event.CotEvent
import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.coremap.maps.time.CoordinatedTime
import org.json.JSONObject

/**
 * Data about an Unmanned Aerial System, used to create an internal model that takes data from
 * various formats and combines them in the same way.
 */
data class DetectedUas(
    val metadata: UasMetadata,
    val connectionData: ConnectionData,
    val kinematicData: KinematicData,
    val operatorData: OperatorData,
    val supplementalData: SupplementalData
) {
    /**
     * The first identifier that is not null and passes nullIfEmpty wins, in the order remote ID,
     * serial number, session ID, UTM ID and CAA registration. Otherwise the title falls back to
     * metadata.id. It is computed once per instance, and merge builds a new instance, so the title
     * is worked out again.
     */
    val title: String =
        metadata.remoteId?.nullIfEmpty() ?:
        metadata.serialNumber?.nullIfEmpty() ?:
        metadata.sessionId?.nullIfEmpty() ?:
        metadata.utmId?.nullIfEmpty() ?:
        metadata.caaRegistrationId?.nullIfEmpty() ?:
        metadata.id

    /**
     * Combines the two readings part by part, with this instance as the receiver and the newer one
     * as the argument, and returns a new object without changing either input.
     */
    fun merge(new: DetectedUas): DetectedUas
        = DetectedUas(
            metadata.mergeWith(new.metadata),
            connectionData.merge(new.connectionData),
            kinematicData.mergeWith(new.kinematicData),
            operatorData.merge(new.operatorData),
            supplementalData.merge(new.supplementalData)
        )

    /**
     * fromCotEvent finds the children by the names "metadata", "connectionData", "kinematicData",
     * "operatorData" and "supplementalData", so each part's CotDetail must use those element
     * names.
     */
    fun toCotDetail(): CotDetail {
        val detail = CotDetail(DETECTED_UAS_ELEMENT)
        detail.addChild(metadata.toCotDetail())
        detail.addChild(connectionData.toCotDetail())
        detail.addChild(kinematicData.toCotDetail())
        detail.addChild(operatorData.toCotDetail())
        detail.addChild(supplementalData.toCotDetail())

        return detail
    }

    /**
     * Apply this to markers
     *
     * @param uasMarker Marker for the drone, can be null
     * @param homeMarker Marker for the operator home, can be null
     */
    fun applyToMarkers(uasMarker: am?, homeMarker: ar?) {
        // The operator data is left out here because it belongs to the home marker.
        if (uasMarker != null) {
            uasMarker.setTitle(title)
            metadata.applyToMarker(uasMarker)
            connectionData.writeToMarker(uasMarker)
            kinematicData.applyToMarker(uasMarker)
            supplementalData.applyToMarker(uasMarker)
        }

        if (homeMarker != null) {
            // The home marker shares the drone's title with a "-Home" suffix, which keeps the two
            // markers paired by name.
            homeMarker.setTitle(title + "-Home")
            operatorData.applyToMarker(homeMarker)
        }
    }

    companion object {
        /* Element name that holds all uas data */
        const val DETECTED_UAS_ELEMENT = "__dh-uas"

        /**
         * Create a DetectedUas object from the given markers. If the drone marker does not have
         * connection data, null is returned.
         *
         * @param uasMarker marker for the drone
         * @param homeMarker marker for the operator, if this is null then default operator data is used
         * @return the combined data, or null if the drone marker has no connection data
         */
        fun fromMarkers(uasMarker: am, homeMarker: ar?): DetectedUas? {
            // Connection data is the only part whose absence stops the build; every other part
            // comes from the factory or falls back to defaults.
            val connectionData = ConnectionData.fromMarker(uasMarker) ?: return null
            val metadata = UasMetadata.FACTORY.fromMarker(uasMarker)
            val kinematicData = KinematicData.FACTORY.fromMarker(uasMarker)
            val operatorData =
                (if (homeMarker != null) OperatorData.fromMarker(homeMarker)
                else null) ?: OperatorData()
            val supplementalData = SupplementalData.fromMarker(uasMarker)

            return DetectedUas(metadata, connectionData, kinematicData, operatorData, supplementalData)
        }

        /**
         * Create a DetectedUas object from json
         *
         * @return a DetectedUas object if the json is valid, null if it was invalid or not found
         */
        fun fromJson(deviceName: String, json: JSONObject): DetectedUas? {
            // The ID, RSSI and receive method are required, and the method must also map to a
            // TransmissionMethod through fromFlag. If any of them is missing, the whole report is
            // dropped.
            val uasId = JsonValues.stringOrNull(json, "uasId") ?: return null
            val rssi = JsonValues.intOrNull(json, "rssi") ?: return null
            val transmissionMethod = TransmissionMethod
                    .fromFlag(JsonValues.intOrNull(json, "recvMethod") ?: return null)
                    ?: return null

            // Enum fields arrive as ordinals, so 2 maps to the third declared entry, and an
            // out-of-range value becomes null. Reordering the enum entries would change how these
            // values are read.
            val uaType = JsonValues.intOrNull(json, "uasType")?.let { v -> UaType.entries.firstOrNull { it.ordinal == v } }

            // Uas location data
            val uasLat = JsonValues.doubleOrNull(json, "uasLat")
            val uasLon = JsonValues.doubleOrNull(json, "uasLon")
            val uasHae = JsonValues.doubleOrNull(json, "uasHae")
            val uasHeading = JsonValues.doubleOrNull(json, "uasHeading")

            val uasHag = JsonValues.doubleOrNull(json, "uasHag")
            val uasHat = JsonValues.doubleOrNull(json, "uasHat")
            val uasHorizontalError = JsonValues.doubleOrNull(json, "uasHorizontalError")
            val uasVerticalError = JsonValues.doubleOrNull(json, "uasVerticalError")

            val uasVSpeed = JsonValues.doubleOrNull(json, "uasVSpeed")
            val uasVSpeedError = JsonValues.doubleOrNull(json, "uasVSpeedError")
            val uasHSpeed = JsonValues.doubleOrNull(json, "uasHSpeed")
            val uasHSpeedError = JsonValues.doubleOrNull(json, "uasHSpeedError")

            val uasBaroPressure = JsonValues.doubleOrNull(json, "uasBaroPressure")
            val uasBaroPressureAcc = JsonValues.doubleOrNull(json, "uasBaroPressureAcc")

            val opLat = JsonValues.doubleOrNull(json, "opLat")
            val opLon = JsonValues.doubleOrNull(json, "opLon")
            val opHae = JsonValues.doubleOrNull(json, "opHae")
            val opId = JsonValues.stringOrNull(json, "opId")
            val opLocationType = JsonValues.intOrNull(json, "opLocationType")?.let { v -> LocationType.entries.firstOrNull { it.ordinal == v } }

            val description = JsonValues.stringOrNull(json, "description")
            val opStatus =
                JsonValues.intOrNull(json, "opStatus")?.let { v -> OperationalStatus.entries.firstOrNull { it.ordinal == v } }

            // Basic ID data
            val serialNumber = JsonValues.stringOrNull(json, "serialNumber")
            val remoteId = JsonValues.stringOrNull(json, "remoteId")
            val sessionId = JsonValues.stringOrNull(json, "sessionId")
            val utmId = JsonValues.stringOrNull(json, "utmId")
            val caaRegId = JsonValues.stringOrNull(json, "caaRegId")

            // System Data
            val presenceDetected = JsonValues.booleanOrNull(json, "presenceDetected")

            // The same timestamp is passed twice to ConnectionData below, so a drone built from
            // JSON has both of its connection times equal.
            val currentTime = CoordinatedTime()

            val metadata = UasMetadata(
                uasId, uaType, description, remoteId, serialNumber, sessionId, utmId, caaRegId,
                presenceDetected
            )
            val connectionData = ConnectionData(
                rssi,
                currentTime,
                currentTime,
                transmissionMethod,
                null,
                deviceName
            )
            // A location is built only when both latitude and longitude are present. A missing
            // altitude or error value becomes NaN rather than dropping the point.
            val uasLocation = if (uasLat != null && uasLon != null) {
                GeoPoint(
                    uasLat,
                    uasLon,
                    uasHae ?: Double.NaN,
                    GeoPoint.AltitudeReference.HAE,
                    uasHorizontalError ?: Double.NaN,
                    uasVerticalError ?: Double.NaN
                )
            } else null

            val kinematicData = KinematicData(
                uasLocation,
                opStatus,
                uasHeading,
                uasHag,
                uasHat,
                uasVSpeed,
                uasVSpeedError,
                uasHSpeed,
                uasHSpeedError,
                uasBaroPressure,
                uasBaroPressureAcc

            )
            // The operator point is built from latitude, longitude and an optional HAE altitude
            // only, with no error values.
            val operatorLocation = if (opLat != null && opLon != null) {
                GeoPoint(opLat, opLon, opHae ?: Double.NaN)
            } else null
            val operatorData = OperatorData(operatorLocation, opId, opLocationType)

            // The JSON format carries no supplemental fields, so that part starts empty.
            return DetectedUas(metadata, connectionData, kinematicData, operatorData, SupplementalData())
        }

        /**
         * Create a DetectedUas object from the given CotEvent, if the object is malformed or doesn't
         * contain the expected data then this will return null.
         */
        fun fromCotEvent(cotEvent: CotEvent): DetectedUas? {
            val detail = cotEvent.detail ?: return null
            // A missing wrapper or any missing part child makes the event unreadable, so the whole
            // result is null.
            val uasDetail = detail.getChild(DETECTED_UAS_ELEMENT) ?: return null
            val metadataDetail = uasDetail.children.firstOrNull { it.elementName == "metadata" } ?: return null
            val connectionDetail = uasDetail.children.firstOrNull { it.elementName == "connectionData" } ?: return null
            val kinematicDetail = uasDetail.children.firstOrNull { it.elementName == "kinematicData" } ?: return null
            val operatorDetail = uasDetail.children.firstOrNull { it.elementName == "operatorData" } ?: return null
            val supplementalDetail = uasDetail.children.firstOrNull { it.elementName == "supplementalData" } ?: return null

            // The metadata ID comes from the event uid, and the kinematic part uses the event's
            // own geoPoint for position. Only the connection, operator and supplemental parsers
            // can reject their child.
            val metadata = UasMetadata.FACTORY.fromCotDetail(cotEvent.uid, metadataDetail)
            val connectionData = ConnectionData.fromCotDetail(connectionDetail) ?: return null
            val kinematicData = KinematicData.FACTORY
                .fromCotDetail(cotEvent.geoPoint, kinematicDetail)
            val operatorData = OperatorData.fromCotDetail(operatorDetail) ?: return null
            val supplementalData = SupplementalData.fromCotDetail(supplementalDetail) ?: return null

            return DetectedUas(
                metadata,
                connectionData,
                kinematicData,
                operatorData,
                supplementalData
            )
        }

        /**
         * Get the names of all of the fields used in this object
         */
        fun getFieldNames(): Collection<String> = UasMetadata.FACTORY.getMetaKeys() +
                ConnectionData.getAttributeKeys() +
                KinematicData.FACTORY.getAttributeNames() +
                OperatorData.getAttributeKeys() +
                SupplementalData.getMarkerKeys()
    }
}
