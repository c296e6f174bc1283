// Stand-in for the Baidu location SDK's LocationClient, fed from Android's LocationManager: after
// start() it hands its listeners, on the main thread, the phone's position as the manager knows it
// (the newest last known fix of the GPS and network providers; with none nothing is delivered), then
// each new fix of those providers, at most one a scan span, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location fix = lastKnownFix();
                if (fix != null) {
                    deliver(fix);
                }
            }
        });
        for (String provider : providers()) {
            try {
                manager().requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission granted, or no such provider: no fixes from it.
            }
        }
    }

    public void stop() {
        manager().removeUpdates(updates);
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private Location lastKnownFix() {
        Location newest = null;
        for (String provider : providers()) {
            Location fix;
            try {
                fix = manager().getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission granted, or no such provider: no fix from it.
                continue;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }
}
