/*
 * Turns each incoming GCM message into a notification. onMessage copies the intent extras into an
 * LXC2DMPayload, then the private generateNotification asks the payload whether to show it and, if
 * so, posts a notification whose tap reopens LandingActivity with the payload's tab.
 */
package ie.velvinor.lx.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import gcm.client.GCMIntentService;

import ie.velvinor.lx.LandingActivity;
import ie.velvinor.lx.R;

public class LXGCMIntentService extends GCMIntentService {


    protected void onMessage(Context context, Intent intent) {
        // notifies user
        Log.i("GCMIntentService", "Received message");

        LXC2DMPayload payload = new LXC2DMPayload();

        payload.title = intent.getStringExtra(LXC2DMPayload.TITLE);
        payload.message = intent.getStringExtra(LXC2DMPayload.MESSAGE);
        payload.latitude = intent.getStringExtra(LXC2DMPayload.LATITUDE);
        payload.longitude = intent.getStringExtra(LXC2DMPayload.LONGITUDE);
        // The radius is read only when a latitude is present, so such messages must also carry a
        // parsable radius; otherwise radius stays 0 and the location check is skipped.
        if (payload.latitude != null) {
            payload.radius = Double.parseDouble(intent.getStringExtra(LXC2DMPayload.RADIUS));
        }
        payload.tab = intent.getStringExtra(LXC2DMPayload.TAB);

        generateNotification(context, payload);
    }

    /**
     * Does nothing; onMessage calls the private payload overload instead.
     */
    protected void generateNotification(Context context, String message) {
        //obsolete method.
    }

    private static void generateNotification(Context context, LXC2DMPayload payload) {
        if (payload.shouldShowNotification()) {
            int icon = R.drawable.ic_stat_notify;
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(icon, payload.message, when);

            Intent notificationIntent = new Intent(context, LandingActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // LandingActivity receives the target tab under the "notification.payload" extra.
            notificationIntent.putExtra("notification.payload", payload.tab);
            // Request code 0 reuses any existing PendingIntent; FLAG_UPDATE_CURRENT gives it this
            // message's tab.
            PendingIntent intent =
                    PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, payload.title,
                    payload.message, intent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 0 makes each new message replace the previous notification, and
            // FLAG_AUTO_CANCEL removes it once tapped.
            notificationManager.notify(0, notification);
        }
    }


}
