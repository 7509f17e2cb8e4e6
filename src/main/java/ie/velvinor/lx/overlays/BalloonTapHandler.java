/*
 * Contract for handling a tap on a balloon, given the map and a context.
 */
package ie.velvinor.lx.overlays;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

public interface BalloonTapHandler {
	public void handleTap(GoogleMap mapView, Context context) throws Exception;
}
