/*
 * Holds the Remote ID metadata for one UAS, keyed by id, and converts it among three forms: this
 * record, a CotDetail element named by METADATA_KEY, and meta values on an am. Both stored forms
 * use the same attribute names, with caaRegistrationId written as "caaId". mergeWith folds a
 * newer, possibly partial record into an older one so values seen earlier survive. onlyPresence is
 * three-valued: null means unknown and is never written out, so reading it back yields null again.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.am
import com.galdetix.coremap.cot.event.CotDetail

data class UasMetadata(
    val id: String,
    val uaType: UaType?,
    val description: String?,
    val remoteId: String?,
    val serialNumber: String?,
    val sessionId: String?,
    val utmId: String?,
    val caaRegistrationId: String?,
    val onlyPresence: Boolean? = null
)
{
    /**
     * Keeps this id; every other field takes the new value when it is non-null, else keeps the old
     * one. uaType also keeps the old value when the new one is UaType.None. Example: old
     * serialNumber "A", new null gives "A"; new "B" gives "B".
     */
    fun mergeWith(new: UasMetadata): UasMetadata
    {
        val uaType: UaType? =
            if (new.uaType == null || new.uaType == UaType.None) this.uaType
            else new.uaType
        return UasMetadata(
            id,
            uaType,
            new.description ?: this.description,
            new.remoteId ?: this.remoteId,
            new.serialNumber ?: this.serialNumber,
            new.sessionId ?: this.sessionId,
            new.utmId ?: this.utmId,
            new.caaRegistrationId ?: this.caaRegistrationId,
            new.onlyPresence ?: this.onlyPresence
        )
    }

    fun toCotDetail(): CotDetail
    {
        val detail = CotDetail()
        detail.elementName = METADATA_KEY
        detail.setAttribute("uaType", uaType?.name)
        detail.setAttribute("remoteId", remoteId)
        detail.setAttribute("serialNumber", serialNumber)
        detail.setAttribute("sessionId", sessionId)
        detail.setAttribute("utmId", utmId)
        detail.setAttribute("caaId", caaRegistrationId)
        detail.setAttribute("description", description)
        // Written as "true" or "false", the only strings toBooleanStrictOrNull accepts in
        // fromCotDetail.
        if (onlyPresence != null) detail.setAttribute("onlyPresence", onlyPresence.toString())
        return detail
    }

    fun applyToMarker(marker: am)
    {
        marker.setMetaString("uaType", uaType?.name)
        marker.setMetaString("remoteId", remoteId)
        marker.setMetaString("serialNumber", serialNumber)
        marker.setMetaString("sessionId", sessionId)
        marker.setMetaString("utmId", utmId)
        marker.setMetaString("caaId", caaRegistrationId)
        marker.setMetaString("description", description)
        // Stored as a boolean, matching the getMetaBoolean read in fromMarker.
        if (onlyPresence != null) marker.setMetaBoolean("onlyPresence", onlyPresence)
    }

    companion object FACTORY
    {
        const val METADATA_KEY = "metadata"

        fun fromMarker(marker: am): UasMetadata
        {
            val uaTypeStr = marker.getMetaString("uaType", null)
            val uaType =
                if (uaTypeStr?.isNotEmpty() != true) null
                else UaType.valueOf(uaTypeStr)
            val onlyPresence =
                if (marker.hasMetaValue("onlyPresence"))
                    marker.getMetaBoolean("onlyPresence", false)
                else
                    null

            return UasMetadata(
                marker.uid,
                uaType,
                marker.getStringMetaValue("description"),
                marker.getStringMetaValue("remoteId"),
                marker.getStringMetaValue("serialNumber"),
                marker.getStringMetaValue("sessionId"),
                marker.getStringMetaValue("utmId"),
                marker.getStringMetaValue("caaId"),
                onlyPresence
            )
        }

        fun getMetaKeys(): Collection<String>
        {
            return listOf(
                "uaType",
                "description",
                "remoteId",
                "serialNumber",
                "sessionId",
                "utmId",
                "caaId"
            )
        }

        // Unlike fromMarker, an unknown uaType name or a non-boolean onlyPresence string yields
        // null rather than an exception.
        fun fromCotDetail(uid: String, detail: CotDetail): UasMetadata
        {
            val uaType = detail.getAttribute("uaType")
            return UasMetadata(
                uid,
                // A name that is not a UaType constant gives null, like a missing one.
                UaType.values().firstOrNull { it.name == uaType },
                detail.getAttribute("description"),
                detail.getAttribute("remoteId"),
                detail.getAttribute("serialNumber"),
                detail.getAttribute("sessionId"),
                detail.getAttribute("utmId"),
                detail.getAttribute("caaId"),
                detail.getAttribute("onlyPresence")?.toBooleanStrictOrNull()
            )
        }
    }
}
