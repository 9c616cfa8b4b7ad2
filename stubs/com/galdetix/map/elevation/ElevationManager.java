// Stand-in for the host map application (not its code): terrain elevation. It holds no terrain data: the
// elevation is unknown (NaN) unless one was set with setTerrainElevation.
package com.galdetix.map.elevation;

import com.galdetix.coremap.maps.coords.GeoPoint;

public final class ElevationManager {
    /** Query options; e is the elevation model (1 = terrain). */
    public static final class b {
        public int e;

        public b() {
        }
    }

    private static volatile double terrainElevation = Double.NaN;

    private ElevationManager() {
    }

    /** Host side: the terrain elevation (m HAE) every query returns; NaN for none. */
    public static void setTerrainElevation(double metres) {
        terrainElevation = metres;
    }

    public static double a(GeoPoint point, b parameters) {
        return parameters.e == 1 ? terrainElevation : Double.NaN;
    }
}
