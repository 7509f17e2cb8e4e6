package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the old Facebook Android SDK's Facebook class: not the real SDK, no dialog and no
 * network. authorize() succeeds at once with a made-up access token, and request() answers the
 * graph paths the app asks for with fixed JSON for a stand-in user.
 */
public class Facebook {

	/**
	 * Graph answers. "me" holds the fields FacebookJsonUtil reads.
	 */
	static final String ME = "{\"id\":\"100000000000001\",\"name\":\"Sam Standin\",\"first_name\":\"Sam\","
			+ "\"last_name\":\"Standin\",\"gender\":\"male\",\"email\":\"sam.standin@example.com\"}";

	static final String ME_FRIENDS = "{\"data\":[{\"id\":\"100000000000002\",\"name\":\"Alex Friend\"},"
			+ "{\"id\":\"100000000000003\",\"name\":\"Jo Friend\"}]}";

	static final String NO_SESSION = "{\"error\":{\"type\":\"OAuthException\","
			+ "\"message\":\"An active access token must be used.\"}}";

	static final String UNKNOWN_PATH = "{\"error\":{\"type\":\"GraphMethodException\","
			+ "\"message\":\"Unsupported request.\"}}";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;

	private String accessToken;

	private int postCount;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in at once: the session becomes valid and the listener gets a Bundle with
	 * "access_token" and "expires_in".
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "standin-token-" + appId;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** Nothing to finish: authorize() completes without an activity result. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * GET on a graph path: "me" and "me/friends" give the stand-in user and friends; anything else,
	 * or no session, gives an "error" object.
	 */
	public String request(String graphPath) throws IOException {
		return answer(graphPath, "GET");
	}

	/**
	 * A POST (e.g. to "me/feed") answers {"id":...}. Used by AsyncFacebookRunner.
	 */
	String answer(String graphPath, String httpMethod) {
		if (accessToken == null) {
			return NO_SESSION;
		}
		if ("POST".equalsIgnoreCase(httpMethod)) {
			postCount++;
			return "{\"id\":\"100000000000001_" + postCount + "\"}";
		}
		if ("me".equals(graphPath)) {
			return ME;
		}
		if ("me/friends".equals(graphPath)) {
			return ME_FRIENDS;
		}
		return UNKNOWN_PATH;
	}

	/** Ends the session. Used by AsyncFacebookRunner.logout. */
	void clearSession() {
		accessToken = null;
	}
}
