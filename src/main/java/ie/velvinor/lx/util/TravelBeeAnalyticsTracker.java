/*
 * Sends page views to ActivityController with a tracking code read from the properties. The code
 * is loaded lazily into a static field and reused.
 */
package ie.velvinor.lx.util;

import android.app.Activity;
import android.util.Log;

import ie.velvinor.lx.activities.ActivityController;

import java.io.IOException;

public class TravelBeeAnalyticsTracker {
	private static String trackingCode;
	
	public static void trackPageView(Activity activity, ActivityController activityController,  String pageView) {
		// If the read fails or the property is absent, the code stays null, so the lookup repeats
		// on each call and nothing is tracked.
		if (trackingCode == null) {
			try {
				trackingCode = LXPropertiesUtil.getProperty("tbpilot.trackingcode", null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (trackingCode != null) {
			Log.i("TravelBeeAnalyticsTracker", "Tracking pageView " + pageView + " with TrackerCode " + trackingCode);
			activityController.trackPageView(pageView, activity, trackingCode);
		}		
	}

}
