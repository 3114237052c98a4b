/*
 * Holds a latitude and longitude in degrees, copied from a GeoLocation or another position, with
 * equality and hashing both based on the exact bit patterns of the two doubles.
 */
package com.belreno.map.util;

/**
 * GeoPosition is a point on the map in degrees, compared by value.
 */
public class GeoPosition {
    private double latitude;
    private double longitude;

    public GeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The location's accuracy is dropped.
     */
    public GeoPosition(GeoLocation location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Copies both values in place, so a position held as a hash key changes its hash.
     */
    public void setTo(GeoPosition position) {
        latitude = position.latitude;
        longitude = position.longitude;
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(latitude);
        long lng = Double.doubleToLongBits(longitude);
        // Folds each 64-bit pattern to 32 bits by XOR of its halves, then combines the two with
        // multiplier 31.
        return 31 * (31 + (int) (lat ^ (lat >>> 32))) + (int) (lng ^ (lng >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GeoPosition)) return false;
        // Under bit comparison 0.0 and -0.0 differ while NaN equals NaN, unlike ==.
        GeoPosition other = (GeoPosition) obj;
        // Bit comparison, the same as hashCode uses.
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public String toString() {
        return "[" + latitude + ", " + longitude + "]";
    }
}
