// Stand-in for the host map application (not its code): the map view; holds the item groups, the own marker and the
// point the map is centred on. It draws no map.
package com.galdetix.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class MapView extends FrameLayout {
    /** The renderer's handle on the map view; only used to move the camera. */
    public static final class Renderer {
        private final MapView mapView;

        Renderer(MapView mapView) {
            this.mapView = mapView;
        }

        public MapView getMapView() {
            return mapView;
        }
    }

    private static MapView current;

    private final ak rootGroup = new ak("Root");
    private final ar selfMarker;
    private final String deviceCallsign;
    private final Renderer renderer = new Renderer(this);
    private volatile GeoPoint focusPoint;

    /** {@code context} is the host's activity. */
    public MapView(Context context, String deviceCallsign, GeoPoint selfPoint) {
        super(context);
        this.deviceCallsign = deviceCallsign;
        ak cotGroup = rootGroup.addGroup("Cursor on Target");
        cotGroup.addGroup("Friendly");
        cotGroup.addGroup("Hostile");
        cotGroup.addGroup("Unknown");
        selfMarker = new ar(selfPoint, "SELF-" + deviceCallsign);
        selfMarker.setTitle(deviceCallsign);
        focusPoint = selfPoint;
        current = this;
    }

    public static MapView getMapView() {
        return current;
    }

    public ak getRootGroup() {
        return rootGroup;
    }

    public ar getSelfMarker() {
        return selfMarker;
    }

    public String getDeviceCallsign() {
        return deviceCallsign;
    }

    public Renderer getRenderer3() {
        return renderer;
    }

    public GeoPoint getFocusPoint() {
        return focusPoint;
    }

    public void moveTo(GeoPoint point) {
        focusPoint = point;
    }
}
