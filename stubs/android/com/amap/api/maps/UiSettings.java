// Stand-in for the AMap SDK's UiSettings: the map's control switches, here only remembered since
// the stand-in map draws no controls; the real SDK cannot be had here.
package com.amap.api.maps;

public class UiSettings {

    private boolean mMyLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
