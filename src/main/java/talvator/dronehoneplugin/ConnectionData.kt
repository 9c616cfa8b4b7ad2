/*
 * Holds one received signal record: signal strength, first and last sighting times, transmission
 * method and two optional receiver fields. It converts the record to and from two stores that use
 * the same six keys. One is a CotDetail element with string attributes, and the other is metadata
 * on a marker object. Times are stored as millisecond Longs and the method as its enum constant
 * name. merge folds a newer sighting into an existing record, and both readers return null unless
 * rssi, both times and the method are present and parse.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.am
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.maps.time.CoordinatedTime

data class ConnectionData(
    val rssi: Int,
    val firstSeen: CoordinatedTime,
    val lastSeen: CoordinatedTime,
    val transmissionMethod: TransmissionMethod,
    val receivedBy: String?,
    val receiverSrc: String?
) {

    // Keeps this first-seen time; missing receiver fields fall back to this instance's values
    fun merge(new: ConnectionData): ConnectionData {
        // Signal strength and method always come from the newer record, so a sighting with
        // first=100, last=100 merged with one that has first=200, last=300 gives first=100,
        // last=300.
        return ConnectionData(
            rssi = new.rssi,
            firstSeen = this.firstSeen,
            lastSeen = new.lastSeen,
            transmissionMethod = new.transmissionMethod,
            receivedBy = new.receivedBy ?: this.receivedBy,
            receiverSrc = new.receiverSrc ?: this.receiverSrc
        )
    }

    fun toCotDetail(): CotDetail {
        val cotDetail = CotDetail()
        cotDetail.setElementName(ELEMENT_NAME)
        cotDetail.setAttribute("rssi", rssi.toString())
        // The attribute keys differ from the property names (firstSeenTime, lastUpdateTime), and
        // fromCotDetail and fromMarker read these exact keys, so renaming one side breaks round
        // trips.
        cotDetail.setAttribute("firstSeenTime", firstSeen.milliseconds.toString())
        cotDetail.setAttribute("lastUpdateTime", lastSeen.milliseconds.toString())
        cotDetail.setAttribute("transmissionMethod", transmissionMethod.name)
        cotDetail.setAttribute("receivedBy", receivedBy)
        cotDetail.setAttribute("receiverSrc", receiverSrc)
        return cotDetail
    }

    fun writeToMarker(marker: am) {
        marker.setMetaInteger("rssi", rssi)
        marker.setMetaLong("firstSeenTime", firstSeen.milliseconds)
        marker.setMetaLong("lastUpdateTime", lastSeen.milliseconds)
        marker.setMetaString("transmissionMethod", transmissionMethod.name)
        marker.setMetaString("receivedBy", receivedBy)
        marker.setMetaString("receiverSrc", receiverSrc)
    }

    override fun toString(): String {
        return "ConnectionData(rssi=$rssi, firstSeen=$firstSeen, lastSeen=$lastSeen, transmissionMethod=$transmissionMethod, receivedBy=$receivedBy, sourceDevice=$receiverSrc)"
    }



    companion object {
        const val ELEMENT_NAME = "connectionData"

        /**
         * Must list exactly the attribute names toCotDetail writes and fromCotDetail reads.
         */
        fun getAttributeKeys(): Collection<String> {
            return listOf("rssi", "transmissionMethod", "receiverSrc", "lastUpdateTime", "firstSeenTime", "receivedBy")
        }

        fun fromCotDetail(cotDetail: CotDetail): ConnectionData? {
            val rssiString = cotDetail.getAttribute("rssi")
            // "-70" parses to -70, while a missing or non-numeric value such as "abc" yields null
            // and rejects the whole detail.
            val rssi = rssiString?.toIntOrNull()
            if (rssi == null) {
                return null
            }

            val firstSeenString = cotDetail.getAttribute("firstSeenTime")
            val firstSeenLong = firstSeenString?.toLongOrNull()
            if (firstSeenLong == null) {
                return null
            }
            // The stored millisecond count is wrapped back into a CoordinatedTime, mirroring
            // firstSeen.milliseconds on the write side.
            val firstSeenTime = CoordinatedTime(firstSeenLong)

            val lastSeenString = cotDetail.getAttribute("lastUpdateTime")
            val lastSeenLong = lastSeenString?.toLongOrNull()
            if (lastSeenLong == null) {
                return null
            }
            val lastSeenTime = CoordinatedTime(lastSeenLong)

            val transmissionMethodName = cotDetail.getAttribute("transmissionMethod")
            val transmissionMethod = if (transmissionMethodName != null) {
                // A name that matches no TransmissionMethod constant gives null, which rejects
                // the detail below.
                TransmissionMethod.values().firstOrNull { it.name == transmissionMethodName }
            } else {
                null
            }
            if (transmissionMethod == null) {
                return null
            }

            // The receiver fields are optional: missing attributes simply become null instead of
            // rejecting the detail.
            val receiverSrc = cotDetail.getAttribute("receiverSrc")
            val receivedBy = cotDetail.getAttribute("receivedBy")

            return ConnectionData(
                rssi = rssi,
                firstSeen = firstSeenTime,
                lastSeen = lastSeenTime,
                transmissionMethod = transmissionMethod,
                receivedBy = receivedBy,
                receiverSrc = receiverSrc
            )
        }

        fun fromMarker(marker: am): ConnectionData? {
            // Only the four required keys are checked before reading; receivedBy and receiverSrc
            // are read below with a null default.
            if (!marker.hasMetaValue("rssi")) {
                return null
            }
            if (!marker.hasMetaValue("firstSeenTime")) {
                return null
            }
            if (!marker.hasMetaValue("lastUpdateTime")) {
                return null
            }
            if (!marker.hasMetaValue("transmissionMethod")) {
                return null
            }

            val transmissionMethodName = marker.getMetaString("transmissionMethod", null)
            // Unlike fromCotDetail, an unknown method name throws here instead of returning null.
            val transmissionMethod = transmissionMethodName?.let { TransmissionMethod.valueOf(it) }
            if (transmissionMethod == null) {
                return null
            }

            return ConnectionData(
                rssi = marker.getMetaInteger("rssi", 0),
                firstSeen = CoordinatedTime(marker.getMetaLong("firstSeenTime", 0)),
                lastSeen = CoordinatedTime(marker.getMetaLong("lastUpdateTime", 0)),
                transmissionMethod = transmissionMethod,
                receivedBy = marker.getMetaString("receivedBy", null),
                receiverSrc = marker.getMetaString("receiverSrc", null)
            )
        }
    }
}
