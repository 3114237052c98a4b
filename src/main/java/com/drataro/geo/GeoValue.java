/*
 * Holds a latitude/longitude pair as floats, with in-place vector arithmetic, JSON packing through
 * IJsonParcel, and a static great-circle distance in whole meters. Equality and hashing both
 * compare the bit patterns of the coordinates widened to double, so the two stay consistent.
 */
package com.drataro.geo;

import com.badlogic.gdx.utils.JsonValue;
import com.drataro.parcel.IJsonParcel;

public class GeoValue implements IJsonParcel {
    /**
     * Uses the spherical law of cosines. The central angle in degrees is scaled by 60 nautical
     * miles per degree, then 1.1515 statute miles per nautical mile, then 1609.344 meters per
     * mile. For example, two points one degree of latitude apart on the same meridian give 1
     * degree, then 69.09 miles, then about 111190 meters.
     */
    public static int distanceMeters(GeoValue g1, GeoValue g2) {
        double theta = g1.lng - g2.lng;
        double dist = Math.sin(Math.toRadians(g1.lat)) * Math.sin(Math.toRadians(g2.lat)) +
                Math.cos(Math.toRadians(g1.lat)) * Math.cos(Math.toRadians(g2.lat)) * Math.cos(Math.toRadians(theta));
        dist = Math.acos(dist);
        dist = Math.toDegrees(dist);
        dist = dist * 60 * 1.1515;
        dist = dist *  1609.344;
        // Rounds to the nearest meter before narrowing to int.
        return (int) Math.round(dist);
    }

    public float lat;
    public float lng;

    public GeoValue(JsonValue data) {
        this();
        unpack(data);
    }

    public GeoValue(double lat, double lng) {
        this((float) lat, (float) lng);
    }

    public GeoValue(float lat, float lng) {
        this();
        this.lat = lat;
        this.lng = lng;
    }

    public GeoValue() {
    }

    /**
     * Treats the exact point (0, 0) as unset, so a real location at that spot also reads as empty.
     */
    public boolean isEmpty() {
        return lat == 0 && lng == 0;
    }

    public void setTo(GeoValue geo) {
        this.lat = geo.lat;
        this.lng = geo.lng;
    }

    public void setTo(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void setTo(double lat, double lng) {
        this.lat = (float) lat;
        this.lng = (float) lng;
    }

    public void add(GeoValue geo) {
        lat = lat + geo.lat;
        lng = lng + geo.lng;
    }

    public void sub(GeoValue geo) {
        lat = lat - geo.lat;
        lng = lng - geo.lng;
    }

    public void scl(float scalar) {
        lat = lat * scalar;
        lng = lng * scalar;
    }

    @Override
    public JsonValue pack() {
        JsonValue data = new JsonValue(JsonValue.ValueType.object);
        data.addChild("lat", new JsonValue(lat));
        data.addChild("lng", new JsonValue(lng));
        return data;
    }

    @Override
    public void unpack(JsonValue data) {
        lat = data.getFloat("lat");
        lng = data.getFloat("lng");
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Each float is widened to double and its 64 bits are folded into 32, the same widening
        // that equals uses. As a result, 0.0 and -0.0 hash and compare as different values.
        temp = Double.doubleToLongBits(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof GeoValue))
            return false;
        GeoValue other = (GeoValue) obj;
        if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
            return false;
        if (Double.doubleToLongBits(lng) != Double.doubleToLongBits(other.lng))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "(" + lat + ", " + lng + ")";
    }
}
