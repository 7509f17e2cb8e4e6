/*
 * Shows one itinerary's places as map pins and as lists, with panels that switch categories and
 * conditions on or off. loadItineraryDetail fetches the itinerary in a background task, then
 * builds the selection panels and the category list and calls drawPlaces, which reads the
 * switched-off choices back from shared preferences. The loaded feed, the current itinerary id and
 * the marker-to-place map are shared by every later call, so the list, redraw and button methods
 * need a successful load first. Pins are fetched during the load so drawing can take them from the
 * drawable cache.
 */
package ie.velvinor.lx.activities.controllers.travelbee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.velvinor.lx.R;
import ie.velvinor.lx.TravelBeeItineraryDetailActivity;
import ie.velvinor.lx.TravelBeeMapActivity;
import ie.velvinor.lx.feeds.travelbee.ItineraryDetailFeed;
import ie.velvinor.lx.model.travelbee.ItineraryDetailModel;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.MapUtils;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class TravelBeeMapController {

	/**
	 * Result codes carried in Message.what from the background load to onPostExecute.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;
	private static final int FAILURE_NO_ITINERARIES = 2;

	private DisplayMetrics displayMetrics;
	private boolean isHdpiDevice;
	private String activeItinerary;
	private ItineraryDetailFeed itineraryDetailFeed;
	private ItineraryDetailModel itineraryDetailModel;
	public static String CONTENT_PINS_URL = null;
	private ProgressDialog progressDialog;
	/** The pins now on the map and the places they stand for. */
	private Map<Marker, ItineraryDetailFeed.Place> placeMarkers = new HashMap<Marker, ItineraryDetailFeed.Place>();

	public TravelBeeMapController(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
		// A screen taller than 480 pixels counts as high density, for example 800 gives true;
		// exactly 480 leaves the flag false.
		if (displayMetrics.heightPixels > 480) {
			isHdpiDevice = true;
		}
	}



	/**
	 * Loads the itinerary named by the "iid" extra in the background, then fills the category,
	 * condition and place lists and draws its places. The detail is loaded once per itinerary;
	 * later calls (after the category or condition panel closes) only redraw the pins.
	 */
	public void loadItineraryDetail(final TravelBeeMapActivity activity, final GoogleMap mapView) {
		// The id is compared with activeItinerary, which is set only after a successful load, so a
		// failed load is retried on the next call.
		final String iid = activity.getIntent().getStringExtra(TravelBeeConstants.IID);
		if (iid != null && iid.equals(activeItinerary)) {
			drawPlaces(activity, mapView);
			return;
		}
		final String token = SharedPreferenceUtil.getInstance(activity).getString(TravelBeeConstants.TB_TOKEN, null);
		final String fbFriendsList = activity.getIntent().getStringExtra(TravelBeeConstants.FB_FRIENDS_LIST);
		// The dialog is kept in a field so that either the success branch or showErrorDialog can
		// dismiss it.
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);

		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				Message message = new Message();
				try {
					itineraryDetailModel = ItineraryDetailModel.createItineraryDetailModel(activity.getApplicationContext());
					ItineraryDetailFeed feed = itineraryDetailModel.loadItineraryDetail(iid, token, fbFriendsList, activity.getApplicationContext());
					message.obj = feed;
					// An itinerary with no places is reported apart from a failed load; the pin
					// loop below then has nothing to fetch.
					message.what = feed.places.isEmpty() ? FAILURE_NO_ITINERARIES : SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = FAILURE;
					return message;
				}
				// The pins are fetched here so that drawing them finds them in the drawable cache;
				// a pin that fails to load leaves the default marker.
				for (ItineraryDetailFeed.Place place : ((ItineraryDetailFeed) message.obj).places) {
					if (place.icon != null && place.icon.length() > 0) {
						try {
							loadRemoteDrawable(place.icon, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return message;
			}

			@Override
			protected void onPostExecute(Object result) {
				Message message = (Message) result;
				if (message.what == FAILURE) {
					showErrorDialog(activity, R.string.travelBeeErrorTitle, R.string.travelBeeItineraryError);
				} else if (message.what == FAILURE_NO_ITINERARIES) {
					showErrorDialog(activity, R.string.insufficientItineraryInfoTitle, R.string.insufficientItineraryInfoMessage);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The feed must be stored before the selection panels are built, because their
					// preference keys are made from itineraryDetailFeed.name.
					itineraryDetailFeed = (ItineraryDetailFeed) message.obj;
					activeItinerary = iid;
					setUpCategorySelectionView(itineraryDetailFeed.categories, activity);
					setUpFilterSelectionView(itineraryDetailFeed.filters, activity);
					listPlacesByCategory(activity);
					activity.setupBuzzMe(itineraryDetailFeed.places);
					drawPlaces(activity, mapView);
				}
			}
		}.execute();
	}

	/**
	 * Puts a pin on the map for each place with a location, leaving out the places whose category
	 * or one of whose conditions the user has switched off, and fits the camera to the pins.
	 */
	private void drawPlaces(final TravelBeeMapActivity activity, final GoogleMap mapView) {
		// The map and placeMarkers are cleared together so that each marker in the map has an
		// entry and the info window lookup never finds a stale pin.
		mapView.clear();
		placeMarkers.clear();
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(activity);
		for (ItineraryDetailFeed.Place place : itineraryDetailFeed.places) {
			// As in the place list, a latitude or longitude of "0" means the place has no location.
			if ("0".equals(place.latitude) || "0".equals(place.longitude)) {
				continue;
			}
			String category = getCategoryMatchingPlaceCategory(place.category, itineraryDetailFeed.categories.keySet());
			// A stored key such as "category__Trip_Food" means the user unticked that category for
			// this itinerary; the stored value is not read, only its presence.
			if (category != null && sharedPreferenceUtil.contains("category__" + itineraryDetailFeed.name + "_" + category)) {
				continue;
			}
			boolean filteredOut = false;
			// One switched-off condition is enough to hide the place, even if its other conditions
			// are on.
			if (place.filters != null) {
				for (String subFilter : place.filters) {
					String filter = getFilterMatchingPlaceFilter(subFilter, itineraryDetailFeed.filters.keySet());
					if (filter != null && sharedPreferenceUtil.contains("filter__" + itineraryDetailFeed.name + "_" + filter)) {
						filteredOut = true;
					}
				}
			}
			if (filteredOut) {
				continue;
			}
			// The latitude and longitude must parse as doubles; text other than a number throws
			// here.
			MarkerOptions markerOptions = new MarkerOptions()
					.position(new LatLng(Double.parseDouble(place.latitude), Double.parseDouble(place.longitude)))
					.title(place.title).snippet(place.address);
			if (place.icon != null && place.icon.length() > 0) {
				try {
					Drawable pin = loadRemoteDrawable(place.icon, activity);
					if (pin != null) {
						// The cached pin is cast to BitmapDrawable to get a bitmap; when the fetch
						// gives null or fails the marker keeps the default icon.
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) pin).getBitmap()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			placeMarkers.put(mapView.addMarker(markerOptions), place);
		}
		// The camera is only moved when at least one pin was placed.
		if (!placeMarkers.isEmpty()) {
			MapUtils.zoomToSpan(mapView, placeMarkers.keySet());
		}
		// The listener is set again on each redraw and closes over the latest activity, resolving
		// the tapped marker through placeMarkers.
		mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				ItineraryDetailFeed.Place place = placeMarkers.get(marker);
				if (place != null) {
					launchItineraryItemDetailActivity(activity, place.placeId, place.note, place.title);
				}
			}
		});
	}

	/**
	 * The pin of a place, or null when the place is not on the map.
	 */
	public Marker getPlaceMarker(ItineraryDetailFeed.Place place) {
		// Scans linearly and compares by identity, so the place must be the same object held in
		// the loaded feed, not an equal copy.
		for (Map.Entry<Marker, ItineraryDetailFeed.Place> entry : placeMarkers.entrySet()) {
			if (entry.getValue() == place) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * With listPlaces true the items are places and go into the places listing, and sortedBy is
	 * not read; with it false the items are group names whose rows open the places of that group
	 * in the same method.
	 */
	private void setUpListView(final List sortedByItems, final TravelBeeMapActivity activity, boolean listPlaces, String sortedBy) {

		ViewGroup listingGroupLayout = (ViewGroup) activity.findViewById(listPlaces ? R.id.placesListingLayout : R.id.placesSortedByLayout );
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup singleListingViewGroup;
		listingGroupLayout.removeAllViews();
		// handle case where list is for all places (so !== list 'sort by' single view)
		if (listPlaces) {
			for (int i = 0; i < sortedByItems.size(); i++) {
				final ItineraryDetailFeed.Place place = (ItineraryDetailFeed.Place) sortedByItems.get(i);
				singleListingViewGroup = (ViewGroup) inflater.inflate(R.layout.tb_places_listing_row, null);
				TextView placeNameTextView = (TextView) singleListingViewGroup.findViewById(R.id.placeName);
				placeNameTextView.setText(place.title);
				TextView distance = (TextView) singleListingViewGroup.findViewById(R.id.distanceTo);
				distance.setText(place.distance);
				// The last row hides its divider so the list ends without a trailing line.
				if (i == sortedByItems.size()-1) {
					View divider = singleListingViewGroup.findViewById(R.id.listingDivider);
					divider.setVisibility(View.GONE);
				}
				singleListingViewGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						//If latitude & longitude are
						//'0' then no location is present so display details
						if (!"0".equals(place.latitude) && !"0".equals(place.longitude)) {
							activity.flipToMap();
							activity.animateToPlace(place);
						} else {
							launchItineraryItemDetailActivity(activity, place.placeId, place.note, place.title);
						}
					}
				});
				listingGroupLayout.addView(singleListingViewGroup);
			}
			// sorting by specific criterion
		} else {
			for (int i = 0; i < sortedByItems.size(); i++) {
				final String sortedByItem = (String) sortedByItems.get(i);
				singleListingViewGroup = (ViewGroup) inflater.inflate(R.layout.tb_places_listing_row, null);
				TextView placeNameTextView = (TextView) singleListingViewGroup.findViewById(R.id.placeName);
				placeNameTextView.setText(sortedByItem);
				if (i == sortedByItems.size()-1) {
					View divider = singleListingViewGroup.findViewById(R.id.listingDivider);
					divider.setVisibility(View.GONE);
				}
				singleListingViewGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// show places ordered by specific category
						if (sortedBy.equals("sortby_category")) {
								activity.flipListingPlaceForward();
								setUpListView(itineraryDetailFeed.getPlacesMatchingCategory(sortedByItem), activity, true, null);
						// show places ordered by specific preference
						} else if (sortedBy.equals("sortby_pref")) {
							activity.flipListingPlaceForward();
							setUpListView(itineraryDetailFeed.getPlacesMatchingPreference(sortedByItem), activity, true, null);
						// show itinerary for specific day
						} else if (sortedBy.equals("sortby_date")) {
							activity.flipListingPlaceForward();
							setUpListView(itineraryDetailFeed.getPlacesMatchingDate(sortedByItem), activity, true, null);
						}

					}
				});
				listingGroupLayout.addView(singleListingViewGroup);
			}
		}

	}

	/**
	 * Builds one checkbox row per condition in alphabetical order; when there are none the
	 * preference toggle is disabled and nothing is built.
	 */
	public void setUpFilterSelectionView(Map<String, List<String>> filters, final Activity activity) {

		// only show filter selection button if filter options available
		if (filters != null && !filters.isEmpty()) {
			View filterButton = activity.findViewById(R.id.tbFilterSelectButton);
			filterButton.setVisibility(View.VISIBLE);
		} else {
			View toggleButton = activity.findViewById(R.id.prefToggle);
			toggleButton.setEnabled(false);
			return;
		}

		LinearLayout listingLayout = (LinearLayout) activity.findViewById(R.id.filterSelectRows);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup singleFilterRowViewGroup;
		final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(activity);
		SortedSet<String> filterNames  = new TreeSet<String>(filters.keySet());
		for (Iterator<String> iterator = filterNames.iterator(); iterator.hasNext();) {
			final String filterName = iterator.next();
			singleFilterRowViewGroup = (ViewGroup) inflater.inflate(R.layout.tb_filter_row, null);
			TextView singleFilterRowLabel = (TextView) singleFilterRowViewGroup.findViewById(R.id.filterLabel);
			ImageView singleFilterRowImage = (ImageView) singleFilterRowViewGroup.findViewById(R.id.filterImage);
			singleFilterRowImage.setVisibility(View.GONE);
			singleFilterRowLabel.setText(filterName);
			CheckBox singleCheckBox = (CheckBox) singleFilterRowViewGroup.findViewById(R.id.filterCheckBox);
			final String filterKey = "filter__" + this.itineraryDetailFeed.name + "_" + filterName;
			// A box is ticked when no switched-off key exists; this is set before the listener is
			// attached so the initial state does not change the counter.
			if (!sharedPreferenceUtil.contains(filterKey)) singleCheckBox.setChecked(true);
			singleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					// if checked then remove preference otherwise add preference
					if (!checked) {
						sharedPreferenceUtil.putString(filterKey, "checked");
						// add 1 to the no. of filters disabled
						int filterDeselectedCount = sharedPreferenceUtil.getInt("FILTER_DESELECTED_COUNT", 0);
						sharedPreferenceUtil.putInt("FILTER_DESELECTED_COUNT", filterDeselectedCount + 1);
					} else {
						sharedPreferenceUtil.remove(filterKey);
						// subtract 1 from the no. of filters disabled
						int filterDeselectedCount = sharedPreferenceUtil.getInt("FILTER_DESELECTED_COUNT", 0);
						sharedPreferenceUtil.putInt("FILTER_DESELECTED_COUNT", filterDeselectedCount - 1);
					}
				}
			});
			if (!iterator.hasNext()) {
				View divider = singleFilterRowViewGroup.findViewById(R.id.listingDivider);
				divider.setVisibility(View.GONE);
			}
			listingLayout.addView(singleFilterRowViewGroup);
		}
	}

	/**
	 * Same as the condition panel but for categories; unlike it, nothing is disabled when there
	 * are no categories.
	 */
	public void setUpCategorySelectionView(Map<String, String> categories, final Activity activity) {

		// only show category selection button if category options available
		if (categories != null && !categories.isEmpty()) {
			View categoryButton = activity.findViewById(R.id.tbCategorySelectButton);
			categoryButton.setVisibility(View.VISIBLE);
		} else {
			return;
		}

		LinearLayout listingLayout = (LinearLayout) activity.findViewById(R.id.categorySelectRows);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup singleCategoryRowViewGroup;
		final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(activity);
		SortedSet<String> categoryNames  = new TreeSet<String>(categories.keySet());
		for (Iterator<String> iterator = categoryNames.iterator(); iterator.hasNext();) {
			final String categoryName = iterator.next();
			singleCategoryRowViewGroup = (ViewGroup) inflater.inflate(R.layout.tb_filter_row, null);
			TextView singleCategoryRowLabel = (TextView) singleCategoryRowViewGroup.findViewById(R.id.filterLabel);
			ImageView singleCategoryImage = (ImageView) singleCategoryRowViewGroup.findViewById(R.id.filterImage);
			singleCategoryRowLabel.setText(categoryName);
			singleCategoryImage.setVisibility(View.GONE);
			CheckBox singleCheckBox = (CheckBox) singleCategoryRowViewGroup.findViewById(R.id.filterCheckBox);
			final String categoryKey = "category__" + this.itineraryDetailFeed.name + "_" + categoryName;
			if (!sharedPreferenceUtil.contains(categoryKey)) singleCheckBox.setChecked(true);
			singleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					// if checked then remove preference otherwise add preference
					if (!checked) {
						sharedPreferenceUtil.putString(categoryKey, "checked");
						// add 1 to the no. of categories disabled
						int categoryDeselectedCount = sharedPreferenceUtil.getInt("CATEGORY_DESELECTED_COUNT", 0);
						sharedPreferenceUtil.putInt("CATEGORY_DESELECTED_COUNT", categoryDeselectedCount +1);
					} else {
						sharedPreferenceUtil.remove(categoryKey);
						// subtract 1 from the no. of categories disabled
						int categoryDeselectedCount = sharedPreferenceUtil.getInt("CATEGORY_DESELECTED_COUNT", 0);
						sharedPreferenceUtil.putInt("CATEGORY_DESELECTED_COUNT", categoryDeselectedCount - 1);
					}

				}
			});
			if (!iterator.hasNext()) {
				View divider = singleCategoryRowViewGroup.findViewById(R.id.listingDivider);
				divider.setVisibility(View.GONE);
			}
			listingLayout.addView(singleCategoryRowViewGroup);
		}
	}

	private void showErrorDialog(final Activity activity, int title, int message) {
		// The OK button finishes the activity, so an error always leaves the map screen.
		if (progressDialog != null) progressDialog.dismiss();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(true)
				.setTitle(activity.getString(title))
				.setPositiveButton(activity.getString(R.string.okButtonLabel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}


	public Drawable loadRemoteDrawable(String drawableName, Activity activity) throws Exception {
			// The base address is built once and kept in a static field for all instances; for a
			// server value "S" a pin named "p.png" is fetched from "S/Content/Pins/p.png".
			if (CONTENT_PINS_URL == null) {
				CONTENT_PINS_URL = LXPropertiesUtil.getProperty("travelbee.server", activity) + "/Content/Pins/";
			}
			return DrawableManager.getInstance().fetchDrawable(CONTENT_PINS_URL + drawableName, activity.getApplicationContext());
	}

	/**
	 * Categories map display name to code; the place code matches case-insensitively, and if
	 * several names share a code the last one iterated wins. Returns null when nothing matches,
	 * and the place is then never hidden by category.
	 */
	private String getCategoryMatchingPlaceCategory(String placeCategoryCode, Set<String> categoryKeySet) {
		String matchingCategory = null;
		Iterator<String> iterator = categoryKeySet.iterator();
		while(iterator.hasNext()) {
			String categoryName = iterator.next();
			String categoryCode = this.itineraryDetailFeed.categories.get(categoryName);
			if (categoryCode.equalsIgnoreCase(placeCategoryCode)) {
				matchingCategory = categoryName;
			}
		}
		return matchingCategory;
	}

	/**
	 * Conditions map a display name to its sub-values, and the match is exact; as with categories
	 * the last matching name wins and null means no match.
	 */
	private String getFilterMatchingPlaceFilter(String subFilter, Set<String> filterKeySet) {
		String matchingFilter = null;
		Iterator<String> iterator = filterKeySet.iterator();
		while(iterator.hasNext()) {
			String filterName = iterator.next();
			List<String> subFilters = this.itineraryDetailFeed.filters.get(filterName);
			if (subFilters.contains(subFilter)) {
				matchingFilter = filterName;
			}
		}
		return matchingFilter;
	}

	private View.OnClickListener createInfoIconOnClickListener(final String title, final String placeId, final String note, final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchItineraryItemDetailActivity(activity, placeId, note, title);
			}
		};
	}

	public void showHideCategorySelectButton(boolean hide, ToggleButton categorySelectButton) {
		// only manipulate button if categories exist
		if (this.itineraryDetailFeed.categories == null || this.itineraryDetailFeed.categories.isEmpty()) {
			return;
		}
		if (hide) {
			categorySelectButton.setVisibility(View.INVISIBLE);
		} else {
			categorySelectButton.setVisibility(View.VISIBLE);
		}
	}

		public void showHideFilterSelectionButton(boolean hide, ToggleButton filterSelectButton) {
		// only manipulate button if filters exist
		if (this.itineraryDetailFeed.filters == null || this.itineraryDetailFeed.filters.isEmpty()) {
			return;
		}
		if (hide) {
			filterSelectButton.setVisibility(View.INVISIBLE);
		} else {
			filterSelectButton.setVisibility(View.VISIBLE);
		}
	}

	public void listPlacesAToZ(TravelBeeMapActivity activity) {
		// Lists every place directly, so rows move the map to the place or open its detail.
		setUpListView(this.itineraryDetailFeed.getSortedPlaces(), activity, true, "sortby_atoz");
	}

	public void listPlacesByCategory(TravelBeeMapActivity activity) {
		setUpListView(this.itineraryDetailFeed.getSortedCategoryTypes(), activity, false, "sortby_category");
	}

	public void listPlacesByPreference(TravelBeeMapActivity activity) {
		setUpListView(this.itineraryDetailFeed.getSortedFilterTypes(), activity, false, "sortby_pref");
	}

	public void listPlacesByDate(TravelBeeMapActivity activity) {
		setUpListView(this.itineraryDetailFeed.getItineraryDates(), activity, false, "sortby_date");
	}

	private void launchItineraryItemDetailActivity(Activity activity, String placeId, String note, String title) {
			Intent intent =  new Intent(activity, TravelBeeItineraryDetailActivity.class);
			intent.putExtra("place_id", placeId);
			intent.putExtra("detail_note", note);
			// The detail screen's title is the itinerary name passed to this screen, while the
			// place title goes in itinerary_item_title.
			intent.putExtra("title", activity.getIntent().getStringExtra("itineraryName"));
			intent.putExtra("itinerary_item_title", title);
			activity.startActivity(intent);
		}


}
