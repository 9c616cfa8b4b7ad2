// Stand-in for the host map application (not its code): moves the map's focus.
package com.galdetix.map;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.coords.GeoPoint;

public final class CameraController {
    private CameraController() {
    }

    /** Programmatic camera moves. */
    public static final class c {
        private c() {
        }

        /** Centres the map on {@code point}; the stand-in does not animate. */
        public static void a(MapView.Renderer renderer, GeoPoint point, boolean animate) {
            renderer.getMapView().moveTo(point);
        }
    }
}
