// Stand-in for the AMap SDK's CameraPosition: where the map's camera looks; the stand-in map never
// turns, so the bearing stays 0; the real SDK cannot be had here.
package com.amap.api.maps.model;

public class CameraPosition {

    /** Degrees clockwise from north. */
    public final float bearing;

    public CameraPosition(float bearing) {
        this.bearing = bearing;
    }
}
