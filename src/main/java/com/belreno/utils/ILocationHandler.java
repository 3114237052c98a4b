/*
 * Callbacks a location client uses for fixes, availability changes and missing permission.
 */
package com.belreno.utils;

import android.location.Location;

public interface ILocationHandler {
    void locationChanged(Location location);
    void locationStatus(boolean isEnabled);
    void locationNonPermitted();
}
