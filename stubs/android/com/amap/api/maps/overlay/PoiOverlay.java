// Stand-in for the AMap SDK's PoiOverlay: puts one marker per POI search result on a map (title =
// the POI's title, position = its point) and takes them off again; the real SDK cannot be had here.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {

    private final AMap mMap;
    private final List<PoiItem> mPois;
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        mMap = map;
        mPois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : mPois) {
            LatLonPoint point = poi.getLatLonPoint();
            mMarkers.add(mMap.addMarker(poi.getTitle(), poi.getSnippet(),
                    new LatLng(point.getLatitude(), point.getLongitude())));
        }
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /** The stand-in map has no camera to move, so there is nothing to do. */
    public void zoomToSpan() {
    }
}
