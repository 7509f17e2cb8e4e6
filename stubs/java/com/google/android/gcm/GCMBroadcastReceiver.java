package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBroadcastReceiver: not the real library. A received
 * push intent starts the service the subclass names, with the same action and extras.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		// The class name is abstract here. The library's default, when not overridden, is the app
		// package plus ".GCMIntentService".
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	/** Full class name of the IntentService that handles the message. */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
