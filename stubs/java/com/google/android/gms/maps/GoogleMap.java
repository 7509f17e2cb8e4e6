package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps v2 GoogleMap: not the real SDK, nothing is drawn. It keeps its
 * markers, camera (as set through CameraUpdate), listeners, map type and my-location flag in
 * memory. While my-location is on, its layer follows the host's LocationManager (the newest
 * last-known GPS or network fix, then each new fix) and passes each fix to the my-location
 * listener on the main thread, as the SDK does. The getters and the fire method at the end are
 * for tests.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final List<Marker> markers = new ArrayList<Marker>();

	private final UiSettings uiSettings = new UiSettings();

	// 1 is the normal map type
	private int mapType = 1;

	private boolean myLocationEnabled;

	private OnInfoWindowClickListener onInfoWindowClickListener;

	private OnMyLocationChangeListener onMyLocationChangeListener;

	private LatLng cameraTarget;

	private float cameraZoom;

	private LatLngBounds cameraBounds;

	/** The host, handed in by SupportMapFragment when it is attached. */
	Context context;

	/** The my-location layer's latest fix, null while the layer is off. */
	private Location myLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener hostListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			myLocation = location;
			showMyLocation();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		myLocation = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(hostListener);
		if (enabled) {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location lastKnown = locationManager.getLastKnownLocation(provider);
				if (lastKnown != null && (myLocation == null || lastKnown.getTime() > myLocation.getTime())) {
					myLocation = lastKnown;
				}
				locationManager.requestLocationUpdates(provider, 0L, 0f, hostListener, Looper.getMainLooper());
			}
			showMyLocation();
		}
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
		showMyLocation();
	}

	/** Posts the layer's fix to the listener; it reaches it only if the layer is still on then. */
	private void showMyLocation() {
		handler.post(new Runnable() {
			public void run() {
				if (myLocationEnabled && myLocation != null && onMyLocationChangeListener != null) {
					onMyLocationChangeListener.onMyLocationChange(myLocation);
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/**
	 * Moves the camera at once. A bounds update centres on the bounds and keeps the zoom.
	 */
	public void animateCamera(CameraUpdate update) {
		if (update.bounds != null) {
			cameraBounds = update.bounds;
			cameraTarget = update.bounds.getCenter();
		} else {
			cameraBounds = null;
			cameraTarget = update.target;
			cameraZoom = update.zoom;
		}
	}

	public void clear() {
		for (Marker marker : markers) {
			marker.hideInfoWindow();
		}
		markers.clear();
	}

	// For tests

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The camera centre, or null before the first camera update. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** The zoom of the last point update (0 before any). */
	public float getCameraZoom() {
		return cameraZoom;
	}

	/** The bounds of the last update when it was a bounds update, else null. */
	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	public int getMapType() {
		return mapType;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** A tap on the marker's info window: calls the info-window click listener, if any. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
