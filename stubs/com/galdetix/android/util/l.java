// Stand-in for the host map application (not its code): a shape placed around a centre point.
package com.galdetix.android.util;

import com.galdetix.android.maps.am;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

public abstract class l extends am {
    private volatile GeoPointMetaData center;

    protected l(String uid) {
        super(uid);
    }

    public GeoPointMetaData getCenter() {
        return center;
    }

    public void a(GeoPointMetaData center) {
        this.center = center;
    }
}
