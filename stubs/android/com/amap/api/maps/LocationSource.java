// Stand-in for the AMap SDK's LocationSource: what the map's location layer asks for fixes; the
// real SDK cannot be had here.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    /** The map starts wanting fixes and hands over the listener to pass them to. */
    void activate(OnLocationChangedListener listener);

    /** The map no longer wants fixes. */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
