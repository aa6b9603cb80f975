// Stand-in for the AMap SDK's LocationManagerProxy: hands location requests on to Android's
// LocationManager ("lbs" = network provider, "gps" = GPS provider) and passes each fix on to the
// AMapLocationListener as an AMapLocation; the real SDK cannot be had here.
//
// A request answers at once (posted to the main looper) with the platform's last known location
// for that provider, if it has one. A minTime below 0 (the app passes -1) asks for a single fix.
// A new request for the same listener replaces its earlier one, as on the platform.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    // One relay per app listener, whichever proxy asked for it, so that a second request for the
    // same listener replaces the first instead of delivering every fix twice.
    private static final Map<AMapLocationListener, Relay> RELAYS =
            new IdentityHashMap<AMapLocationListener, Relay>();

    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();
    private boolean mGpsEnable;

    private LocationManagerProxy(Context context) {
        // The application's LocationManager, so that every screen shares one.
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        if ("gps".equals(provider)) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (mGpsEnable) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        }
        boolean single = minTime < 0;

        Relay relay = RELAYS.get(listener);
        if (relay == null) {
            relay = new Relay(mLocationManager, listener);
            RELAYS.put(listener, relay);
        } else {
            mLocationManager.removeUpdates(relay);
        }
        relay.single = single;
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }

        Location lastKnown = null;
        for (String name : providers) {
            Location last = mLocationManager.getLastKnownLocation(name);
            if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
                lastKnown = last;
            }
        }
        if (lastKnown != null) {
            final Relay target = relay;
            final Location fix = new Location(lastKnown);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.deliver(fix, true);
                }
            });
            if (single) {
                // The last known position answers a single-fix request.
                return;
            }
        }
        for (String name : providers) {
            if (single) {
                mLocationManager.requestSingleUpdate(name, relay, Looper.getMainLooper());
            } else {
                mLocationManager.requestLocationUpdates(name, minTime, minDistance, relay,
                        Looper.getMainLooper());
            }
        }
    }

    /** Whether later "lbs" requests also listen to the GPS provider (off at first). */
    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public void removeUpdates(AMapLocationListener listener) {
        Relay relay = RELAYS.get(listener);
        if (relay != null) {
            relay.remove();
        }
        mListeners.remove(listener);
    }

    /** Ends every request made through this proxy. */
    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners)) {
            removeUpdates(listener);
        }
    }

    /** The platform listener standing between the LocationManager and one app listener. */
    private static final class Relay implements LocationListener {
        private final LocationManager locationManager;
        private final AMapLocationListener listener;
        private boolean single;
        private Location lastDelivered;

        Relay(LocationManager locationManager, AMapLocationListener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }

        void remove() {
            RELAYS.remove(listener);
            locationManager.removeUpdates(this);
        }

        void deliver(Location location, boolean lastKnown) {
            if (RELAYS.get(listener) != this) {
                return; // removed meanwhile
            }
            if (lastKnown && isSameFix(location, lastDelivered)) {
                return; // already passed on
            }
            lastDelivered = new Location(location);
            if (single) {
                remove();
            }
            listener.onLocationChanged(new AMapLocation(location));
        }

        private boolean isSameFix(Location a, Location b) {
            return b != null && a.getTime() == b.getTime()
                    && a.getElapsedRealtimeNanos() == b.getElapsedRealtimeNanos()
                    && a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location, false);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
