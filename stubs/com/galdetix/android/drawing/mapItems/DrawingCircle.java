// Stand-in for the host map application (not its code): a circle drawn on the map.
package com.galdetix.android.drawing.mapItems;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ar;
import com.galdetix.android.util.l;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

public class DrawingCircle extends l {
    private double radius;
    private int color = 0xFFFFFFFF;
    private int fillAlpha;
    private ar centerMarker;

    public DrawingCircle(MapView mapView, String uid) {
        super(uid);
        setType("u-d-c-c");
    }

    public boolean setRadius(double radius) {
        this.radius = radius;
        return true;
    }

    public void setCenterPoint(GeoPointMetaData center) {
        a(center);
    }

    /** Sets the RGB colour; the alpha is taken from {@code color} only when {@code includeAlpha}. */
    public void setColor(int color, boolean includeAlpha) {
        this.color = includeAlpha ? color : (this.color & 0xFF000000) | (color & 0x00FFFFFF);
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setCenterMarker(ar marker) {
        centerMarker = marker;
    }
}
