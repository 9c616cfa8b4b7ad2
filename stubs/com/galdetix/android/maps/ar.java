// Stand-in for the host map application (not its code): a marker: an item at one point with a track.
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class ar extends am {
    private volatile GeoPoint point;

    public ar(GeoPoint point, String uid) {
        super(uid);
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public void setTrack(double heading, double speed) {
        setMetaDouble("trackHeading", heading);
        setMetaDouble("trackSpeed", speed);
    }

    public double getTrackHeading() {
        return getMetaDouble("trackHeading", Double.NaN);
    }

    public double getTrackSpeed() {
        return getMetaDouble("trackSpeed", Double.NaN);
    }
}
