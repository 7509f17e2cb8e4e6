/*
 * Sends one page view to the analytics service on a background thread. A caller creates a task
 * with trackEventPageView and executes it with a page path, a Context and, optionally, a tracking
 * code. When no code is passed, the code is looked up as the property named by the current
 * ClientContext client id. The tracker obtained in doInBackground is kept in a field so that
 * onPostExecute, which runs on the UI thread, can stop it after the hit is dispatched.
 */
package ie.velvinor.lx.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ie.velvinor.lx.util.ClientContext;
import ie.velvinor.lx.util.LXPropertiesUtil;

import java.io.IOException;

public class GoogleAnalyticsTask extends AsyncTask<Object, Void, Void> {

    private GoogleAnalyticsTracker tracker;

    private GoogleAnalyticsTask() {
    }

    @SuppressWarnings("unused")
    public static GoogleAnalyticsTask trackEventPageView() {
        return new GoogleAnalyticsTask();
    }

    @Override
    protected Void doInBackground(Object... objects) {
        String trackingCode = null;
        if (objects.length == 3) {
            Log.i("GoogleAnalyticsTask", "Reading trackingCode from objects array.");
            trackingCode = (String) objects[2];
            Log.i("GoogleAnalyticsTask", "Using trackingCode " + trackingCode + " from objects array.");
        }

        if (trackingCode == null) {
            String clientId = ClientContext.getInstance().getClientId();
            Log.i("GoogleAnalyticsTask", "Processing analytics task for client id " + clientId);
            try {
                trackingCode = LXPropertiesUtil.getProperty(clientId, (Context) objects[1]);
                Log.i("GoogleAnalyticsTask", "Found tracking code " + trackingCode + " for client id " + clientId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A null code, whether from a missing property or from the IOException caught above, skips
        // tracking and leaves tracker null.
        if (trackingCode != null) {
            try {
                tracker = GoogleAnalyticsTracker.getInstance();
                tracker.start(trackingCode, (Context) objects[1]);
                Log.i("Google Analytics Tracker", "Tracking pageView " + objects[0] + " for " + trackingCode);
                tracker.trackPageView((String) objects[0]);
                tracker.dispatch();
                Log.i("Google Analytics Tracker", "Tracking pageView " + objects[0] + " for " + trackingCode + " DISPATCHED");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Google Analytics Tracker", "Failed to dispatch track pageView " + objects[0] + " for " + trackingCode);
            }
        } else {
            Log.e("Google Analytics Tracker", "Tracking code is null. Skipping track request.");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);

        // The tracker is null when tracking was skipped, and then there is nothing to stop.
        if (tracker != null) {
            tracker.stop();
        }
    }
}
