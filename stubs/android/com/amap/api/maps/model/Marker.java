// Stand-in for the AMap SDK's Marker: a titled point on a map, made by AMap.addMarker; the real SDK
// cannot be had here.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap mMap;
    private final String mTitle;
    private final String mSnippet;
    private final LatLng mPosition;

    public Marker(AMap map, String title, String snippet, LatLng position) {
        mMap = map;
        mTitle = title;
        mSnippet = snippet;
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** Takes the marker (and its info window, if shown) off its map. */
    public void remove() {
        mMap.removeMarker(this);
    }
}
