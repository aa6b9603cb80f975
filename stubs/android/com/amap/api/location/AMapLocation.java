// Stand-in for the AMap SDK's AMapLocation: a location fix as the location SDK hands it to an
// AMapLocationListener, here a plain copy of the platform Location; the real SDK cannot be had here.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
