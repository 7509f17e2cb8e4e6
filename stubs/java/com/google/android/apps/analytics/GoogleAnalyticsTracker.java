package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Analytics v1 GoogleAnalyticsTracker: not the real SDK, nothing is sent.
 * One shared instance records the account it was started with and each page view tracked; tests
 * read them with getAccountId() and getTrackedPageViews().
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> trackedPageViews = Collections.synchronizedList(new ArrayList<String>());

	private volatile String accountId;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String pageUrl) {
		trackedPageViews.add(pageUrl);
	}

	/**
	 * This is empty here, unlike the SDK, which sends the queued page views.
	 */
	public void dispatch() {
	}

	public void stop() {
	}

	/** The account id given to the last start(). */
	public String getAccountId() {
		return accountId;
	}

	/** Every page view tracked, in order (a live list: tests may clear it). */
	public List<String> getTrackedPageViews() {
		return trackedPageViews;
	}
}
