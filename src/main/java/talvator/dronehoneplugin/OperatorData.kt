/*
 * Holds a drone operator's location, ID and location source, and converts it to and from marker
 * fields and CoT detail attributes. The source travels as its LocationType constant name under the
 * operationalStatus key in both forms. The location goes only through the marker, so data built
 * from a CoT detail has none, and merge then keeps the current location.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.ar
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.maps.coords.GeoPoint

data class OperatorData(
    val operatorLocation: GeoPoint? = null,
    val operatorId: String? = null,
    val operatorLocationSource: LocationType? = null
) {
    // Non-null values of the newer data take precedence over the current ones.
    fun merge(new: OperatorData): OperatorData {
        // A field can be filled or replaced but never cleared, because a null in new falls back to
        // the current value; for example, new with only operatorId keeps the old location and
        // source.
        return OperatorData(
            operatorLocation = new.operatorLocation ?: this.operatorLocation,
            operatorId = new.operatorId ?: this.operatorId,
            operatorLocationSource = new.operatorLocationSource ?: this.operatorLocationSource
        )
    }

    fun toCotDetail(): CotDetail {
        val detail = CotDetail()
        detail.elementName = ELEMENT_NAME
        // The constant's name is written so that fromCotDetail can match it back by name.
        detail.setAttribute("operationalStatus", operatorLocationSource?.name)
        detail.setAttribute("operatorId", operatorId)
        return detail
    }

    fun applyToMarker(marker: ar) {
        operatorLocation?.let { marker.point = it }
        marker.setEnumMetaValue("operationalStatus", operatorLocationSource)
        operatorId?.let { marker.remarks = "Operator ID: $it" }
    }

    companion object {
        const val ELEMENT_NAME = "operatorData"

        /**
         * The operator ID is read back from the remarks that applyToMarker writes.
         */
        fun fromMarker(marker: ar): OperatorData {
            return OperatorData(
                operatorLocation = marker.point,
                operatorId = marker.remarks?.removePrefix("Operator ID: "),
                operatorLocationSource = marker.getStringMetaValue("operationalStatus")?.let { statusStr ->
                    LocationType.values().find { it.name == statusStr }
                }
            )
        }

        fun getAttributeKeys(): Collection<String> {
            return listOf("operationalStatus")
        }

        fun fromCotDetail(cotDetail: CotDetail): OperatorData? {
            // No location is read, matching toCotDetail, which writes none.
            return OperatorData(
                operatorLocationSource = cotDetail.getAttribute("operationalStatus")?.let { statusStr ->
                    // Like fromMarker, a name that is not a LocationType constant yields null.
                    LocationType.values().find { it.name == statusStr }
                },
                operatorId = cotDetail.getAttribute("operatorId")
            )
        }
    }
}
