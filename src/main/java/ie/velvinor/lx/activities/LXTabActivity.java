/*
 * Base for tab hosts that picks the feed key for the screen, runs subclass hooks in lifecycle
 * order, tracks page views and builds menus through a shared controller. onCreate records the
 * class name, sets the page-view value, and takes feedLinkKey from the initial feed or from the
 * current or stored title. It then calls createActivity and registers an observer. onResume
 * retries a missing key, handles any pending feed message, tracks the page view when one is set
 * and calls resumeActivity. onDestroy removes the observer before destroyActivity, and menu
 * building is handed to the controller.
 */
package ie.velvinor.lx.activities;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.util.MenuBuilder;

public abstract class LXTabActivity extends TabActivity implements ILXActivity {

    protected final ActivityController activityController = ActivityController.createActivityController();

    protected String activityName;
    protected String pageViewValue = null;
    protected String feedLinkKey;

    public static boolean feedMessageShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activityName = this.getClass().getSimpleName();

        // Has to set pageViewValue before onResume, because tracking is skipped while it is null.
        setPageViewValue();

        // Without a current title the initial feed's key is used. An exception there is printed
        // and leaves the key null for onResume to retry.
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

        // Runs after the key lookup so the subclass can use feedLinkKey while creating its tabs.
        createActivity(savedInstanceState);

        addGxObservable();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fallback for a key still null after onCreate: the current title, then the stored title.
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
        // Returning true is what makes the menu appear, regardless of what the controller
        // reported.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        optionsItemSelected(item);
        // Every selection is reported as consumed, whatever optionsItemSelected decided.
        return true;
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        // The controller builds the items for this activity; its result is returned here, but
        // onCreateOptionsMenu still returns true.
        return activityController.createOptionsMenu(this, menu);
    }

    @Override
    public void setFeedLinkKey(String newFeedLinkKey) {
        feedLinkKey = newFeedLinkKey;
    }

    @Override
    public void recreateOptionsMenu(MenuBuilder menuBuilder) {
        if (menuBuilder != null) {
            // Clearing before rebuilding keeps the menu from holding two copies of each item; a
            // null builder is skipped.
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
