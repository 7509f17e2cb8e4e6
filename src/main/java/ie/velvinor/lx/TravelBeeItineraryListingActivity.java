/*
 * Hosts the itinerary tabs. createActivity requests the custom title feature before setting the
 * tab layout, shows the intent's "title" extra in the title bar, then lets the listing controller
 * build the tabs on this activity's tab host. The lifecycle hooks do nothing. The options menu
 * adds a logout item that tracks the page view and then logs out.
 */
package ie.velvinor.lx;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import ie.velvinor.lx.activities.LXTabActivity;
import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeItineraryListingController;
import ie.velvinor.lx.util.TravelBeeAnalyticsTracker;
import ie.velvinor.lx.util.TravelBeeLogoutUtil;

public class TravelBeeItineraryListingActivity extends LXTabActivity {

    private TravelBeeItineraryListingController travelBeeItineraryListingController;
    private boolean customTitleSupported;
    private String title;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        this.customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.itinerary_tab_layout);

        this.title = getIntent().getStringExtra("title");
        setUpCustomTitleBar(title);
        // Any exception from building the controller or setting up tabs is only printed, so the
        // activity stays open, possibly with none or only some of its tabs in place.
        try {
            travelBeeItineraryListingController = new TravelBeeItineraryListingController(this);
            travelBeeItineraryListingController.setupTabs(this, this.getTabHost());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void resumeActivity() {
        //do nothing
    }

    @Override
    public void pauseActivity() {
        //do nothing
    }

    @Override
    public void destroyActivity() {
        //do nothing
    }

    @Override
    public void addGxObservable() {
       //do nothing
    }

    @Override
    public void removeGxObservable() {
       //do nothing
    }

    public void resetContents() throws Exception {
       //not required here
    }

    @Override
    public void setPageViewValue() {
        pageViewValue = "/Travelbee/ItineraryListing";
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        super.activityController.createOptionsMenu(this, menu);

        final String activityName = this.getClass().getSimpleName();
        super.activityController.addMenuItem(activityName, R.string.logoutLabel, R.string.logoutLabel, android.R.drawable.ic_menu_close_clear_cancel );
        return true;
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        // The shared controller handles common items first; a logout selection then overrides the
        // result with true.
        boolean returnValue = super.activityController.optionItemSelected(this, item);

        switch (item.getItemId()) {
            case R.string.logoutLabel:
                trackPageView("/Travelbee/Logout");
                TravelBeeLogoutUtil.logout(this);
                returnValue = true;
                break;
        }
        return returnValue;
    }

    private void setUpCustomTitleBar(String title) {
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
            TextView titleCentre = ((TextView) findViewById(R.id.titleCenter));
            // A null or empty title falls back to "Travelbee" for display only; the title field
            // keeps the raw extra.
            String formattedTitle = (title != null && title.length() != 0) ? title: "Travelbee";
            titleCentre.setText(formattedTitle);
        }
    }

    /**
     * Returns the raw intent extra, which can be null or empty, unlike the text shown in the title
     * bar.
     */
    public String getFormatTitle() {
        return this.title;
    }

    public void trackPageView(String pageName) {
        TravelBeeAnalyticsTracker.trackPageView(this, super.activityController, pageName);
    }

}
