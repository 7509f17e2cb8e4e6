/*
 * Shows an itinerary's places on a Google map and lets the user move one view flipper between the
 * map and panels for categories, conditions and a sorted place list. createActivity binds the
 * views and wires the toggles and title-bar buttons. Each resume restarts location updates and
 * reloads the itinerary onto the map through TravelBeeMapController, which also fills the list and
 * supplies place markers. The flags flippedBySelectingRowItem, flipToMap and onAtoZView are shared
 * by the list, sort and Back handlers to decide how far Back unwinds. The buzz feature steps the
 * camera through the places on a timer while the phone vibrates.
 */
package ie.velvinor.lx;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import ie.velvinor.lx.activities.LXMapActivity;
import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeMapController;
import ie.velvinor.lx.feeds.travelbee.ItineraryDetailFeed;
import ie.velvinor.lx.model.travelbee.TravelBeeLocation;
import ie.velvinor.lx.util.TravelBeeAnalyticsTracker;
import ie.velvinor.lx.util.TravelBeeLogoutUtil;

import java.util.LinkedList;
import java.util.List;

public class TravelBeeMapActivity extends LXMapActivity {
	
	/**
	 * Obtained from TravelBeeLocation.getInstance() at the end of createActivity; resumeActivity
	 * and pauseActivity switch its background updates on and off.
	 */
	private TravelBeeLocation travelBeeLocation;
	
	private boolean isHdpiDevice;
	private String title;
	
	/** Travelbee controller used for UI manipulations **/
	public TravelBeeMapController travelBeeMapController;
	
	/**
	 * The four list toggles behave as one radio group: createListToggleListeners stops a checked
	 * one from being unchecked by touch, and unchecks the others when one becomes checked.
	 */
	private ToggleButton categorySelectButton, filterSelectButton, listCategoryToggleButton, 
	listAZToggleButton, listDateToggleButton, listPrefToggleButton;
	
	/**
	 * Both come from the custom title bar and stay null when that window feature is not granted,
	 * which is why the panel handlers test listSelectButton for null.
	 */
	private Button backFromListButton, listSelectButton;
	private ImageView beeImage, buzzMeImage;
	private TextView titleCentre, categorySelectViewLabelText, 
	filterSelectViewLabelText, itineraryNameTextView;

	
	/**
	 * Advanced for the A to Z listing or a selected place, and stepped back by Back or by another
	 * sort; flippedBySelectingRowItem records whether it is currently advanced.
	 */
	private ViewFlipper placeListingFlipper;
	private ViewFlipper tbMapContainerviewFlipper;
	
	/**
	 * Queue consumed by animateBee: each step polls the next place, so it empties as the bee
	 * flies.
	 */
	private LinkedList<ItineraryDetailFeed.Place> linkedPlacesList;
	
	/** Flags for distinguishing flips caused due to touch events on list item 
	 * from from events caused by other aciton - e.g back button **/
	private boolean flippedBySelectingRowItem, flipToMap, onAtoZView;
	
	/**
	 * Result of requestWindowFeature; setUpCustomTitleBar builds the title bar and the List and
	 * Back buttons only when it is true.
	 */
	private boolean customTitleSupported;
	
	/**
	 * Sort keys compared by createListToggleListeners; any key other than the A to Z, category or
	 * date key falls to the preference listing.
	 */
	final static public String SORTBY_ATOZ = "sortby_atoz";
	final static public String SORTBY_CATEGORY = "sortby_category";
	final static public String SORTBY_DATE = "sortby_date";
	final static public String SORTBY_PREF = "sortby_pref";
	/**
	 * Set on a buzz with more than one place; animateBee cancels it once the last place is
	 * reached.
	 */
	private Vibrator vibrator;
	private DisplayMetrics metrics;
	/**
	 * Map of the travelBeeMapView fragment, handed to the controller on each reload and moved by
	 * animateToPlace.
	 */
	private GoogleMap mapView;
	/** Time the bee takes from one place to the next. */
	private static final long BEE_FLIGHT_MILLIS = 1500L;
	
