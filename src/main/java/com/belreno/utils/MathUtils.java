/*
 * Static helpers for temporary IDs, the vector cross product and an interval test.
 */
package com.belreno.utils;

import com.badlogic.gdx.math.Vector3;

public class MathUtils {
    private static int uniqueInt = 0;

    /**
     * Use to create temporary ID values
     */
    public static int getUniqueInt() {
        // Post-decrement: returns 0, then -1, -2 and so on.
        return uniqueInt--;
    }

    public static Vector3 prod(Vector3 a, Vector3 b, Vector3 res) {
        // All three components are computed before set runs, so res may be a or b.
        return res.set(
                  (a.y*b.z - a.z*b.y),
                   (-a.x*b.z + a.z*b.x),
                    (a.x*b.y - a.y*b.x)
        );
    }

    public static boolean isInRange(float xi, float a, float b) {
       if (a == b) {
           return (xi == a) ? true : false;
       } else {
           // Fraction of the way from a to b, so a and b may come in either order: xi 3, a 5, b 1
           // gives 0.5.
           float lambda = (xi - a) / (b - a);
           return (lambda >= 0.0f && lambda <= 1.0f) ? true : false;
       }
    }
}
