/*
 * Builds the itinerary list tab bar from the tab names in the feed, sorted by TabIcons.order. Each
 * tab becomes a RadioButtonCenter in a RadioGroup and a TabHost tab that starts
 * TravelBeeTabActivity. The tabIcons array is filled in the same sorted order, so its index i
 * matches TabHost tab i. The checked-change listener uses that alignment to swap the on and off
 * icons, record a page view and switch the tab.
 */
package ie.velvinor.lx.activities.controllers.travelbee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import ie.velvinor.lx.R;
import ie.velvinor.lx.TravelBeeItineraryListingActivity;
import ie.velvinor.lx.TravelBeeTabActivity;
import ie.velvinor.lx.feeds.travelbee.TravelBeeItineraryListFeed;
import ie.velvinor.lx.model.travelbee.TravelBeeModel;
import ie.velvinor.lx.widgets.RadioButtonCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TravelBeeItineraryListingController {
	
	private TravelBeeModel travelBeeModel;
	private TravelBeeItineraryListFeed travelBeeItineraryListFeed;
	private ProgressDialog progressDialog;
	final private int FAILURE = 0;
	final private int SUCCESS = 1;
	
	
	/**
	 * Tab order is given by the order field.
	 */
	public enum TabIcons { 
		/**
		 * Each constant holds its tab name, its on and off drawables, and its sort position from 1
		 * to 5; the name matches the constant name, so valueOf can find the constant from a tab
		 * string.
		 */
		Personal("Personal", R.drawable.personal_icon_on, R.drawable.personal_icon_off, 1), 
		Friend("Friend", R.drawable.friends_icon_on, R.drawable.friends_icon_off, 2),
		Community("Community", R.drawable.community_icon_on, R.drawable.community_icon_off, 3),
		Premium("Premium", R.drawable.premium_icon_on, R.drawable.premium_icon_off, 4),
		Brand("Brand", R.drawable.concierge_icon_on, R.drawable.concierge_icon_off, 5);
		
		public int tabId;
		public int onDrawableId;
		public int offDrawableId;
		public String tab;
		public int order;
		
		TabIcons(String tab, int onDrawableId, int offDrawableId, int order) {
			this.tab = tab;
			this.onDrawableId = onDrawableId;
			this.offDrawableId = offDrawableId;
			// tabId is the hash of the tab name, and setupTabs gives each radio button the same
			// id, which lets the listener find the button with findViewById(tabId).
			this.tabId = tab.hashCode();
			this.order = order;
		}
	};


	public TravelBeeItineraryListingController(Activity activity) throws Exception {
		this.travelBeeModel = TravelBeeModel.getInstance(activity.getApplicationContext());
		// The feed is read once at construction, so setupTabs uses this snapshot.
		travelBeeItineraryListFeed = travelBeeModel.getFeed();
	}


	public void setupTabs(final TravelBeeItineraryListingActivity activity, final TabHost tabHost) {
		
		// A copy is made so that sorting does not reorder the feed's own collection.
		List<String> tabs = new ArrayList<String>(travelBeeItineraryListFeed.getTabs());
		
		RadioGroup radioGroup = (RadioGroup) activity.findViewById(R.id.tabStates);
		int idx = 0;
		
		final TabIcons[] tabIcons = new TabIcons[tabs.size()];
		
		Collections.sort(tabs, new Comparator<String>() {
		    @Override
		    public int compare(String tab1, String tab2) {
		    	
		        // valueOf is case-sensitive and throws IllegalArgumentException for a name with no
		        // matching constant, for example "personal".
		        final TabIcons tabIcon1 = TabIcons.valueOf(tab1);
		        final TabIcons tabIcon2 = TabIcons.valueOf(tab2);
		        
		        int res = 0;
		        // Sorts by order: {"Brand","Personal","Friend"} becomes Personal (1), Friend (2),
		        // Brand (5).
		        if (tabIcon1.order < tabIcon2.order) {
		        	res = -1;
		        } else if (tabIcon1.order > tabIcon2.order) {
		        	res = 1;
		        }
		        
		        return res;
		    }
		});
		
		for (String tab : tabs) {

		    final TabIcons tabIcon = TabIcons.valueOf(tab);
			
			// Only the first tab after sorting starts with its on icon; the others start with
			// their off icons.
			RadioButtonCenter radioButton = new RadioButtonCenter(
					activity.getApplicationContext(), 
					activity.getResources().getDrawable((idx == 0) ? tabIcon.onDrawableId : tabIcon.offDrawableId), travelBeeItineraryListFeed.getTabLabel(tab));
			
			radioButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_radio));
			radioButton.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			
			radioButton.setId(tab.hashCode());
			radioGroup.addView(radioButton);
			if (idx == 0) {
				// The listener is attached only after the loop, so this first selection records no
				// page view.
				radioGroup.check(tab.hashCode());
			}
			
			tabIcons[idx] = tabIcon;
			
			Intent intent = new Intent().setClass(activity, TravelBeeTabActivity.class);
			intent.putExtra("tab", tab);
			intent.putExtra("title", activity.getFormatTitle());
			// The tab tag and indicator use the raw name; the visible text comes from getTabLabel
			// on the radio button.
			TabHost.TabSpec spec = tabHost.newTabSpec(tab).setIndicator(tab).setContent(intent);
			tabHost.addTab(spec);
			idx++;
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Every tab is visited, so exactly the checked tab shows its on icon and all
				// others show off.
				for (int i =0; i < tabIcons.length; i++) {
					final TabIcons tabIcon = tabIcons[i];
					RadioButtonCenter radioButton = (RadioButtonCenter)group.findViewById(tabIcon.tabId);
					
					if (checkedId == tabIcon.tabId) {
						radioButton.setRadioButtonDrawable(tabIcon.onDrawableId);
						String analyticsQualifier = tabIcon.name();
						// A Brand selection is recorded as "/Travelbee/ItineraryList/Concierge";
						// the other tabs use their constant name.
						if(TabIcons.Brand.name().equals(tabIcon.name())){
							// The Brand tab is tracked as "Concierge"
							analyticsQualifier = "Concierge";
						}
						activity.trackPageView(String.format("/Travelbee/ItineraryList/%s", analyticsQualifier));
						// Index i is the TabHost position because tabIcons was filled in the order
						// in which the tabs were added.
						tabHost.setCurrentTab(i);
					} else {
						radioButton.setRadioButtonDrawable(tabIcon.offDrawableId);
					}
					
					group.invalidate();
				}
			}
		});
	}
}
