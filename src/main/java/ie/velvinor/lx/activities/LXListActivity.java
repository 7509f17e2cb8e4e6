/*
 * Base for list screens, following the same lifecycle wiring as the plain-activity base but on
 * ListActivity. On create it chooses the feed link key, from the feed's initial key when no title
 * is current or from the current title, then calls createActivity and registers the observable. On
 * resume it fills an unset key, offers the feed message, tracks the page view and calls
 * resumeActivity; the key here is private and read through getFeedLinkKey.
 */
package ie.velvinor.lx.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.util.MenuBuilder;

public abstract class LXListActivity extends ListActivity implements ILXActivity {

	/**
	 * Set alongside LXActivity's flag when the message is confirmed, though handleFeedMessage
	 * reads only LXActivity's flag.
	 */
	public static boolean feedMessageShown = false;

	protected final ActivityController activityController = ActivityController.createActivityController();

	protected String pageViewValue = null;

	private String feedLinkKey;

	protected String activityName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before activityName is assigned, so activityName is still null inside
		// setPageViewValue.
		setPageViewValue();

		activityName = getClass().getSimpleName();

		if (ActivityController.getCurrentActivityTitle() == null) {
			try {
				// A failure leaves feedLinkKey null, and onResume then falls back to the current
				// or stored title.
				feedLinkKey = LXFeedManager.getInstance(getApplicationContext()).getInitialFeedLinkKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			feedLinkKey = ActivityController.getCurrentActivityTitle();
			if (feedLinkKey == null) {
				feedLinkKey = ActivityController.getCurrentStoredActivityTitle(this);
			}
		}

		createActivity(savedInstanceState);
		addGxObservable();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Fall back to the current or stored activity title when no feed link key is set
		if (feedLinkKey == null) {
			feedLinkKey = ActivityController.getCurrentActivityTitle();
			if (feedLinkKey == null) {
				feedLinkKey = ActivityController.getCurrentStoredActivityTitle(this);
			}
		}

		try {
			activityController.handleFeedMessage(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pageViewValue != null) {
			activityController.trackPageView(pageViewValue, getApplicationContext());
		}

		resumeActivity();
	}


	@Override
	protected void onPause() {
		super.onPause();
		pauseActivity();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters before destroyActivity so the controller stops resetting this instance.
		removeGxObservable();
		destroyActivity();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Always returns true, so the menu is shown whatever the subclass adds.
		createOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		optionsItemSelected(item);
		return true;
	}


	@Override
	public void setFeedLinkKey(String feedLinkKey) {
		this.feedLinkKey = feedLinkKey;
	}


	/**
	 * Subclasses need this getter because the field is private here.
	 */
	public String getFeedLinkKey() {
		return feedLinkKey;
	}


	@Override
	public void recreateOptionsMenu(MenuBuilder menuBuilder) {
		if (menuBuilder != null) {
			menuBuilder.clear();
		}
		createOptionsMenu(menuBuilder.menu);
	}

}
