// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: the
// location is a device, so the fix comes from a setting: system property "bayarea.location" as
// "lat,lng", else env BAYAREA_LOCATION, else "22.53,113.93" (read at each request). Each request
// delivers that fix once, with TencentLocation.ERROR_OK, on the given Looper (or the main looper);
// removeUpdates(listener) drops that listener's fixes not yet delivered.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TencentLocationManager {
    private static TencentLocationManager instance;

    private final List<Pending> pending = new ArrayList<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public void requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        deliver(listener, looper);
    }

    public void requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        deliver(listener, null);
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                Pending p = pending.get(i);
                if (p.listener == listener) {
                    p.handler.removeCallbacks(p);
                    pending.remove(i);
                }
            }
        }
    }

    private void deliver(TencentLocationListener listener, Looper looper) {
        Pending p = new Pending(listener, new Handler(looper != null ? looper : Looper.getMainLooper()), setting());
        synchronized (pending) {
            pending.add(p);
        }
        p.handler.post(p);
    }

    /** The configured fix. */
    static TencentLocation setting() {
        String value = System.getProperty("bayarea.location");
        if (value == null || value.trim().isEmpty()) {
            value = System.getenv("BAYAREA_LOCATION");
        }
        if (value == null || value.trim().isEmpty()) {
            value = "22.53,113.93";
        }
        String[] parts = value.split(",");
        try {
            if (parts.length == 2) {
                return new TencentLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new IllegalArgumentException("bayarea.location must be \"lat,lng\", not \"" + value + "\"");
    }

    private final class Pending implements Runnable {
        final TencentLocationListener listener;
        final Handler handler;
        final TencentLocation location;

        Pending(TencentLocationListener listener, Handler handler, TencentLocation location) {
            this.listener = listener;
            this.handler = handler;
            this.location = location;
        }

        @Override
        public void run() {
            synchronized (pending) {
                if (!pending.remove(this)) {
                    return;
                }
            }
            listener.onLocationChanged(location, TencentLocation.ERROR_OK, "OK");
        }
    }
}
