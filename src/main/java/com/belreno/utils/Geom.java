package com.belreno.utils;

public class Geom {
    public static final int ANGLE_MAX = 180;
    /**
     * The range is (-180, 180], so 180 is kept and -180 maps to 180.
     */
    public static final int ANGLE_MIN = -180; // for contain either -179 and 179
    public static final int ANGLE_OFFSET = 5;

    // angle relative horizontal axis +x direction in range [-180 180], sing "+" against, "-" on clockwise
    public static double angle(float x, float y) {
        double angle;

        // atan(y/x) cannot take x == 0, so the two vertical directions and the origin are handled
        // here.
        if (x == 0) {
            angle = (y == 0) ? 0 : ((y > 0) ? (Math.PI / 2) : (-Math.PI / 2));
        } else {
            if (x > 0) {
                angle = (float) Math.atan(y / x);
            } else {
                // For x < 0 this gives a value in (90, 270] degrees, which normalizeAngle folds
                // back into range.
                angle = (float) Math.atan(y / x) + Math.PI;
            }
        }
        return normalizeAngle(angle * 180 / Math.PI); //to degrees
    }
    /**
     * Example: 190 becomes -170, and -180 becomes 180.
     */
    public static double normalizeAngle(double angle) {
        while(angle >  ANGLE_MAX) {angle -= 2*ANGLE_MAX;}
        while(angle <= ANGLE_MIN) {angle += 2*ANGLE_MAX;}
        return angle;
    }
}
