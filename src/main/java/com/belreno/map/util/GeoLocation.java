package com.belreno.map.util;

import com.badlogic.gdx.utils.JsonValue;

/**
 * GeoLocation is a mutable point on the Earth in degrees, with the accuracy of its fix in meters.
 * The server writes a location as {"lat": .., "lng": .., "accuracy": ..} (accuracy optional),
 * the same "lat"/"lng" names as com.drataro.geo.GeoValue.
 */
public class GeoLocation {
    /**
     * Mean Earth radius in meters.
     */
    public static final double EARTH_RADIUS = 6371008.8;

    private double latitude;
    private double longitude;
    private double accuracy;

    /**
     * Great-circle distance in meters by the haversine formula, which stays exact for short
     * distances. Example: 0.001 degree of latitude is about 111 m.
     */
    public static double distanceMeters(GeoLocation a, GeoLocation b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamped so rounding never hands asin a value just above 1.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    public GeoLocation() {
    }

    /**
     * Reads a server "location" node. A missing node or missing fields leave zeros, which
     * isEmpty() reports.
     */
    public GeoLocation(JsonValue data) {
        if (data != null) {
            latitude = data.getDouble("lat", 0);
            longitude = data.getDouble("lng", 0);
            accuracy = data.getDouble("accuracy", 0);
        }
    }

    public GeoLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Copies all three values in place.
     */
    public void set(GeoLocation location) {
        latitude = location.latitude;
        longitude = location.longitude;
        accuracy = location.accuracy;
    }

    /**
     * (0, 0) counts as unset, so a real point at that spot also reports empty.
     */
    public boolean isEmpty() {
        return latitude == 0 && longitude == 0;
    }

    /**
     * Distance to another location in meters.
     */
    public double metric(GeoLocation other) {
        return distanceMeters(this, other);
    }

    /**
     * Moves this location by alpha of the way toward target, in place. The longitude takes the
     * short way across the 180 degree meridian.
     */
    public void lerp(GeoLocation target, float alpha) {
        double dLng = target.longitude - longitude;
        if (dLng > 180) dLng -= 360;
        else if (dLng < -180) dLng += 360;
        latitude += (target.latitude - latitude) * alpha;
        longitude += dLng * alpha;
        if (longitude > 180) longitude -= 360;
        else if (longitude < -180) longitude += 360;
        accuracy += (target.accuracy - accuracy) * alpha;
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + " ±" + accuracy + "m)";
    }
}
