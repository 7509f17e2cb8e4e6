package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's FacebookError: not the real SDK. An error answered
 * by the graph, with its type.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorType;

	public FacebookError(String message) {
		this(message, null);
	}

	public FacebookError(String message, String errorType) {
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
