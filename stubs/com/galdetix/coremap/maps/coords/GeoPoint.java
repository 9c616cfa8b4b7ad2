// Stand-in for the host map application (not its code): a geographic point (degrees, metres).
package com.galdetix.coremap.maps.coords;

public class GeoPoint {
    public enum AltitudeReference {
        HAE
    }

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final double ce;
    private final double le;

    public GeoPoint(double latitude, double longitude, double hae) {
        this(latitude, longitude, hae, AltitudeReference.HAE, Double.NaN, Double.NaN);
    }

    public GeoPoint(double latitude, double longitude, double altitude, AltitudeReference reference,
                    double ce, double le) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.ce = ce;
        this.le = le;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Height above the ellipsoid; NaN when unknown. */
    public double getAltitude() {
        return altitude;
    }

    public boolean isAltitudeValid() {
        return !Double.isNaN(altitude);
    }

    public double getCe() {
        return ce;
    }

    public double getLe() {
        return le;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GeoPoint)) {
            return false;
        }
        GeoPoint point = (GeoPoint) other;
        return Double.compare(latitude, point.latitude) == 0 && Double.compare(longitude, point.longitude) == 0
                && Double.compare(altitude, point.altitude) == 0 && Double.compare(ce, point.ce) == 0
                && Double.compare(le, point.le) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(latitude, longitude, altitude, ce, le);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + "," + altitude;
    }
}
