/*
 * Receives GCM broadcasts and hands them to the intent service named by its full class name.
 */
package ie.velvinor.lx.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class LXGCMBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "ie.velvinor.lx.gcm.LXGCMIntentService";
    }
}
