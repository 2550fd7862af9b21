package com.huahan.hhbaseutils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;

/**
 * Stand-in for the huahan framework's wrapper of the Baidu location client. There is no location
 * service here: one result is delivered after the scan interval, located at the city of the
 * setting location.city (a failed location when the setting is empty).
 */
public class LocationUtils {

    public interface OnLocationListener {
        void onLocationReceived(BDLocation location);
    }

    private final int intervalMs;

    private LocationUtils(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public static LocationUtils getInstance(Context context, int intervalMs) {
        return new LocationUtils(intervalMs);
    }

    /** The listener is called once, on a worker thread. */
    public void startLocation(final OnLocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Math.max(0, intervalMs));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                BDLocation location = new BDLocation();
                String city = System.getProperty("location.city", "");
                if (!TextUtils.isEmpty(city)) {
                    location.setCity(city);
                    location.setLocType(BDLocation.TypeNetWorkLocation);
                } else {
                    location.setLocType(BDLocation.TypeServerError);
                }
                if (listener != null) {
                    listener.onLocationReceived(location);
                }
            }
        }).start();
    }

    /** A GPS or network fix that names a city. */
    public static boolean isLocationValid(BDLocation location) {
        return location != null
                && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation)
                && !TextUtils.isEmpty(location.getCity());
    }
}
