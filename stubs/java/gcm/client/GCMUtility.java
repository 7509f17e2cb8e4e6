package gcm.client;

import android.content.Context;

/**
 * Stand-in for the push client's GCMUtility: not the real library. It does not register with any
 * push service; it only records the sender id and the register/unregister URLs (getters for
 * tests) and never throws.
 */
public class GCMUtility {

	private final String senderId;

	private final String registrationUrl;

	private final String unregistrationUrl;

	public GCMUtility(Context context, String senderId, String registrationUrl, String unregistrationUrl) {
		this.senderId = senderId;
		this.registrationUrl = registrationUrl;
		this.unregistrationUrl = unregistrationUrl;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public String getUnregistrationUrl() {
		return unregistrationUrl;
	}
}
