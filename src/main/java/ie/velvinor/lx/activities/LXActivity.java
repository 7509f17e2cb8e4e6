/*
 * Base for plain activities that turns Android lifecycle callbacks into the ILXActivity hooks
 * subclasses implement, using a shared ActivityController. On create it picks the feed link key,
 * either the feed's initial key when no title is current or the current title, then calls
 * createActivity and registers the observable. On resume it retries an unset key, offers any
 * pending feed message, tracks the page view and calls resumeActivity.
 */
package ie.velvinor.lx.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.util.MenuBuilder;

public abstract class LXActivity extends Activity implements ILXActivity {

	/**
	 * Static, so one flag covers every instance; ActivityController sets it when the feed message
	 * dialog is confirmed.
	 */
	public static boolean feedMessageShown = false;

	protected final ActivityController activityController = ActivityController.createActivityController();

	protected String pageViewValue = null;

	protected String feedLinkKey;

	protected String activityName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityName = getClass().getSimpleName();

		// Runs before createActivity, so pageViewValue is set early; onResume tracks a page view
		// only when it is non-null.
		setPageViewValue();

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
		// Unregisters before destroyActivity so the controller no longer resets or rebuilds this
		// instance.
		removeGxObservable();
		destroyActivity();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true regardless of what the subclass's createOptionsMenu does, so the menu is
		// always shown.
		createOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is reported as handled.
		optionsItemSelected(item);
		return true;
	}


	@Override
	public void setFeedLinkKey(String feedLinkKey) {
		this.feedLinkKey = feedLinkKey;
	}


	@Override
	public void recreateOptionsMenu(MenuBuilder menuBuilder) {
		if (menuBuilder != null) {
			menuBuilder.clear();
		}
		createOptionsMenu(menuBuilder.menu);
	}

}
