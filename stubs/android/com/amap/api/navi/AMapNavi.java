// Stand-in for the AMap SDK's AMapNavi: route calculation and navigation, one per application; the
// real SDK cannot be had here.
//
// It has no routing engine. calculateDriveRoute keeps the last start and end point as the route and
// answers onCalculateRouteSuccess (or onCalculateRouteFailure when start or end is missing);
// startNavi answers onStartNavi and then one onGetNavigationText with the straight-line length of
// the kept route. Every answer is posted to the main looper and goes to every listener set by then.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {

    /** Route strategy: the default driving route. */
    public static final int DrivingDefault = 0;
    /** Navigation type: navigating by the device's position. */
    public static final int GPSNaviMode = 1;

    private static final int ERROR_NO_ROUTE_POINTS = 1;
    private static final double EARTH_RADIUS_KM = 6371.0;

    private static AMapNavi sInstance;
    private static Context sApplication;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> mListeners = new ArrayList<AMapNaviListener>();
    private NaviLatLng mStart;
    private NaviLatLng mEnd;
    private boolean mNavigating;
    // Raised by destroy(), so answers posted before it are dropped.
    private int mGeneration;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sApplication != application) {
            sInstance = new AMapNavi();
            sApplication = application;
        }
        return sInstance;
    }

    /** Adds a listener; one already added is not added again. */
    public void setAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
            List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            post(new Event() {
                @Override
                void send(AMapNaviListener listener) {
                    listener.onCalculateRouteFailure(ERROR_NO_ROUTE_POINTS);
                }
            });
            return false;
        }
        // Copies, since the caller may change its points afterwards.
        mStart = copy(from.get(from.size() - 1));
        mEnd = copy(to.get(to.size() - 1));
        post(new Event() {
            @Override
            void send(AMapNaviListener listener) {
                listener.onCalculateRouteSuccess();
            }
        });
        return true;
    }

    /** Starts navigating the kept route; false when no route has been calculated. */
    public boolean startNavi(final int type) {
        if (mStart == null || mEnd == null) {
            return false;
        }
        mNavigating = true;
        final String text = String.format(Locale.US, "开始导航，全程约%.1f公里",
                distanceKm(mStart, mEnd));
        post(new Event() {
            @Override
            void send(AMapNaviListener listener) {
                if (mNavigating) {
                    listener.onStartNavi(type);
                }
            }
        });
        post(new Event() {
            @Override
            void send(AMapNaviListener listener) {
                if (mNavigating) {
                    listener.onGetNavigationText(type, text);
                }
            }
        });
        return true;
    }

    /** Stops navigating; answers of startNavi not yet delivered are dropped. */
    public void stopNavi() {
        mNavigating = false;
    }

    /** Forgets the listeners and the route. */
    public void destroy() {
        mGeneration++;
        mListeners.clear();
        mStart = null;
        mEnd = null;
        mNavigating = false;
    }

    private void post(final Event event) {
        final int generation = mGeneration;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(mListeners)) {
                    event.send(listener);
                }
            }
        });
    }

    private static NaviLatLng copy(NaviLatLng point) {
        NaviLatLng copy = new NaviLatLng();
        copy.setLatitude(point.getLatitude());
        copy.setLongitude(point.getLongitude());
        return copy;
    }

    // Great-circle distance (haversine).
    private static double distanceKm(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private abstract static class Event {
        abstract void send(AMapNaviListener listener);
    }
}
