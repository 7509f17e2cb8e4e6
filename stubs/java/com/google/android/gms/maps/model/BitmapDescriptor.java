package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps v2 BitmapDescriptor: not the real SDK. Holds the bitmap or the
 * drawable resource id it was made from (the getters are for tests).
 */
public final class BitmapDescriptor {

	private final Bitmap bitmap;

	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** The bitmap, or null when made from a resource. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The resource id, or 0 when made from a bitmap. */
	public int getResourceId() {
		return resourceId;
	}
}
