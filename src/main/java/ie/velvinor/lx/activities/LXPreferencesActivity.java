/*
 * Base for preference screens that resolves which feed the screen shows and drives subclass hooks
 * from the Android lifecycle. On create it records the simple class name, lets the subclass set a
 * page-view value, picks feedLinkKey, then calls createActivity and registers an observer. On
 * resume it retries an unresolved key, handles any pending feed message, tracks the page view and
 * calls resumeActivity. On destroy the observer is removed before destroyActivity runs. The menu
 * callbacks call createOptionsMenu and optionsItemSelected, which this class leaves to subclasses.
 */
package ie.velvinor.lx.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.util.MenuBuilder;

/**
 * Extends PreferenceActivity to care of user feeds.
 */
public abstract class LXPreferencesActivity extends PreferenceActivity implements ILXActivity {

    protected final ActivityController activityController = ActivityController.createActivityController();

    protected String activityName;
    protected String pageViewValue = null;
    protected String feedLinkKey;

    public static boolean feedMessageShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activityName = this.getClass().getSimpleName();

        // Must run before onResume, which tracks pageViewValue only when it is non-null.
        setPageViewValue();

        // With no current title, the key comes from the feed manager's initial feed. If that
        // throws, the trace is printed and feedLinkKey stays null until onResume retries.
        if (ActivityController.getCurrentActivityTitle() == null) {
            try {
                feedLinkKey = LXFeedManager.getInstance(getApplicationContext()).getInitialFeedLinkKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            feedLinkKey = activityController.getCurrentActivityTitle();
            if (feedLinkKey == null) {
                feedLinkKey = activityController.getCurrentStoredActivityTitle(this);
            }
        }

        // Called only after feedLinkKey is resolved, so subclasses can build their screen from it.
        createActivity(savedInstanceState);

        addGxObservable();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers a key that onCreate could not resolve, trying the current title first and then
        // the stored title.
        if (feedLinkKey == null) {
            feedLinkKey = activityController.getCurrentActivityTitle();
            if (feedLinkKey == null) {
                feedLinkKey = activityController.getCurrentStoredActivityTitle(this);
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

        removeGxObservable();
        destroyActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createOptionsMenu(menu);
        // Always true, so the menu is displayed whatever createOptionsMenu returns.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        optionsItemSelected(item);
        // Reports every selection as handled, so the framework does no further processing of the
        // item.
        return true;
    }

    @Override
    public void setFeedLinkKey(String newFeedLinkKey) {
        feedLinkKey = newFeedLinkKey;
    }

    @Override
    public void recreateOptionsMenu(MenuBuilder menuBuilder) {
        // A null builder is ignored; otherwise the old items are cleared first so the rebuild does
        // not add them a second time.
        if (menuBuilder != null) {
            menuBuilder.clear();
            createOptionsMenu(menuBuilder.menu);
        }
    }

    /*
     * Abstract methods
     */
    public abstract void createActivity(final Bundle savedInstanceState);

    public abstract void resumeActivity();

    public abstract void pauseActivity();
}
