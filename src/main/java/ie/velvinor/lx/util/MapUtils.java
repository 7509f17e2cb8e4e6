/*
 * Helpers for a Google Map and for distances. zoomToSpan moves the camera so that every given
 * marker is on screen. calculateDistanceFromMe measures the straight-line distance from a fix to a
 * point and passes the metres to calculateMetricValue, which turns them into kilometres or miles
 * rounded to one decimal place.
 */
package ie.velvinor.lx.util;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

public class MapUtils {
	
	public static void zoomToSpan(GoogleMap map, Collection<Marker> markers) {
	    // A single marker has no span to fit, so the camera centres on it at the fixed zoom level
	    // 17.
	    if (markers.size() == 1) {
	    	Marker myMarker = markers.iterator().next();
	    	
	    	// Zoom in the Google Map
	    	map.animateCamera(CameraUpdateFactory.newLatLngZoom(
	    			myMarker.getPosition(), 17));

	    }
	    else {
	    	// An empty collection also takes this branch, with no positions included in the
	    	// builder.
	    	LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	    	for (Iterator<Marker> iterator = markers.iterator(); iterator.hasNext();) {
	    		Marker marker = iterator.next();
	    		boundsBuilder.include(marker.getPosition());
	    	}
	    	
	        LatLngBounds bounds = boundsBuilder.build();
	        // The 50 is padding in pixels between the bounds and the map edges.
	        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	    }
	}
	
	public static BigDecimal calculateDistanceFromMe(Location distanceFromLocation, double latitude, double longitude, String distanceMetric) {
		// The provider string only labels this temporary target; distanceTo uses its latitude and
		// longitude.
		Location distanceToLocation = new Location("network");
		distanceToLocation.setLatitude(latitude);					        
		distanceToLocation.setLongitude(longitude);
		
		// Calculate distance
		float distanceMetres = distanceFromLocation.distanceTo(distanceToLocation);
		return calculateMetricValue(distanceMetres, distanceMetric);
	}
	
	private static BigDecimal calculateMetricValue(float distanceMetres, String distanceMetric) {
		BigDecimal distance = new BigDecimal(distanceMetres);
		
		BigDecimal metricDivider;
		
		// Only "k", in any case, gives kilometres; any other value, including null, gives miles.
		// For example, 2500 metres gives 2.5 with "k", and 2500 / 1609.344 = 1.553… rounds half-up
		// to 1.6 miles.
		if ("k".equalsIgnoreCase(distanceMetric)) {
			metricDivider = new BigDecimal("1000");
		} else {
			// Miles
			metricDivider = new BigDecimal("1609.344");
		} 
		
		distance = distance.divide(metricDivider, 1, BigDecimal.ROUND_HALF_UP);
		return distance;
	}

}
