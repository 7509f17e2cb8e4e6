package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps v2 UiSettings: not the real SDK; it only keeps the flag set.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
