package talvator.dronehoneplugin

import atak.core.ao
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.am
import com.galdetix.android.maps.ar
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.cot.event.CotEvent

/**
 * The host's handler for the DetectedUas.DETECTED_UAS_ELEMENT detail: writes an item's UAS data
 * into its outgoing CoT event and applies the data of an incoming event to its item. The operator
 * marker is the item with the "op-" uid.
 */
class UasDataStore : ao.b {
    override fun toCotDetail(item: am, detail: CotDetail) {
        // Nothing is added when fromMarkers returns null.
        DetectedUas.fromMarkers(item, findHomeMarker(item))?.toCotDetail()?.let { detail.addChild(it) }
    }

    override fun toItemMetadata(item: am, event: CotEvent, detail: CotDetail) {
        DetectedUas.fromCotEvent(event)?.applyToMarkers(item, findHomeMarker(item))
    }

    /**
     * Looks up "op-" plus the item uid, so item "abc" gets "op-abc". No map view, no match, or an
     * item of another type gives null.
     */
    private fun findHomeMarker(item: am): ar? =
        MapView.getMapView()?.getRootGroup()?.b("op-" + item.uid) as? ar
}
