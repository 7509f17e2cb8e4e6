/*
 * Shows the itinerary listings for one tab, named by the "tab" intent extra, through
 * TravelBeeTabController. The controller is built once in createActivity and renders the listings
 * again on every resume; exceptions in either step are printed and otherwise ignored. Logout in
 * the options menu and page-view tracking work as in the map activity.
 */
package ie.velvinor.lx;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeTabController;
import ie.velvinor.lx.util.TravelBeeAnalyticsTracker;
import ie.velvinor.lx.util.TravelBeeLogoutUtil;

public class TravelBeeTabActivity extends LXActivity {

	private TravelBeeTabController travelBeeTabController;
	private String title;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		
		setContentView(R.layout.itinerary_listings_layout);
		
		// Kept for getFormatTitle; null when the intent carries no title extra.
		title = getIntent().getStringExtra("title");
		
		try {
			this.travelBeeTabController = new TravelBeeTabController(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroyActivity() {
		
	}

	@Override
	public void resumeActivity() {
		try {
			// Rendering on resume rather than on create refreshes the listings each time the
			// activity returns to the front.
			this.travelBeeTabController.renderItineraryListings(this, getIntent().getStringExtra("tab"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pauseActivity() {
		
	}
	
	@Override
	public void addGxObservable() {

	}

	@Override
	public void removeGxObservable() {

	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/Travelbee/ItineraryListing";
	}
	
	@Override
	public boolean createOptionsMenu(Menu menu) {
		
		this.activityController.createOptionsMenu(this, menu);
		
		String key = this.getClass().getSimpleName();
		// logout
		this.activityController.addMenuItem(key, R.string.logoutLabel, R.string.logoutLabel, android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}
	
	@Override
	public boolean optionsItemSelected(MenuItem item) {
		boolean menuHandled = this.activityController.optionItemSelected(this, item);
		switch (item.getItemId()) {

		// Matches the logout entry added in createOptionsMenu, whose id is R.string.logoutLabel.
		case R.string.logoutLabel:
			trackPageView("/Travelbee/Logout");
			TravelBeeLogoutUtil.logout(this);
			menuHandled = true;
			break;
		default:
			// Do nothing, if not one of the above.
			break;
		}
		
		return menuHandled;
	}
	
	public String getFormatTitle() {
		return title;
	}

	public void trackPageView(String pageView){
		TravelBeeAnalyticsTracker.trackPageView(this, activityController, pageView);
	}
}
