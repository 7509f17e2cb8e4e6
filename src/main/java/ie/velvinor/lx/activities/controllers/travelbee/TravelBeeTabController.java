/*
 * Renders the itineraries of one tab as labelled sections of rows, each row opening the map screen
 * for its itinerary. The model and its feed are fetched once in the constructor and reused for
 * each render, which clears the listing first so repeat calls do not stack sections.
 */
package ie.velvinor.lx.activities.controllers.travelbee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ie.velvinor.lx.R;
import ie.velvinor.lx.TravelBeeMapActivity;
import ie.velvinor.lx.TravelBeeTabActivity;
import ie.velvinor.lx.feeds.travelbee.ItineraryItem;
import ie.velvinor.lx.feeds.travelbee.TravelBeeItineraryListFeed;
import ie.velvinor.lx.model.travelbee.TravelBeeModel;
import ie.velvinor.lx.util.DateUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TravelBeeTabController {

	private TravelBeeModel travelBeeModel;
	private TravelBeeItineraryListFeed travelBeeItineraryListFeed;

	public TravelBeeTabController(final Activity activity) throws Exception {
		super();
		this.travelBeeModel = TravelBeeModel.getInstance(activity);
		this.travelBeeItineraryListFeed = this.travelBeeModel.getFeed();
	}

	public void renderItineraryListings(final Activity activity, final String tab) throws Exception {

		// The linked map keeps the feed's section order.
		LinkedHashMap<String, List<ItineraryItem>> itineraryItemsMap = this.travelBeeItineraryListFeed.getItineraryItemsByTab(tab);
		Set<String> keySet = itineraryItemsMap.keySet();

		ViewGroup listingGroupLayout = (ViewGroup) activity.findViewById(R.id.itineraryListingsLayout);
		listingGroupLayout.removeAllViews();

		ViewGroup singleListingViewGroup;
		ViewGroup singleListingRowViewGroup;
		boolean haveDrawnPoweredByLogo = false;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			singleListingViewGroup = (ViewGroup) inflater.inflate(R.layout.itinerary_listing_single, null);
			String label = iterator.next();
			TextView itineraryLabel = (TextView) singleListingViewGroup.findViewById(R.id.itineraryLabel);
			LinearLayout listingLayout = (LinearLayout) singleListingViewGroup.findViewById(R.id.itineraryListing);
			List<ItineraryItem> itineraryItems = itineraryItemsMap.get(label);
			// Sections with no items are skipped and do not count as the first drawn section for
			// the logo.
			if (itineraryItems == null || itineraryItems.isEmpty()) {
				continue;
			}
			for (int i = 0; i < itineraryItems.size(); i++) {
				itineraryLabel.setText(label);
				final ItineraryItem itineraryItem = itineraryItems.get(i);
				singleListingRowViewGroup = (ViewGroup) inflater.inflate(R.layout.itinerary_listing_row, null);
				singleListingRowViewGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, TravelBeeMapActivity.class);
						intent.putExtra("iid", itineraryItem.iid);
						// The cast requires the activity to be a TravelBeeTabActivity.
						intent.putExtra("title", ((TravelBeeTabActivity)activity).getFormatTitle());
						intent.putExtra("itineraryName", itineraryItem.name);
						// The friend list is only passed for the Friend tab.
						if(TravelBeeItineraryListingController.TabIcons.Friend.name().equals(tab)){
							intent.putExtra("fb_friends_list", travelBeeItineraryListFeed.faceBookFriendList);
						}
						activity.startActivity(intent);
					}
				});
				TextView singleListingRowLabel = (TextView) singleListingRowViewGroup.findViewById(R.id.listingLabel);
				String name = itineraryItem.name;
				// Names longer than 25 characters are cut to their first 25.
				if (name != null && name.length() > 25) {
					name = name.substring(0, 25);
				}
				singleListingRowLabel.setText(name);
				TextView itineraryDate = (TextView) singleListingRowViewGroup.findViewById(R.id.listingDate);
				String startDate = "";
				String endDate = "";
				if (itineraryItem.ds != null && itineraryItem.ds.length() > 0) {
					startDate = DateUtil.localizeTripPlannerDate(itineraryItem.ds, activity);
				}
				if (itineraryItem.de != null && itineraryItem.de.length() > 0) {
					endDate = DateUtil.localizeTripPlannerDate(itineraryItem.de, activity);
				}
				String dateString = "";
				// A missing end shows as "?", so a start "A" alone gives "A - ?"; with neither
				// date the text is empty.
				if (startDate.length() > 0 || endDate.length() > 0) {
					dateString = (startDate.length() > 0 ? startDate : "?") + " - " + (endDate.length() > 0 ? endDate : "?");
				} 
				itineraryDate.setText(dateString);
				
				if (i == itineraryItems.size() - 1) {
					View divider = singleListingRowViewGroup.findViewById(R.id.listingDivider);
					divider.setVisibility(View.GONE);
				}
				listingLayout.addView(singleListingRowViewGroup);
			}
			// Only the first section added keeps the powered-by logo; later ones hide it but keep
			// its space.
			if (haveDrawnPoweredByLogo) {
				ImageView logoView = (ImageView)  singleListingViewGroup.findViewById(R.id.listingsPoweredByTB);
				logoView.setVisibility(View.INVISIBLE);
			}
			listingGroupLayout.addView(singleListingViewGroup);
			haveDrawnPoweredByLogo = true;
		}
	}
}
