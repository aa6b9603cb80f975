// Stand-in for the AMap SDK's AMapLocationListener: a platform LocationListener that also hears
// fixes as AMapLocation; the real SDK cannot be had here.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
