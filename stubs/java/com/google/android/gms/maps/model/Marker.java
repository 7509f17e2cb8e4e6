package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Google Maps v2 Marker: not the real SDK. Made by GoogleMap.addMarker; it holds
 * the options' position, title, snippet and icon, an info-window flag, and the marker list of its
 * map, from which remove() takes it. Equal only to itself, so it can key a HashMap.
 */
public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;
	private final Collection<Marker> mapMarkers;

	public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
		this.mapMarkers = mapMarkers;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		mapMarkers.remove(this);
	}
}
