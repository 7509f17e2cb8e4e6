/*
 * Holds one shared location state: the LocationManager obtained at registration, the latest
 * Location and an access flag. registerTravelBeeWithLocationService must run before
 * setCurrentLocationIfBetter, because only registration sets locationManager. Network-provider
 * updates replace currentLocation while holding a lock supplied by the caller, then notify one
 * thread waiting on that lock.
 */
package ie.velvinor.lx.model.travelbee;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ie.velvinor.lx.util.LocationUtility;

/**
 *  Travelbee location class which manages the background location service for travelbee
 */
public class TravelBeeLocation {

    private static TravelBeeLocation travelBeeLocation;
    public LocationManager locationManager;
    public boolean allowAccessToLocation;
    public Location currentLocation;

    public static TravelBeeLocation getInstance() {
        if (travelBeeLocation == null) {
            travelBeeLocation = new TravelBeeLocation();
        }
        return travelBeeLocation;
    }

    /**
     * Reads the network provider's last known fix and keeps it only when LocationUtility judges it
     * better than the current one. A null fix leaves currentLocation unchanged.
     */
    public void setCurrentLocationIfBetter(){
        Location bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (bestLocation != null && LocationUtility.isBetterLocation(bestLocation, currentLocation)) {
            currentLocation = bestLocation;
        }
    }

    /**
     * Requests updates with a minimum time and distance of zero, so every change the provider
     * reports reaches the listener. A thread waiting on locationLock is woken only after
     * currentLocation has been set.
     */
    public void registerTravelBeeWithLocationService (Activity activity, final Object locationLock) {
        locationManager =
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (locationLock) {
                    currentLocation = location;
                    locationLock.notify();
                }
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
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                0L, 0.0F, locationListener);
    }

    public void enableBackgroundUpdates() {

    }

    public void disableBackgroundUpdates() {

    }
}
