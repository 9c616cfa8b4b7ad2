// Stand-in for the host map application (not its code): turns map items into CoT events and incoming events into
// map items, with the registered detail handlers doing their part.
package com.galdetix.android.importexport;

import atak.core.ao;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ak;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.util.l;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.Map;

public final class e {
    private static final long ONE_YEAR = 365L * 24 * 60 * 60 * 1000;

    private e() {
    }

    /** The item's event: now, stale in a year; each registered handler adds its detail. */
    public static CotEvent a(am item) {
        CotEvent event = new CotEvent();
        event.setUID(item.getUID());
        event.setType(item.getType());
        event.setHow(item.getMetaString("how", "m-g"));
        if (item instanceof ar && ((ar) item).getPoint() != null) {
            event.setPoint(((ar) item).getPoint());
        } else if (item instanceof l && ((l) item).getCenter() != null) {
            event.setPoint(((l) item).getCenter().get());
        }
        CoordinatedTime now = new CoordinatedTime();
        event.setTime(now);
        event.setStart(now);
        event.setStale(new CoordinatedTime(now.getMilliseconds() + ONE_YEAR));
        for (ao.b handler : ao.a().handlers().keySet()) {
            handler.toCotDetail(item, event.getDetail());
        }
        return event;
    }

    /**
     * Imports an incoming event: finds or creates its item on the current map, sets its point,
     * type and how, hands each registered handler its own detail, then files the item under
     * "Cursor on Target" by the affiliation letter of its type.
     */
    public static am b(CotEvent event) {
        ak root = MapView.getMapView().getRootGroup();
        GeoPoint point = event.getGeoPoint();
        am item = root.b(event.getUID());
        if (item == null) {
            item = new ar(point, event.getUID());
        } else if (item instanceof ar) {
            ((ar) item).setPoint(point);
        } else if (item instanceof l) {
            ((l) item).a(new GeoPointMetaData(point));
        }
        item.setType(event.getType());
        item.setMetaString("how", event.getHow());
        for (Map.Entry<ao.b, String> handler : ao.a().handlers().entrySet()) {
            CotDetail detail = event.getDetail().getChild(handler.getValue());
            if (detail != null) {
                handler.getKey().toItemMetadata(item, event, detail);
            }
        }
        ak group = affiliationGroup(root, event.getType());
        if (group != null && item.getGroup() != group) {
            group.d(item);
        }
        return item;
    }

    private static ak affiliationGroup(ak root, String type) {
        char affiliation = type.length() > 2 ? type.charAt(2) : 'u';
        String name = affiliation == 'f' ? "Friendly" : affiliation == 'h' ? "Hostile" : "Unknown";
        for (ak cot : root.h()) {
            if (cot.g().equals("Cursor on Target")) {
                for (ak group : cot.h()) {
                    if (group.g().equals(name)) {
                        return group;
                    }
                }
            }
        }
        return null;
    }
}
