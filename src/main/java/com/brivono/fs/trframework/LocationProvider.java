/*
 * Declares a single method that supplies an Android Location on request.
 */
package com.brivono.fs.trframework;

import android.location.Location;

public interface LocationProvider {
    public Location getLocation();
}
