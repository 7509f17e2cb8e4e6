package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: not the real SDK. It answers
 * through its Facebook stand-in and calls the listener at once on the calling thread.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Clears the session and completes with "true". */
	public void logout(Context context, RequestListener listener) {
		facebook.clearSession();
		listener.onComplete("true", null);
	}

	/** The raw JSON answer goes to onComplete, error objects included, as the listener parses it. */
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		// The parameters bundle is ignored here, unlike the SDK, which sends it with the request.
		listener.onComplete(facebook.answer(graphPath, httpMethod), state);
	}
}
