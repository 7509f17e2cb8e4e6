package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's DialogError: not the real SDK. The stand-in
 * sign-in never fails, so nothing makes one.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
