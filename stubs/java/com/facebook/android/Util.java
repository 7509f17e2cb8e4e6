package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the old Facebook Android SDK's Util: not the real SDK; only parseJson.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Parses a graph answer.
	 *
	 * @throws FacebookError when the answer holds an "error" object (its message and type)
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Unlike the SDK's parseJson, a bare "true" or "false" answer gets no special case here.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"), error.optString("type"));
		}
		return json;
	}
}
