/*
 * Holds optional kinematic readings for one UAS and converts them to and from two forms: marker
 * metadata, through applyToMarker and fromMarker, and a CoT detail element named kinematicData,
 * through toCotDetail and fromCotDetail. A null field means the value is unknown, and mergeWith
 * uses this to lay a newer partial update over older data. The location travels on the marker
 * itself, or as a separate point beside the CoT detail, not as an attribute. uasAzimuth is written
 * by neither form, and both readers set it to null.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.am
import com.galdetix.android.maps.ar
import com.galdetix.android.util.l
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.coremap.maps.coords.GeoPointMetaData

/**
 * Every field defaults to null, so merging KinematicData() into an existing value leaves that
 * value unchanged.
 */
data class KinematicData(
    val uasLocation: GeoPoint? = null,
    val operationalStatus: OperationalStatus? = null,
    val uasAzimuth: Double? = null,
    val heightAboveGround: Double? = null,
    val heightAboveTakeoff: Double? = null,
    val verticalSpeed: Double? = null,
    val verticalSpeedError: Double? = null,
    val horizontalSpeed: Double? = null,
    val horizontalSpeedError: Double? = null,
    val barometricPressureAltitude: Double? = null,
    val barometricPressureAltitudeError: Double? = null,
) {
    /**
     * The location is applied only when it is non-null and the marker is an ar or an l; for any
     * other marker type the location is skipped. The metadata keys below are written on every
     * call.
     */
    fun applyToMarker(marker: am) {
        uasLocation?.let {
            if (marker is ar) {
                marker.setPoint(uasLocation)
            } else if (marker is l) {
                marker.a(GeoPointMetaData(uasLocation))
            }
        }
        // The enum name is stored so that fromMarker can map it back by matching the name.
        marker.setStringMetaValue("operationalStatus", operationalStatus?.name)
        marker.setDoubleMetaValue("hag", heightAboveGround)
        marker.setDoubleMetaValue("hat", heightAboveTakeoff)
        marker.setDoubleMetaValue("verticalSpeed", verticalSpeed)
        marker.setDoubleMetaValue("verticalSpeedError", verticalSpeedError)
        marker.setDoubleMetaValue("horizontalSpeed", horizontalSpeed)
        marker.setDoubleMetaValue("horizontalSpeedError", horizontalSpeedError)
        marker.setDoubleMetaValue("barometricPressureAltitude", barometricPressureAltitude)
        marker.setDoubleMetaValue("barometricPressureAltitudeError", barometricPressureAltitudeError)
    }

    /**
     * For each field except status, the newer value wins when it is non-null; otherwise the old
     * value is kept. For example, an old hag of 10.0 with a new null stays 10.0, and with a new
     * 12.0 it becomes 12.0.
     */
    fun mergeWith(new: KinematicData) : KinematicData {
        // Status follows a different rule. Old null takes the new status. Old Undeclared takes the
        // new status if it is non-null and otherwise stays Undeclared. Any other old status is
        // kept whatever the new one is.
        val status = if (operationalStatus == null) {
            new.operationalStatus
        } else if (operationalStatus == OperationalStatus.Undeclared) {
            new.operationalStatus ?: operationalStatus
        } else {
            operationalStatus
        }
        return KinematicData(
            new.uasLocation ?: uasLocation,
            status,
            new.uasAzimuth ?: uasAzimuth,
            new.heightAboveGround ?: heightAboveGround,
            new.heightAboveTakeoff ?: heightAboveTakeoff,
            new.verticalSpeed ?: verticalSpeed,
            new.verticalSpeedError ?: verticalSpeedError,
            new.horizontalSpeed ?: horizontalSpeed,
            new.horizontalSpeedError ?: horizontalSpeedError,
            new.barometricPressureAltitude ?: barometricPressureAltitude,
            new.barometricPressureAltitudeError ?: barometricPressureAltitudeError
        )
    }

    fun toCotDetail(): CotDetail {
        val detail = CotDetail(ELEMENT_NAME)

        detail.setAttribute("operationalStatus", operationalStatus?.name)
        detail.setAttribute("hag", heightAboveGround?.toString())
        detail.setAttribute("hat", heightAboveTakeoff?.toString())
        detail.setAttribute("verticalSpeed", verticalSpeed?.toString())
        detail.setAttribute("verticalSpeedError", verticalSpeedError?.toString())
        detail.setAttribute("horizontalSpeed", horizontalSpeed?.toString())
        detail.setAttribute("horizontalSpeedError", horizontalSpeedError?.toString())
        detail.setAttribute("barometricPressureAltitude", barometricPressureAltitude?.toString())
        detail.setAttribute("barometricPressureAltitudeError", barometricPressureAltitudeError?.toString())

        return detail
    }

    companion object FACTORY {
        const val ELEMENT_NAME = "kinematicData"

        /**
         * The point is read from an ar's point or from an l's center. Other marker types give a
         * null location.
         */
        fun fromMarker(marker: am) : KinematicData{
            val pt = if (marker is ar) {
                marker.point
            } else if (marker is l) {
                marker.center.get()
            } else {
                null
            }

            val statusName = marker.getStringMetaValue("operationalStatus")
            val status = if (statusName == null) {
                null
            } else {
                // A stored name that matches no enum constant gives a null status instead of
                // throwing.
                OperationalStatus.values().firstOrNull { it.name == statusName }
            }
            val hag = marker.getDoubleMetaValue("hag")
            val hat = marker.getDoubleMetaValue("hat")
            val verticalSpeed = marker.getDoubleMetaValue("verticalSpeed")
            val verticalSpeedError = marker.getDoubleMetaValue("verticalSpeedError")
            val horizontalSpeed = marker.getDoubleMetaValue("horizontalSpeed")
            val horizontalSpeedError = marker.getDoubleMetaValue("horizontalSpeedError")
            val baroAlt = marker.getDoubleMetaValue("barometricPressureAltitude")
            val baroAltError = marker.getDoubleMetaValue("barometricPressureAltitudeError")

            return KinematicData(pt, status, null, hag, hat, verticalSpeed, verticalSpeedError, horizontalSpeed, horizontalSpeedError, baroAlt, baroAltError)
        }

        /**
         * Lists the same nine attribute names that toCotDetail writes, in a different order. A new
         * attribute must be added here and in both CoT methods.
         */
        fun getAttributeNames(): Collection<String> {
            return listOf(
                "hag",
                "hat",
                "operationalStatus",
                "verticalSpeed",
                "horizontalSpeed",
                "verticalSpeedError",
                "horizontalSpeedError",
                "barometricPressureAltitude",
                "barometricPressureAltitudeError")
        }

        /**
         * The location comes from the caller's point. A missing attribute, or one that does not
         * parse, such as "abc", gives null instead of an exception.
         */
        fun fromCotDetail(point: GeoPoint, detail: CotDetail) : KinematicData {
            val statusName = detail.getAttribute("operationalStatus")
            val status = if (statusName == null) {
                null
            } else {
                // Like fromMarker, a name that is not an enum constant falls back to null.
                OperationalStatus.values().firstOrNull { it.name == statusName }
            }
            val hag = detail.getAttribute("hag")?.toDoubleOrNull()
            val hat = detail.getAttribute("hat")?.toDoubleOrNull()
            val verticalSpeed = detail.getAttribute("verticalSpeed")?.toDoubleOrNull()
            val verticalSpeedError = detail.getAttribute("verticalSpeedError")?.toDoubleOrNull()
            val horizontalSpeed = detail.getAttribute("horizontalSpeed")?.toDoubleOrNull()
            val horizontalSpeedError = detail.getAttribute("horizontalSpeedError")?.toDoubleOrNull()
            val baroAlt = detail.getAttribute("barometricPressureAltitude")?.toDoubleOrNull()
            val baroAltError = detail.getAttribute("barometricPressureAltitudeError")?.toDoubleOrNull()

            return KinematicData(point, status, null, hag, hat, verticalSpeed, verticalSpeedError, horizontalSpeed, horizontalSpeedError, baroAlt, baroAltError)
        }
    }
}
