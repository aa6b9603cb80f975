// Stand-in for the AMap SDK's AMap: the controller of one MapView; the real SDK cannot be had here.
//
// It draws no map. Each marker shows in the MapView as a plain TextView label (its text is the
// marker's title, its tag the Marker). A click on a label goes to the OnMarkerClickListener and,
// unless that returns true, opens the marker's info window: the InfoWindowAdapter's
// getInfoWindow(marker) view (or getInfoContents(marker) when that is null, or a plain TextView with
// the title when both are null or there is no adapter), shown inside the MapView in a FrameLayout
// tagged "info_window" that replaces any earlier one. A click on that frame goes to the
// OnInfoWindowClickListener. setMyLocationEnabled(true) activates the LocationSource, false
// deactivates it.
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {

    private static final String INFO_WINDOW_TAG = "info_window";
    private static final int LABEL_HEIGHT_DP = 40;

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final CameraPosition mCameraPosition = new CameraPosition(0f);
    private final Map<Marker, TextView> mMarkers = new LinkedHashMap<Marker, TextView>();

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private boolean mLocationActive;
    private Location mMyLocation;
    private float mMyLocationRotateAngle;

    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    // The location layer: keeps the latest fix the LocationSource passes on.
    private final LocationSource.OnLocationChangedListener mLocationLayer =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setLocationSource(LocationSource source) {
        deactivateLocation();
        mLocationSource = source;
        if (mMyLocationEnabled) {
            activateLocation();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else {
            deactivateLocation();
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationRotateAngle(float angle) {
        mMyLocationRotateAngle = angle;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(mMarkers.keySet());
    }

    /** Puts a marker on the map and shows its label (used by PoiOverlay). */
    public Marker addMarker(String title, String snippet, LatLng position) {
        final Marker marker = new Marker(this, title, snippet, position);
        TextView label = new TextView(mMapView.getContext());
        label.setText(title);
        label.setTag(marker);
        label.setBackgroundColor(Color.WHITE);
        label.setTextColor(Color.BLACK);
        int padding = dp(6);
        label.setPadding(padding, padding, padding, padding);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClicked(marker);
            }
        });
        mMarkers.put(marker, label);
        mMapView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        placeLabels();
        return marker;
    }

    /** Takes a marker off the map (used by Marker.remove). */
    public void removeMarker(Marker marker) {
        TextView label = mMarkers.remove(marker);
        if (label == null) {
            return;
        }
        mMapView.removeView(label);
        if (marker == mInfoWindowMarker) {
            hideInfoWindow();
        }
        placeLabels();
    }

    void onDestroy() {
        deactivateLocation();
    }

    private void activateLocation() {
        if (mLocationSource != null && !mLocationActive) {
            mLocationActive = true;
            mLocationSource.activate(mLocationLayer);
        }
    }

    private void deactivateLocation() {
        if (mLocationSource != null && mLocationActive) {
            mLocationActive = false;
            mLocationSource.deactivate();
        }
    }

    private void onMarkerClicked(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View content = null;
        if (mInfoWindowAdapter != null) {
            content = mInfoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            TextView text = new TextView(mMapView.getContext());
            String snippet = marker.getSnippet();
            text.setText(snippet == null || snippet.length() == 0
                    ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            content = text;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout window = new FrameLayout(mMapView.getContext());
        window.setTag(INFO_WINDOW_TAG);
        window.addView(content);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindow = window;
        mInfoWindowMarker = marker;
        mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
            mInfoWindowMarker = null;
        }
    }

    // Labels stand one under another from the top of the map.
    private void placeLabels() {
        int top = 0;
        for (TextView label : mMarkers.values()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) label.getLayoutParams();
            params.topMargin = top;
            label.setLayoutParams(params);
            top += dp(LABEL_HEIGHT_DP);
        }
    }

    private int dp(int value) {
        return Math.round(value * mMapView.getResources().getDisplayMetrics().density);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click was handled, so no info window opens. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window for the marker, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The window's contents for the marker, or null for a plain title. */
        View getInfoContents(Marker marker);
    }
}
