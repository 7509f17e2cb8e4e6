package ie.velvinor.lx.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import ie.velvinor.lx.config.Config;

/**
 * App-wide holder of the device location. Once registered it takes the last known network fix
 * and listens for network updates every Config.LOCATION_REFRESH_TIME, keeping a new fix only when
 * LocationUtility.isBetterLocation says it is better. Until a fix is known (or when it was never
 * registered) the getters return null.
 */
public class LXLocationManager {

    private static final String TAG = "LXLocationManager";

    private static LXLocationManager lxLocationManager;

    /**
     * volatile so a fix written by the listener is seen by readers on other threads.
     */
    private volatile Location currentLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocationIfBetter(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public static LXLocationManager getInstance() {
        if (lxLocationManager == null) {
            lxLocationManager = new LXLocationManager();
        }
        return lxLocationManager;
    }

    /**
     * Registering again replaces the earlier request, since the same listener is used. Without
     * permission or a network provider the location simply stays unknown.
     */
    public void registerLocationServices(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reads the last known fix first so a location may be known before the first update.
            // It is null when there is no fix yet.
            setLocationIfBetter(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            // A minimum distance of 0 means updates are limited by time only, not by the distance
            // moved.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    Config.LOCATION_REFRESH_TIME, 0, locationListener);
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to use the location", e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "No network location provider", e);
        }
    }

    private void setLocationIfBetter(Location location) {
        // Null fixes are dropped here, so isBetterLocation never gets null as the new location.
        if (location != null && LocationUtility.isBetterLocation(location, currentLocation)) {
            currentLocation = location;
        }
    }

    public Location getLocation() {
        return currentLocation;
    }

    public String getLatitude() {
        // Copied to a local so the null check and the read use the same fix even if an update
        // arrives in between.
        Location location = currentLocation;
        // Double.toString gives e.g. "53.3498", but "1.0E-5" for very small values.
        return location != null ? Double.toString(location.getLatitude()) : null;
    }

    public String getLongitude() {
        Location location = currentLocation;
        return location != null ? Double.toString(location.getLongitude()) : null;
    }
}