	@Override
	public void createActivity(Bundle savedInstanceState) {	
		
		// Android accepts window features only before setContentView, so this request must stay
		// ahead of the layout call below.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setContentView(R.layout.travelbee_map_layout);
		
		title = getIntent().getStringExtra("title");
		
		itineraryNameTextView = (TextView) this.findViewById(R.id.itineraryName);
		categorySelectButton = (ToggleButton) this.findViewById(R.id.tbCategorySelectButton);
		filterSelectButton = (ToggleButton) this.findViewById(R.id.tbFilterSelectButton);
		listCategoryToggleButton = (ToggleButton) this.findViewById(R.id.distanceToggle);
		listAZToggleButton = (ToggleButton) this.findViewById(R.id.azToggle);
		listDateToggleButton = (ToggleButton) this.findViewById(R.id.dateToggle);
		listPrefToggleButton = (ToggleButton) this.findViewById(R.id.prefToggle);
		tbMapContainerviewFlipper = (ViewFlipper) this.findViewById(R.id.tbMapContainerFlipper);
		// The same push-left animations run for showNext and showPrevious on both flippers.
		tbMapContainerviewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		tbMapContainerviewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		
		placeListingFlipper = (ViewFlipper) this.findViewById(R.id.placeListingFlipper);
		placeListingFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		placeListingFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		
		categorySelectViewLabelText = (TextView) this.findViewById(R.id.categorySelectLabel);
		categorySelectViewLabelText.setText(this.getString(R.string.categoryOptionsLabel));
		
		filterSelectViewLabelText = (TextView) this.findViewById(R.id.filterSelectLabel);
		filterSelectViewLabelText.setText(this.getString(R.string.filterOptionsLabel));

		buzzMeImage = (ImageView) this.findViewById(R.id.buzzMe);
		mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.travelBeeMapView)).getMap();

		// Built after metrics is filled, since the controller receives the measured display.
		this.travelBeeMapController = new TravelBeeMapController(this.metrics);
		
		this.setupCategoryOptionsButton();
		this.setupFilterOptionsButton();
		this.setupListToggleButtons();
		
		// Creates the List and Back buttons and wires them through setupListSelectImage, so code
		// that needs those buttons depends on this call.
		this.setUpCustomTitleBar(title);
		
		// Fetched last; resumeActivity relies on it being set before its first run.
		this.travelBeeLocation = TravelBeeLocation.getInstance();

	}
	
	private void setupFilterOptionsButton(){
		this.filterSelectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Opening advances the container two children and closing two more; the four steps
				// bring it back to its starting child when it holds four views, as with the
				// category and list handlers.
				if (isChecked) {
					trackPageView("/Travelbee/Map/Conditions");
					tbMapContainerviewFlipper.showNext();
					tbMapContainerviewFlipper.showNext();
					travelBeeMapController.showHideCategorySelectButton(true, categorySelectButton);
					// The List button exists only with the custom title bar.
					if (listSelectButton != null) {
						listSelectButton.setVisibility(View.INVISIBLE);
					}
				}else {
					tbMapContainerviewFlipper.showNext();
					tbMapContainerviewFlipper.showNext();
					travelBeeMapController.showHideCategorySelectButton(false, categorySelectButton);
					if (listSelectButton != null) {
						listSelectButton.setVisibility(View.VISIBLE);
					}
					// The map is reloaded each time this panel closes; an exception is printed and
					// otherwise ignored.
					try{
						reloadMap();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	
	private void setupCategoryOptionsButton(){

		this.categorySelectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Opening advances one child and closing three more. Example with four views: from
				// child 0, opening gives 1, closing gives 2, 3, then 0 again.
				if (isChecked) {
					trackPageView("/Travelbee/Map/Categories");
					tbMapContainerviewFlipper.showNext();
					travelBeeMapController.showHideFilterSelectionButton(true, filterSelectButton);
					if (listSelectButton != null) {
						listSelectButton.setVisibility(View.INVISIBLE);
					}
				}else {
					tbMapContainerviewFlipper.showNext();
					tbMapContainerviewFlipper.showNext();
					tbMapContainerviewFlipper.showNext();
					travelBeeMapController.showHideFilterSelectionButton(false, filterSelectButton);
					if (listSelectButton != null) {
						listSelectButton.setVisibility(View.VISIBLE);
					}
					try{
						reloadMap();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	public void setupListSelectImage(){
		this.listSelectButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				/** Hide the listSelect button and map category select while the list is shown **/
				v.setVisibility(View.INVISIBLE);
				categorySelectButton.setVisibility(View.INVISIBLE);
				
				travelBeeMapController.showHideFilterSelectionButton(true, filterSelectButton);

				// Three steps forward here plus one on Back make four, the same cycle as the panel
				// toggles.
				tbMapContainerviewFlipper.showNext();
				tbMapContainerviewFlipper.showNext();
				tbMapContainerviewFlipper.showNext();

				backFromListButton.setVisibility(View.VISIBLE);
			}
		});
		
		this.backFromListButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// flipToMap is set by flipToMap() and onAtoZView by the A to Z toggle; either
				// makes Back leave the list directly, even though the A to Z view has also set
				// flippedBySelectingRowItem.
				if (flipToMap || onAtoZView) {
					// Only flipToMap is reset here; onAtoZView stays set until another sort toggle
					// is checked.
					flipToMap = false;
					v.setVisibility(View.INVISIBLE);
					tbMapContainerviewFlipper.showNext();
					categorySelectButton.setVisibility(View.VISIBLE);
					travelBeeMapController.showHideFilterSelectionButton(false, filterSelectButton);
					listSelectButton.setVisibility(View.VISIBLE);
					
				}else{
					// A row selection advanced placeListingFlipper, so Back first steps it back
					// and stays on the list; a second Back then returns to the map.
					if (flippedBySelectingRowItem) {
						flippedBySelectingRowItem = false;
						placeListingFlipper.showPrevious();
					}else {
						v.setVisibility(View.INVISIBLE);
						tbMapContainerviewFlipper.showNext();
						categorySelectButton.setVisibility(View.VISIBLE);
						travelBeeMapController.showHideFilterSelectionButton(false, filterSelectButton);
						listSelectButton.setVisibility(View.VISIBLE);						
					}
				}
			}
		});
	}
	
	private void setupListToggleButtons() {
		
		// Checked before any listener is attached, so category starts selected without a page view
		// or a listing call.
		listCategoryToggleButton.setChecked(true);
		
		createListToggleListeners(listCategoryToggleButton, 
				new ToggleButton[] {listAZToggleButton, listDateToggleButton, listPrefToggleButton}, 
				SORTBY_CATEGORY );
		
		createListToggleListeners(listAZToggleButton,
				new ToggleButton[] {listCategoryToggleButton, listDateToggleButton, listPrefToggleButton},
		        SORTBY_ATOZ);
		
		createListToggleListeners(listDateToggleButton,
				new ToggleButton[] {listCategoryToggleButton, listAZToggleButton, listPrefToggleButton},
				SORTBY_DATE );
		
		createListToggleListeners(listPrefToggleButton,
				new ToggleButton[] {listCategoryToggleButton, listAZToggleButton, listDateToggleButton},
		        SORTBY_PREF );
	}

	/**
	 * Gives selectedToggle radio behaviour against otherToggleButtons and runs the listing for
	 * sortBy whenever it becomes checked.
	 */
	private void createListToggleListeners(final ToggleButton selectedToggle, final ToggleButton[] otherToggleButtons, final String sortBy) {

		selectedToggle.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/** 
				 * When true is returned by this method, the onTouch interaction is stoppeds
				 * that is the 'ontoggle' listener is never activated - so we can use it to prevent
				 * one of the buttons being deselected and if only one change has been made, selecting another
				 */
				return selectedToggle.isChecked();
			}
		});
		
		selectedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
				
				// Unchecking is ignored, including the setChecked(false) calls this loop makes on
				// the other toggles, so their listeners do no work.
				if (isChecked) {
					
					// Switch off all other toggle buttons
					for (int index = 0; index < otherToggleButtons.length; index++) {
						ToggleButton toggleButton = otherToggleButtons[index];
						if (toggleButton.isChecked()) {
							toggleButton.setChecked(false);
						}
					}
					
					// A to Z uses the advanced listing page: flip forward only if not already
					// advanced, then mark it advanced.
					if(SORTBY_ATOZ.equals(sortBy)){
						trackPageView("/Travelbee/Map/ListView/Atoz");
						if(!flippedBySelectingRowItem){
							placeListingFlipper.showNext();
							flippedBySelectingRowItem = true;
						}
						onAtoZView = true;
						travelBeeMapController.listPlacesAToZ(TravelBeeMapActivity.this);
					} else {
						onAtoZView = false;
						// Other sorts need the unadvanced page; showNext is used to return, which
						// wraps back when the flipper holds two views.
						if(flippedBySelectingRowItem){
							placeListingFlipper.showNext();
							flippedBySelectingRowItem = false;
						}
						
						if (SORTBY_CATEGORY.equals(sortBy)) {
							trackPageView("/Travelbee/Map/ListView/Category");
							travelBeeMapController.listPlacesByCategory(TravelBeeMapActivity.this);	
						} else if (SORTBY_DATE.equals(sortBy)) {
							trackPageView("/Travelbee/Map/ListView/Date");
							travelBeeMapController.listPlacesByDate(TravelBeeMapActivity.this);
						} else {
							trackPageView("/Travelbee/Map/ListView/Conditions");
							travelBeeMapController.listPlacesByPreference(TravelBeeMapActivity.this);
						}
					}
				}
			}

		});
	}
	
	public void setupBuzzMe(final List<ItineraryDetailFeed.Place> places){
		this.buzzMeImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A single place gives no flight, and an empty list does nothing.
				if (places.size() > 1) {

					// Get instance of Vibrator from current Context
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

					// Start immediately
					vibrator.vibrate(40000L);

					// A copy is queued so polling leaves the caller's list untouched. With places
					// A, B, C the first call is animateBee(A, B), leaving C queued.
					linkedPlacesList = new LinkedList<ItineraryDetailFeed.Place>(places);
					animateBee(linkedPlacesList.poll(), linkedPlacesList.poll());
				}
			}
			
		});
	}
	
	/**
	 * The bee flies the itinerary: it shows each place in turn, taking the next one from
	 * linkedPlacesList, and the buzzing stops at the last place.
	 */
	private void animateBee(final ItineraryDetailFeed.Place from, final ItineraryDetailFeed.Place to) {
		animateToPlace(from);
		// to is null once the queue is empty: the last place has just been shown, so the 40-second
		// vibration is cut off here.
		if (to == null) {
			vibrator.cancel();
			return;
		}
		// Posted on buzzMeImage so each step runs on the UI thread. For A, B, C: A shows at 0 ms,
		// B at 1500 ms, C at 3000 ms; n places finish after (n-1) times BEE_FLIGHT_MILLIS.
		buzzMeImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateBee(to, linkedPlacesList.poll());
			}
		}, BEE_FLIGHT_MILLIS);
	}
	
	/**
	 * Centres the map on the place's pin and opens its info window, whose tap opens the place's
	 * detail. A place with no pin (no location, or switched off) is not shown.
	 */
	public void animateToPlace(final ItineraryDetailFeed.Place to) {
		Marker marker = travelBeeMapController.getPlaceMarker(to);
		if (marker != null) {
			marker.showInfoWindow();
			// Fixed zoom level 17, centred on the marker's own position.
			mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
		}
	}

	/**
	 * Sets the flag that sends Back down its leave-the-list branch, then fires Back's listener
	 * through performClick, so the list closes even when a row had advanced the listing.
	 */
	public void flipToMap(){
		flipToMap = true;
		backFromListButton.performClick();
	}
	
    /**
     * Marks the listing as advanced so the next Back steps it back with showPrevious instead of
     * leaving the list.
     */
    public void flipListingPlaceForward(){
    	flippedBySelectingRowItem = true;
    	this.placeListingFlipper.showNext();
    }
	
	private void setUpCustomTitleBar(String title){
		if(customTitleSupported){
			// Installs custom_title_layout; the title views looked up below exist only after this
			// call.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
			titleCentre = (TextView) findViewById(R.id.titleCenter);
			
			// A null or empty title extra falls back to "Travelbee".
			if(title == null || title.length()==0){
				title = "Travelbee";
			}
			
			titleCentre.setText(title);
			
			listSelectButton = (Button) findViewById(R.id.titleRight);
			listSelectButton.setText("List");
			listSelectButton.setVisibility(View.VISIBLE);
			
			backFromListButton = (Button) findViewById(R.id.titleLeft);
			backFromListButton.setText("Back");
			// Back starts hidden and is shown by the List button.
			backFromListButton.setVisibility(View.INVISIBLE);
			
			// Called only here, once both buttons are bound.
			setupListSelectImage();
		}
	}

	@Override
	public void destroyActivity() {
	}

	@Override
	public void resumeActivity() {
		try {
			// Paired with disableBackgroundUpdates in pauseActivity. If enabling or reloading
			// throws, the itinerary name and page view below are skipped and the exception is only
			// printed.
			this.travelBeeLocation.enableBackgroundUpdates();
			reloadMap();
			
			// The name is read from the itineraryName extra on every resume.
			itineraryNameTextView.setText(getIntent().getStringExtra("itineraryName"));
			
			trackPageView("/Travelbee/Map");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reloadMap() throws Exception{
		// All map population is done by the controller; its exceptions pass to the callers, which
		// print them.
		travelBeeMapController.loadItineraryDetail(this, mapView);
	}
	
	@Override
	public void pauseActivity() {
		travelBeeLocation.disableBackgroundUpdates();
	}
	
	@Override
	public void addGxObservable() {

	}

	@Override
	public void removeGxObservable() {

	}

	@Override
	public void setPageViewValue() {
		// Page path this activity assigns to the base activity's pageViewValue.
		this.pageViewValue = "/Travelbee/Map";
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
		// The base controller handles its own entries first; the logout case then forces the
		// result to true.
		boolean menuHandled = this.activityController.optionItemSelected(this, item);
		switch (item.getItemId()) {

		// Matches the logout entry added in createOptionsMenu, which passes R.string.logoutLabel
		// as its id.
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
	
	public void trackPageView(String pageView){
		// Forwards the path, this activity and its activity controller to
		// TravelBeeAnalyticsTracker.
		TravelBeeAnalyticsTracker.trackPageView(this, activityController, pageView);
	}
}
