// Stand-in for the host map application (not its code): a point with its source.
package com.galdetix.coremap.maps.coords;

public class GeoPointMetaData {
    private final GeoPoint point;

    public GeoPointMetaData(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint get() {
        return point;
    }
}
