/*
 * Shows the locations of a feed on a Google map, in a filterable list, on a refine screen of
 * feature toggles and on a detail screen, which are children 0, 2, 1 and 3 of one ViewFlipper.
 * createActivity wires the views and the map, then a background task loads the feed and posts a
 * status Message to loadActivityHandler. The handler either asks about location use (once per
 * process) or goes straight to loadAndLaunchScreens. That method applies the feed's default view
 * once, rebuilds the refine rows, which re-select stored filters, and then draws markers or builds
 * the list from getLocationsMatchingSelectedFilters. locationsInView, markerInfoMap,
 * selectedViewIdx and the latest location fix are shared by the map, list, refine and
 * location-listener paths. The chosen view and filters persist through SharedPreferenceUtil under
 * keys built from feedLinkKey.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.velvinor.lx.activities.LXMapActivity;
import ie.velvinor.lx.feeds.CategoryEnum;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutAdvancedFeed;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeature;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutLocation;
import ie.velvinor.lx.gms.OutAndAboutMarkerInfo;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.overlays.OutAndAboutFeaturesBalloonTapHandler;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.ImageLoaderExecutor;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.MapUtils;
import ie.velvinor.lx.util.SharedPreferenceUtil;
import ie.velvinor.lx.widgets.OutAndAboutAdvancedDetailRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Registers itself with activityController as a GxObservable. It hands itself to the tap handler
 * and the detail renderer, which call back through the IOutAndAboutAdvancedActivity methods near
 * the end of the class.
 */
public class OutAndAboutFeaturesActivity extends LXMapActivity implements GxObservable, IOutAndAboutAdvancedActivity {
	
	/**
	 * Status codes carried in Message.what from the background feed load to loadActivityHandler.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;
	/**
	 * Flipper child of the detail screen. The other children used here are 0 for the map, 1 for
	 * refine and 2 for the list.
	 */
	private static final int DETAIL_VIEW_IDX = 3;
	
	private LXModel lxModel;
	
	/**
	 * Static, so once either dialog button has been pressed, no later instance in the same process
	 * asks again.
	 */
	private static boolean askForLocation = true;
	/**
	 * Static and read by resumeActivity to decide whether to reinstate the distance-updating
	 * location listener.
	 */
	private static boolean allowLocation;
	/**
	 * This class only ever sets it to true, when the display is taller than 480 pixels.
	 */
	public static boolean isHdpiDevice;
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	
	/**
	 * -1 means no view has been chosen yet. setLastSelectedView turns it into 0 when nothing
	 * stored matches.
	 */
	private int selectedViewIdx = -1;
	private boolean customTitleSupported;
	
	private TextView titleCenter;
	private Button outAndAboutFeaturesListMapButton;
	private Button outAndAboutFeaturesRefineButton;
	
	/**
	 * Latest fix from the map's my-location layer. It stays null until the first fix, and both
	 * calculateDistanceFromMe methods skip all work while it is null.
	 */
	private Location outAndAboutFeaturesLocation;
	private GoogleMap mapView;
	private ListView outAndAboutFeaturesListView;
	private ViewFlipper locationViewFlipper;
	private LinearLayout refineFeaturesRowsLayout;
	private OutAndAboutAdvancedFeed outAndAboutAdvancedFeed;
	private ProgressDialog progressDialog;
	
	private String listButtonLabel;
	private String mapButtonLabel;
	private String[] locationViewTitles;
	private OutAndAboutFeaturesAdapter listAdapter;
	/**
	 * Current filtered locations. The map and list builders replace it, calculateDistanceFromMe
	 * sorts it in place, and refreshList filters it into the adapter.
	 */
	private List<OutAndAboutLocation> locationsInView = new ArrayList<OutAndAboutLocation>();
	/**
	 * Links each drawn marker to its location and overlay type. It is cleared together with
	 * mapView.clear() so that no key is left for a marker that has gone.
	 */
	private HashMap<Marker, OutAndAboutMarkerInfo> markerInfoMap = new HashMap<Marker, OutAndAboutMarkerInfo>();
	
	private TextView refineMatchingResultsTextView;
	private DisplayMetrics metrics;
	private View.OnClickListener listMapButtonOnClickListener;
	private View.OnClickListener refineButtonOnClickListener;
	
	private EditText reduceLocationsEditText;
	private RelativeLayout locationDetailRelativeLayout;
	
	private OutAndAboutAdvancedDetailRenderer outAndAboutAdvancedDetailRenderer;
	
	// This is invoked from the parent Android life cycle.
	@Override
	public void createActivity(Bundle savedInstanceState) {
		
		try{
			// Android requires requestWindowFeature before setContentView, so this comes first.
			// The result decides whether setUpCustomTitleBar builds the title buttons at all.
			customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			metrics = new DisplayMetrics();
			// The metrics serve both the tall-screen check below and scaleToDimension's
			// dp-to-pixel conversion.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			setContentView(R.layout.outandabout_features_view);
			
			// For example, a display 800 pixels high sets the flag, while one 480 pixels high does
			// not.
			if(metrics.heightPixels > 480){
				isHdpiDevice = true;
			}
			
			// This must run after setContentView. It creates the title buttons that
			// loadAndLaunchScreens, setLastSelectedView and fliptoCorrectChildView use later.
			setUpCustomTitleBar();
			
			fadeInAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in_anim);
			// setFillAfter keeps each fade's end state, so a faded-out button stays invisible
			// until faded in again.
			fadeInAnimation.setFillAfter(true);
			fadeOutAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out_anim);
			fadeOutAnimation.setFillAfter(true);
			
			locationViewFlipper = (ViewFlipper)findViewById(R.id.outAndAboutFlipper);
			locationViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
	        locationViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			
			locationViewTitles = getResources().getStringArray(R.array.locationViewTitles);
			
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.outAndAboutMapView);
			// If getMap gives null, the next call throws, and the outer catch turns that into the
			// connection error dialog.
			mapView = mapFragment.getMap();
			mapView.setMyLocationEnabled(true);
			
			// This first listener only stores the fix. initializeUserLocation later replaces it
			// with one that also updates marker distances.
			mapView.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					outAndAboutFeaturesLocation = location;
				}
			});
			
			mapView.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					
					// Both ordinary markers and the base location marker are in markerInfoMap, so
					// either one opens its location in the tap handler with the detail view index.
					OutAndAboutMarkerInfo markerInfo = markerInfoMap.get(marker);
					OutAndAboutFeaturesBalloonTapHandler tapHandler = new OutAndAboutFeaturesBalloonTapHandler(markerInfo.location, lxModel, OutAndAboutFeaturesActivity.this, DETAIL_VIEW_IDX);
					try {
						tapHandler.handleTap(mapView, OutAndAboutFeaturesActivity.this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			
			if(LXFeedManager.useAlternativeMapping){
				mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			
			refineMatchingResultsTextView = (TextView)findViewById(R.id.matchingResults);
			locationDetailRelativeLayout = (RelativeLayout)findViewById(R.id.locationDetailView);
			reduceLocationsEditText = (EditText)findViewById(R.id.locationsEditText);
			// The watcher does nothing until the list adapter exists, so typing before the list
			// has been built has no effect.
			createLocationsEditTextOnTextChangedListener();
			
			// Loading runs asynchronously, so this returns at once. The rest of the setup
			// continues in loadActivityHandler.
			initializeModelAndFeed();
			
		} catch (Exception e){
			e.printStackTrace();
			showConnectionError();
		}

	}
	
	private void createLocationsEditTextOnTextChangedListener(){
		reduceLocationsEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// Not used.
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Not used.
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Re-sorts by distance before filtering, so the filtered list keeps the
				// nearest-first order.
				if(listAdapter != null){
					calculateDistanceFromMe(locationsInView);
					refreshList();
				}
			}
		});
	}
	
	@SuppressWarnings("rawtypes")
	private void initializeModelAndFeed(){
		
		// Indeterminate progress dialog. loadActivityHandler dismisses it on success and on
		// failure.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingMessage), true);
		// The background step builds the model and the feed. The returned Message always exists,
		// and its status stays LOAD_FAILURE unless both steps complete.
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				
				int status = OutAndAboutFeaturesActivity.LOAD_FAILURE;
				
				try{
					lxModel = new LXModel(getApplicationContext());
					
					// Boolean.valueOf is true only for "true" in any case, so a missing or other
					// value of the oanda.forceload property keeps the normal getFeedData path.
					boolean forceLoad = Boolean.valueOf(LXPropertiesUtil.getProperty("oanda.forceload", getApplicationContext()));
					
					if(!forceLoad){
						outAndAboutAdvancedFeed = (OutAndAboutAdvancedFeed)lxModel.getFeedData(feedLinkKey, getApplicationContext(), FormatEnum.OutAndAboutFeatures);
					} else {
						outAndAboutAdvancedFeed = (OutAndAboutAdvancedFeed)lxModel.getFeedDataFromWeb(feedLinkKey, getApplicationContext(), FormatEnum.OutAndAboutFeatures);
					}
					
					status = OutAndAboutFeaturesActivity.LOAD_SUCCESS;
					
				} catch (Exception e){
					e.printStackTrace();
				}
				
				Message loadMessage = new Message();
				loadMessage.what = status;
				return loadMessage;
			}
			
			@Override
			protected void onPostExecute(Object message) {
				super.onPostExecute(message);
				// onPostExecute runs on the UI thread, and the handler then does the UI work for
				// each status.
				loadActivityHandler.sendMessage((Message)message);
			}

		}.execute();
	}
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * activity.
	 */
	private final Handler loadActivityHandler = new Handler(){
		
		@Override
		public void handleMessage(Message message) {
			
			super.handleMessage(message);
			
			switch(message.what){
				case LOAD_SUCCESS:
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					// The first successful load in a process shows the location dialog, whose two
					// buttons both go on to loadAndLaunchScreens.
					if(askForLocation){
						askToUseLocation();
					} else{
						loadAndLaunchScreens();
					}
					break;
				case LOAD_FAILURE:
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					showConnectionError();
					break;
			}
		}
		
		// Same dialog as the outer showConnectionError, repeated so that the handler has its own
		// copy.
		private void showConnectionError(){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(OutAndAboutFeaturesActivity.this);
			builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true)
				.setTitle(OutAndAboutFeaturesActivity.this.getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(OutAndAboutFeaturesActivity.this.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int id) {
                		finish();
                	}
            	});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	/**
	 * Used by createActivity and loadAndLaunchScreens when setup fails. OK closes the activity.
	 */
	private void showConnectionError(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectToserverErrorMessage)
			.setCancelable(true)
			.setTitle(getString(R.string.connectToServerErrorTitle))
			.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		finish();
            	}
        	});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void loadAndLaunchScreens(){
		
		// A second progress dialog covers the synchronous view building and is dismissed at the
		// end on both paths.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingMessage), true);
		
		try{
			// A defaultView that is not an integer makes parseInt throw, which the catch below
			// shows as a connection error.
			int defaultView = outAndAboutAdvancedFeed.defaultView != null ? Integer.parseInt(outAndAboutAdvancedFeed.defaultView) : -1;
			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
			boolean performRefineButtonClick = false;
			// The default view is only applied the first time this screen is loaded.
			if(defaultView != -1){
				// A key such as "Parks_defaultview_2" records that default 2 was already applied
				// for feed "Parks". On later loads defaultView becomes -1, so the user's stored
				// view is kept.
				boolean checkForDefaultView = sharedPreferenceUtil.contains(feedLinkKey+"_defaultview_"+defaultView);
		        if(checkForDefaultView){
		        	defaultView = -1;
		        } else {
		        	if(defaultView == 1){
		        		// MAP
		        		selectedViewIdx = 0;
		        	} else if(defaultView == 2){
		        		// LIST
		        		selectedViewIdx = 2;
		        	} else if(defaultView == 3){
		        		// Refine
		        		// Default to MAP view and perform a button click from the refine
		        		// button which will cause the refine view to be displayed.
		        		selectedViewIdx = 0;
		        	}
		        }
		        
		        if(defaultView != -1){
		        	locationViewFlipper.setDisplayedChild(selectedViewIdx);
					// The button always names the other view: it reads the map label while the
					// list (index 2) is showing, and the list label otherwise.
					outAndAboutFeaturesListMapButton.setText((selectedViewIdx == 2) ? mapButtonLabel : listButtonLabel);
					// Only the presence of this key is checked later. The stored int value itself
					// is not read here.
					sharedPreferenceUtil.putInt(feedLinkKey+"_defaultview_"+defaultView, defaultView);
					if(defaultView == 3){
						performRefineButtonClick = true;
					}
		        }
			}
			
			// The refine rows are built before rendering because they re-add stored filters to the
			// feed, and the markers or list drawn next come from the locations matching those
			// filters.
			initialiseRefineView();
			renderMapOrListView();
			
			if(performRefineButtonClick){
				// The click runs after everything is built, so the refine listener flips to child
				// 1 over a map that is already drawn.
				outAndAboutFeaturesRefineButton.performClick();
			}
			
		} catch (Exception e){
			e.printStackTrace();
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			showConnectionError();
		}
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	private void drawOverlayMarkersForFilteredProperties(){
		// Always takes a fresh filtered list, which replaces locationsInView for the list path
		// too.
		locationsInView = outAndAboutAdvancedFeed.getLocationsMatchingSelectedFilters();
		markerInfoMap.clear();
		// Every marker is removed and rebuilt, so markerInfoMap must be cleared at the same time
		// to stay in step with the map.
		mapView.clear();
		// Only adjacent repeats reuse a bitmap. For custom images A, A, B, A, the code fetches A,
		// reuses A, fetches B, then fetches A again.
		Bitmap lastLoadedLocationBitmap = null;
		String lastLoadedLocationCustomImage = null;
		for(int i=0; i<locationsInView.size(); i++){
			ie.velvinor.lx.feeds.Location location = locationsInView.get(i);
			Drawable marker = null;
	
			try{
				if(lastLoadedLocationCustomImage != null && lastLoadedLocationCustomImage.equals(location.getCustomImage())){
					marker = new BitmapDrawable(lastLoadedLocationBitmap);
				} else {
					marker = loadPropertyMarkerFromUrl(location);
					if(marker != null){
						lastLoadedLocationBitmap = ((BitmapDrawable)marker).getBitmap();
						lastLoadedLocationCustomImage = location.getCustomImage();
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			// A location with no image name, or a fetch that gave nothing, gets the bundled pin.
			if(marker == null){
				marker = getResources().getDrawable(R.drawable.property_pin);
			}
			// The category is passed as the overlay type, and drawOverlayMarker prefixes it with
			// the title.
			drawOverlayMarker(location, location.getCategory(), marker, 20, false);
		}
		try {
			// The base marker is drawn last. If it fails, the failure is only logged, so the
			// location markers already drawn stay on the map.
			drawBaseLocationMarker();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Try and set a zoom that will show all the location markers on the screen.
        MapUtils.zoomToSpan(mapView, markerInfoMap.keySet());
	}
	
	private void askToUseLocation(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 String locationRequest = getString(R.string.locationRequest);
		 // The dialog message is a format string whose argument is the base location's title.
		 locationRequest = String.format(locationRequest, outAndAboutAdvancedFeed.getBaseLocation().getTitle());
	     builder.setMessage(locationRequest)
	           .setCancelable(true)
	           .setPositiveButton(getString(R.string.locationRequestOk), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Flag that location is allowed...
	            	   allowLocation = true;
	            	   // The distance-updating listener is installed before the screens load, so
	            	   // fixes arriving during the build already update distances.
	            	   initializeUserLocation();
	            	   askForLocation = false;
	            	   loadAndLaunchScreens();
	               }
	           }).setNegativeButton(getString(R.string.locationRequestDontAllow), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialogInterface, int which) {
	            	   // Flag that location is NOT allowed... 
	            	   allowLocation = false;
	            	   askForLocation = false;
	            	   // The warning dialog is shown, but loading continues straight away without
	            	   // waiting for its OK.
	            	   showNoLocationWarning();
	            	   loadAndLaunchScreens();
	               }
	           }).setTitle(getString(R.string.locationRequestTitle));
	     AlertDialog alert = builder.create();
	     alert.show();
	}
	
	private void initializeUserLocation(){
    	
    	mapView.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
    		
			@Override
			public void onMyLocationChange(Location location) {
				// This replaces the listener set in createActivity and also refreshes the stored
				// distance of every marker's location on each fix, in the DISTANCE_METRIC unit.
				outAndAboutFeaturesLocation = location;
				Set<Marker> markers = markerInfoMap.keySet();
				Iterator<Marker> markerIterator = markers.iterator();
				while(markerIterator.hasNext()){
					Marker nextMarker = markerIterator.next();
					OutAndAboutMarkerInfo markerInfo = markerInfoMap.get(nextMarker);
					// Only each location's stored distance changes here. The list is neither
					// re-sorted nor refreshed until the next rebuild or filter edit.
					calculateDistanceFromMe((OutAndAboutLocation) markerInfo.location);
				}
			}
		});
    }
	
	private void showNoLocationWarning(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String locationWarningMessage = getString(R.string.locationWarningMessage);
		builder.setMessage(locationWarningMessage)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Don't do anything.
			}
		}).setTitle(getString(R.string.locationWarningTitle));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void resumeActivity() {
		// Reads the stored view into selectedViewIdx and relabels the list/map button, so the
		// title bar must already exist.
		setLastSelectedView();
		titleCenter.setText(feedLinkKey);
		// A detail view that is showing stays on screen across a pause and resume.
		if(locationViewFlipper != null && locationViewFlipper.getDisplayedChild() != DETAIL_VIEW_IDX){
			// Before the feed has loaded there is nothing to draw, so the code only flips to the
			// chosen child.
			if(outAndAboutAdvancedFeed == null){
				locationViewFlipper.setDisplayedChild(selectedViewIdx);
			} else {
				// forceRefresh true means a list view rebuilds its adapter, which also clears the
				// filter text.
				fliptoCorrectChildView(selectedViewIdx, true);
			}
		}
		if(allowLocation && mapView != null){
			initializeUserLocation();
		}
	}
	
	@Override
    public void pauseActivity() {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// The location listener is dropped while paused. resumeActivity reinstates the
		// distance-updating one only when location was allowed. mapView stays null when the map
		// was not available in createActivity.
		if(mapView != null){
			mapView.setOnMyLocationChangeListener(null);
		}
	}
	
	@Override
    public void destroyActivity() {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// Drops view and map references. listAdapter, markerInfoMap and the feed are kept.
		mapView = null;
        outAndAboutFeaturesLocation = null;
        outAndAboutFeaturesListView = null;
        locationViewFlipper = null;
        outAndAboutFeaturesListMapButton = null;
        titleCenter = null;
        progressDialog = null;
    }
	
	public void addGxObservable(){
		// The key is the simple class name, "OutAndAboutFeaturesActivity", and removeGxObservable
		// uses the same key.
		activityController.addGxObservable(this.getClass().getSimpleName(), this);
	}
	
	public void removeGxObservable(){
		activityController.removeGxObservable(this.getClass().getSimpleName());
	}
	
	@Override
	public void setPageViewValue() {
		pageViewValue = "/OutAndAbout";
	}
	
	private void drawBaseLocationMarker() throws Exception {
		OutAndAboutLocation baseLocation = outAndAboutAdvancedFeed.getBaseLocation();
		List<ie.velvinor.lx.feeds.Location> primaryLocationList = new ArrayList<ie.velvinor.lx.feeds.Location>();
		primaryLocationList.add(baseLocation);
		// Coordinates are strings, and a non-numeric value makes parseDouble throw out of this
		// method into the caller's catch.
		LatLng latLng = new LatLng(Double.parseDouble(baseLocation.getLatitude()), Double.parseDouble(baseLocation.getLongitude()));
		Drawable markerDrawable = loadPropertyMarkerFromUrl(baseLocation);
		// Falls back to the bundled pin, as the other markers do, when there is no image name or
		// the fetch gives nothing.
		if(markerDrawable == null){
			markerDrawable = getResources().getDrawable(R.drawable.property_pin);
		}
		Marker marker = mapView.addMarker(new MarkerOptions().position(latLng)
				  .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)markerDrawable).getBitmap()))
				  .title(baseLocation.getTitle())
				  .snippet(baseLocation.getAddress()));
		OutAndAboutMarkerInfo markerInfo = new OutAndAboutMarkerInfo();
		// Unlike other markers, the overlay type here is the bare category name with no title
		// prefix, so showSelectedLocationOnMap finds this marker only by that name.
		markerInfo.overlayType = CategoryEnum.Properties.name();
		markerInfo.ignoreBalloonTap = false;
		markerInfo.location = baseLocation;
		markerInfoMap.put(marker, markerInfo);
	}
	
	/**
	 * Loads the marker icon for a location from the server.
	 */
	private Drawable loadPropertyMarkerFromUrl(ie.velvinor.lx.feeds.Location location) throws Exception {
		
		String imageName = null;
		Drawable theDrawable = null;

		// A non-empty custom image wins. Otherwise the default image is used, and when that is
		// null the method returns null without a fetch.
		if(location.getCustomImage() != null && location.getCustomImage().length() != 0){
			imageName = location.getCustomImage();
		} else {
			imageName = location.getDefaultImage();
		}

		if(imageName != null){
			
			String imageUrl;
			if(outAndAboutAdvancedFeed != null){
				imageUrl = outAndAboutAdvancedFeed.imageCacheUrl;
				// Sizes are in pixels for this screen. At a density of 2.0, 80 dp becomes 160 and
				// 126 dp becomes 252, giving "&wd=160&ht=252&im=" followed by the image name.
				int width = scaleToDimension(80);
				int height = scaleToDimension(126);
				imageUrl = imageUrl + "&wd="+width+"&ht="+height+"&im="+imageName;
			} else {
				// Without a loaded feed there is no cache URL, so the image name is appended to
				// the location's own base URL.
				imageUrl = location.getBaseUrl()+imageName;
			}
			theDrawable = DrawableManager.getInstance().fetchDrawable(imageUrl, getApplicationContext());

		}

		return theDrawable;
	}
	
	private int scaleToDimension(float scale){
		// applyDimension multiplies the dp value by the display density, and the cast truncates,
		// so 80 dp at density 1.5 gives 120.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, metrics);
	}
	
	private final void drawOverlayMarker(ie.velvinor.lx.feeds.Location location, String overlayType, Drawable overlayDrawable, int offset, boolean ignoreBalloonTap){
		
		LatLng latLng = new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
		OutAndAboutMarkerInfo markerInfo = new OutAndAboutMarkerInfo();
		// The key is title plus category, so a location titled "Pier" in category "Food" gets
		// "PierFood". showSelectedLocationOnMap must be given that combined string.
		markerInfo.overlayType = location.getTitle() + overlayType;
		markerInfo.ignoreBalloonTap = ignoreBalloonTap;
		markerInfo.location = location;
		
		Marker marker = mapView.addMarker(new MarkerOptions().position(latLng)
				  .title(location.getTitle())
				  .snippet(location.getAddress())
				  .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)overlayDrawable).getBitmap())));
		
		markerInfoMap.put(marker, markerInfo);
	}
	
	public void setUpCustomTitleBar() {

		// Runs once per title bar, because titleCenter stays set. resetContents calls this again,
		// but it does nothing unless destroyActivity has cleared titleCenter.
		if (customTitleSupported && titleCenter == null) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
			titleCenter = (TextView)findViewById(R.id.titleCenter);
			titleCenter.setText(feedLinkKey);
			listButtonLabel = getString(R.string.listButtonLabel);
			mapButtonLabel = getString(R.string.mapButtonLabel);
			outAndAboutFeaturesListMapButton = (Button)findViewById(R.id.titleRight);
			outAndAboutFeaturesListMapButton.setText(listButtonLabel);
			outAndAboutFeaturesListMapButton.setVisibility(Button.VISIBLE);
			outAndAboutFeaturesRefineButton = (Button)findViewById(R.id.titleLeft);
			outAndAboutFeaturesRefineButton.setText(getString(R.string.refineButtonLabel));
			// The arguments cross over: the list/map listener is given the refine button, and the
			// refine listener is given the list/map button. Only the refine path uses that other
			// button.
			listMapButtonOnClickListener = createHeaderButtonOnClickListener(outAndAboutFeaturesRefineButton, false);
			refineButtonOnClickListener = createHeaderButtonOnClickListener(outAndAboutFeaturesListMapButton, true);
			outAndAboutFeaturesListMapButton.setOnClickListener(listMapButtonOnClickListener);
			outAndAboutFeaturesRefineButton.setOnClickListener(refineButtonOnClickListener);
		}
	}
	
	private OnClickListener createHeaderButtonOnClickListener(final Button theOtherButton, final boolean refinePressed){
		
		return new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// A single listener type serves both header buttons. The flag chosen at creation
				// decides which screen a tap opens.
				if(refinePressed){
					showRefineView(view);
				} else {
					showListOrMapView(view);
				}
				
				hideKeyboardIfNecessary();
			}
			
			private void showListOrMapView(View view){
				
				// The view is chosen by the button's current text, which must equal an entry of
				// locationViewTitles ignoring case. With the list label showing, this selects the
				// list and relabels the button to the map label.
				String buttonLabel = ((Button)view).getText().toString();
				setSelectedView(buttonLabel);
				String nextLabel = (listButtonLabel.equalsIgnoreCase(buttonLabel)) ? mapButtonLabel : listButtonLabel;
				outAndAboutFeaturesListMapButton.setText(nextLabel);
				locationViewFlipper.setDisplayedChild(selectedViewIdx);
			}
			
			private void showRefineView(View view){
				
				// Fades out the list/map button and removes its listener so it cannot be tapped
				// while refine is open. fliptoCorrectChildView restores both.
				theOtherButton.startAnimation(fadeOutAnimation);
				theOtherButton.setOnClickListener(null);
				
				String selectedView = ((Button)view).getText().toString();
				// The title takes the refine button's text as it was before the button is
				// relabelled to Done.
				titleCenter.setText(selectedView);
				((Button)view).setText(R.string.doneButtonLabel);
				// The refine button's own listener is swapped for this Done handler.
				// fliptoCorrectChildView puts refineButtonOnClickListener back.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						outAndAboutFeaturesRefineButton.setText(R.string.refineButtonLabel);
						// Done always rebuilds the list when the list is the selected view, so the
						// new filter choice shows at once.
						fliptoCorrectChildView(selectedViewIdx, true);
					}
				});
				locationViewFlipper.setDisplayedChild(1);
			}
		};
	}
	
	private void setSelectedView(String selectedView) {
		// Store the user preferences via SharedPreferences.
		SharedPreferenceUtil.getInstance(this).putString(feedLinkKey + "_LocationView", selectedView);
		for(int i=0; i<locationViewTitles.length; i++){
			String locationViewTitle = locationViewTitles[i];
			// If several titles match, the last one wins. No match leaves selectedViewIdx
			// unchanged.
			if(locationViewTitle.equalsIgnoreCase(selectedView)){
				selectedViewIdx = i;
			}
		}
		renderMapOrListView();
	}
	
	private void setLastSelectedView() {
		String lastSelectedView = SharedPreferenceUtil.getInstance(this).getString(feedLinkKey + "_LocationView", null);
		for(int i=0; i<locationViewTitles.length; i++){
			String locationViewTitle = locationViewTitles[i];
			// A stored null never matches, because equalsIgnoreCase(null) is false, so a first run
			// falls through to index 0 below.
			if(locationViewTitle.equalsIgnoreCase(lastSelectedView)){
				selectedViewIdx = i;
			}
		}
		if(selectedViewIdx == -1){
			selectedViewIdx = 0;
		}
		outAndAboutFeaturesListMapButton.setText((selectedViewIdx == 2) ? mapButtonLabel : listButtonLabel);
	}
	
	private void renderMapOrListView(){
		// Index 0 draws the map and index 2 builds the list. Refine (1) and detail (3) draw
		// nothing here.
		if(selectedViewIdx == 0){
			drawOverlayMarkersForFilteredProperties();
		} else if(selectedViewIdx == 2){
			// Only rebuild the list if there is no adapter yet.
			initializeOutAndAboutListView(false);
		}
	}
	
	private void initialiseRefineView() {
		
		refineFeaturesRowsLayout = (LinearLayout)findViewById(R.id.refineCategoryLayout);
		// Clearing first keeps a rebuild after resetContents or a later launch from duplicating
		// rows.
		refineFeaturesRowsLayout.removeAllViews();
		List<OutAndAboutFeature> outAndAboutFeatures = outAndAboutAdvancedFeed.getOutAndAboutFeatures();
		
		if(outAndAboutFeatures != null && !outAndAboutFeatures.isEmpty()){
		
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
			
			for(int i=0; i<outAndAboutFeatures.size(); i++){
				OutAndAboutFeature outAndAboutFeature = outAndAboutFeatures.get(i);
				String categoryLabel = outAndAboutFeature.name;
				ViewGroup singleRowViewGroup = (ViewGroup)inflater.inflate(R.layout.outandabout_refine_row, null);
				
				final ImageView categoryImageView = (ImageView)singleRowViewGroup.findViewById(R.id.refineImage);
				ImageLoaderExecutor imageLoaderExecutor = ImageLoaderExecutor.getInstance();
				String featureImgUrl = outAndAboutAdvancedFeed.getBaseUrl()+outAndAboutFeature.image;
				// The image loads off the caller's path and arrives through this handler. A null
				// msg.obj leaves the row image as the layout left it.
				imageLoaderExecutor.execute(featureImgUrl, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.obj != null){
							categoryImageView.setImageDrawable((Drawable)msg.obj);
						}
					}
				}, getApplicationContext());
				
				TextView categoryLabelTextView = (TextView)singleRowViewGroup.findViewById(R.id.refineLabel);
				categoryLabelTextView.setText(categoryLabel);
	
				// The last row hides its divider, so n rows show n-1 dividers.
				if(i == outAndAboutFeatures.size()-1){
					View divider = singleRowViewGroup.findViewById(R.id.rowDivider);
					divider.setVisibility(View.GONE);
				}
				
				ToggleButton refineToggleButton = (ToggleButton)singleRowViewGroup.findViewById(R.id.refineToggle);
		        // The key "<feedLinkKey>refine_<id>" has no separator before refine. setChecked
		        // runs before the listener is attached, so restoring a stored filter neither
		        // writes the preference again nor calls the listener.
		        if(sharedPreferenceUtil.contains(feedLinkKey+"refine_"+outAndAboutFeature.id)){
		        	refineToggleButton.setChecked(true);
		        	outAndAboutAdvancedFeed.addToSelectedFilterList(outAndAboutFeature.id);
		        }
				refineToggleButton.setOnCheckedChangeListener(createRefineOnCheckedListener(outAndAboutFeature.id));
				refineFeaturesRowsLayout.addView(singleRowViewGroup);
			}
			updateMatchingResults();
			// The refine button is shown only when the feed has at least one feature.
			// fliptoCorrectChildView and showButtonsInTitle apply the same test.
			outAndAboutFeaturesRefineButton.setVisibility(Button.VISIBLE);
		} else {
			outAndAboutFeaturesRefineButton.setVisibility(Button.INVISIBLE);
		}
	}
	
	private OnCheckedChangeListener createRefineOnCheckedListener(final String refineId){
		
		return new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				
				if(isChecked){
					// The preference and the feed's selected filters change together, so a
					// restored screen re-applies exactly the toggles left on.
					SharedPreferenceUtil.getInstance(OutAndAboutFeaturesActivity.this).putString(feedLinkKey+"refine_"+refineId, "ON");
					outAndAboutAdvancedFeed.addToSelectedFilterList(refineId);
				} else {
					SharedPreferenceUtil.getInstance(OutAndAboutFeaturesActivity.this).remove(feedLinkKey+"refine_"+refineId);
					outAndAboutAdvancedFeed.removeFromSelectedFilterList(refineId);
				}
				updateMatchingResults();
			}
		};
	}
	
	private void updateMatchingResults(){
		// Refreshes the count shown on the refine screen after every toggle and list build.
		refineMatchingResultsTextView.setText(outAndAboutAdvancedFeed.getMatchingResults());
	}
	
	@Override
	public void onBackPressed(){
		
		int displayedChild = locationViewFlipper.getDisplayedChild();
		// Back from refine or detail returns to the chosen view instead of leaving the activity.
		// Only refine forces a list rebuild, so returning from detail keeps the list filter.
		if ( displayedChild == 1 || displayedChild == DETAIL_VIEW_IDX) {
			if(displayedChild == DETAIL_VIEW_IDX){
				outAndAboutAdvancedDetailRenderer.shrinkIfNecessary();
			}
            fliptoCorrectChildView(selectedViewIdx, (displayedChild == 1) ? true : false);
		} else {
			super.onBackPressed();
		}
	}
	
	public void fliptoCorrectChildView(int viewIdx, boolean forceRefresh){
		
		locationViewFlipper.setDisplayedChild(viewIdx);
		// Restores the feed title, which showRefineView or detail screens may have replaced.
		titleCenter.setText(feedLinkKey);
		
		// The branch follows selectedViewIdx, not the viewIdx argument. Callers pass
		// selectedViewIdx, so the two agree.
		if(selectedViewIdx == 2) {
			initializeOutAndAboutListView(forceRefresh);
		} else {
			// Hide the keyboard if necessary.
			hideKeyboardIfNecessary();
			drawOverlayMarkersForFilteredProperties();
		}
		
		// Re-attaches the listeners that showRefineView and hideButtonsInTitle removed.
		outAndAboutFeaturesListMapButton.setOnClickListener(listMapButtonOnClickListener);
		outAndAboutFeaturesListMapButton.startAnimation(fadeInAnimation);
		if(outAndAboutAdvancedFeed != null && outAndAboutAdvancedFeed.getOutAndAboutFeatures() != null && !outAndAboutAdvancedFeed.getOutAndAboutFeatures().isEmpty()){
			outAndAboutFeaturesRefineButton.setText(R.string.refineButtonLabel);
			outAndAboutFeaturesRefineButton.setOnClickListener(refineButtonOnClickListener);
			outAndAboutFeaturesRefineButton.startAnimation(fadeInAnimation);
		}
	}
	
	private void hideKeyboardIfNecessary(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit text's window token is used because it belongs to the same window as the whole
		// flipper.
		imm.hideSoftInputFromWindow(reduceLocationsEditText.getWindowToken(), 0);
	}
	
	private void initializeOutAndAboutListView(boolean forceRefresh){
		
		if(outAndAboutFeaturesListView == null){
			outAndAboutFeaturesListView = (ListView)findViewById(R.id.locationListView);
		}
		
		// Clearing the text fires the watcher. On the first build listAdapter is still null, so
		// the watcher does nothing.
		if(listAdapter == null || forceRefresh){
			
			reduceLocationsEditText.setText("");
			// The list is filtered, then sorted nearest-first when a fix exists, before the
			// adapter is built on it.
			locationsInView = outAndAboutAdvancedFeed.getLocationsMatchingSelectedFilters();
			calculateDistanceFromMe(locationsInView);
			listAdapter = new OutAndAboutFeaturesAdapter(getApplicationContext(), locationsInView, outAndAboutAdvancedFeed);
			outAndAboutFeaturesListView.setAdapter(listAdapter);
			outAndAboutFeaturesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
					
					hideKeyboardIfNecessary();
					// The item comes from the adapter rather than locationsInView, so positions
					// stay correct after filter text has narrowed the list.
					ie.velvinor.lx.feeds.Location location = (ie.velvinor.lx.feeds.Location)adapterView.getAdapter().getItem(position);
	        		outAndAboutAdvancedDetailRenderer = new OutAndAboutAdvancedDetailRenderer(locationDetailRelativeLayout, location, OutAndAboutFeaturesActivity.this, locationViewFlipper, DETAIL_VIEW_IDX);
	        		try {
						outAndAboutAdvancedDetailRenderer.render(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
			});
		}
		// Runs whether or not the adapter was rebuilt.
		updateMatchingResults();
	}

	@Override
	public boolean isHdpiDevice() {
		return isHdpiDevice;
	}
	
	@Override
	public void setOutAndAboutAdvancedDetailRenderer(OutAndAboutAdvancedDetailRenderer outAndAboutAdvancedDetailRenderer) {
		this.outAndAboutAdvancedDetailRenderer = outAndAboutAdvancedDetailRenderer;
	}
	
	/**
	 * Sets the distance of each location from the user's current location
	 * and sorts the locations by that distance.
	 */
	private void calculateDistanceFromMe(List<OutAndAboutLocation> locations) {

		// The unit comes from the "DISTANCE_METRIC" preference and defaults to "mls".
		String distanceMetric = SharedPreferenceUtil.getInstance(this).getString("DISTANCE_METRIC", "mls");
        
		// If for what ever reason, I do not have the current user's location then I can't show
		// the difference.
		if(this.outAndAboutFeaturesLocation != null){
			
			// Each location's distance is rewritten from the current fix in the unit chosen above.
			for(ie.velvinor.lx.feeds.Location location : locations){

				Location categoryItemLocation = new Location(LocationManager.NETWORK_PROVIDER);
				categoryItemLocation.setLatitude(Double.parseDouble(location.getLatitude()));
				categoryItemLocation.setLongitude(Double.parseDouble(location.getLongitude()));
	
				// distanceTo returns metres along the Earth's surface.
				float distanceMetres = this.outAndAboutFeaturesLocation.distanceTo(categoryItemLocation);
	
				// By default the metric will be miles so set the decimal places to right to 1.
				location.setDistance(calculateMetricValue(distanceMetres, distanceMetric));
			}
			
			// Sorts the caller's list in place, nearest first. For locationsInView, that is the
			// order refreshList then filters.
			Collections.sort(locations, new Comparator<ie.velvinor.lx.feeds.Location>() {
				@Override
				public int compare(ie.velvinor.lx.feeds.Location loc1, ie.velvinor.lx.feeds.Location loc2) {
					int retValue = 1;
					if(loc1 != null && loc1.getDistance() != null){
						retValue = loc1.getDistance().compareTo(loc2.getDistance());
					}
					return retValue;
				}
			});
		}
	}

	private void calculateDistanceFromMe(OutAndAboutLocation location){
		
		// Used per marker by the location listener. It sets one distance and does not sort.
		String distanceMetric = SharedPreferenceUtil.getInstance(this).getString("DISTANCE_METRIC", "mls");
        
		// If for what ever reason, I do not have the current user's location then I can't show
		// the difference.
		if(this.outAndAboutFeaturesLocation != null){

			Location categoryItemLocation = new Location(LocationManager.NETWORK_PROVIDER);
			categoryItemLocation.setLatitude(Double.parseDouble(location.getLatitude()));
			categoryItemLocation.setLongitude(Double.parseDouble(location.getLongitude()));

			float distanceMetres = this.outAndAboutFeaturesLocation.distanceTo(categoryItemLocation);

			// By default the metric will be miles so set the decimal places to right to 1.
			location.setDistance(calculateMetricValue(distanceMetres, distanceMetric));
			
		}
	}
	
	private BigDecimal calculateMetricValue(float distanceMetres, String distanceMetric){
		// BigDecimal(float) keeps the float's exact binary value, so the divide below rounds from
		// that value.
		BigDecimal distance = new BigDecimal(distanceMetres);
		BigDecimal metricDivider;
		// Any unit other than "kms" in any case, including the default "mls", gives miles.
		if("kms".equalsIgnoreCase(distanceMetric)){
			metricDivider = new BigDecimal("1000");
		} else {
			metricDivider = new BigDecimal("1609.344");
		}
		// One decimal place, half up. For example, 2500 metres gives 2.5 km or 1.6 miles (2500 /
		// 1609.344 ≈ 1.553).
		return distance.divide(metricDivider, 1, BigDecimal.ROUND_HALF_UP);
	}
	
	@Override
	public boolean createOptionsMenu(Menu menu){
		return activityController.createOptionsMenu(this, menu);
	}
	
    @Override
    public boolean optionsItemSelected(MenuItem menuItem){
    	return activityController.optionItemSelected(this, menuItem);
    }

	@Override
	public void resetContents() throws Exception {
		// Resets the model, empties the map, then reloads the feed asynchronously. The loading
		// handler redraws everything afterwards.
		if(lxModel != null){
			lxModel.reset();
		}
		// Clear the currently selected overlays.
		markerInfoMap.clear();
		mapView.clear();
		setUpCustomTitleBar();
		initializeModelAndFeed();
		// The list view reference is cleared so the next list build finds it again.
		// initializeModelAndFeed has already returned by this point.
		outAndAboutFeaturesListView = null;
	}
	
	@Override
	public void showSelectedLocationOnMap(String title, LatLng latLng) {
		if(locationsInView == null){
			drawOverlayMarkersForFilteredProperties();
		}
		// Every marker whose overlay type equals the given title opens its info window and moves
		// the camera to the given point at zoom 17.
		for(Marker marker : markerInfoMap.keySet()){
			if(markerInfoMap.get(marker).overlayType.equals(title)){
				marker.showInfoWindow();
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
			}
		}
	}
	
	@Override
	public void performListMapButtonClick() {
		titleCenter.setText(feedLinkKey);
		// The click goes through the list/map listener exactly as a user tap would, toggling the
		// view and its label.
		outAndAboutFeaturesListMapButton.performClick();
	}

	@Override
	public OutAndAboutAdvancedFeed getOutAndAboutAdvancedFeed() {
		return outAndAboutAdvancedFeed;
	}

	@Override
	public ViewFlipper getLocationViewFlipper() {
		return locationViewFlipper;
	}

	@Override
	public RelativeLayout getLocationDetailRelativeLayout() {
		return locationDetailRelativeLayout;
	}
	
	@Override
	public void hideButtonsInTitle() {
		// The refine button is faded only when it is in use. Both listeners are removed, so taps
		// on faded buttons do nothing until showButtonsInTitle runs.
		if(outAndAboutAdvancedFeed != null && outAndAboutAdvancedFeed.getOutAndAboutFeatures() != null && !outAndAboutAdvancedFeed.getOutAndAboutFeatures().isEmpty()){
			outAndAboutFeaturesRefineButton.startAnimation(fadeOutAnimation);
		}
		outAndAboutFeaturesListMapButton.startAnimation(fadeOutAnimation);
		outAndAboutFeaturesListMapButton.setOnClickListener(null);
		outAndAboutFeaturesRefineButton.setOnClickListener(null);
	}

	@Override
	public void showButtonsInTitle() {
		// Restores listeners in the reverse order of hideButtonsInTitle. The refine button stays
		// inert when the feed has no features.
		outAndAboutFeaturesListMapButton.setOnClickListener(listMapButtonOnClickListener);
		outAndAboutFeaturesListMapButton.startAnimation(fadeInAnimation);
		if(outAndAboutAdvancedFeed != null && outAndAboutAdvancedFeed.getOutAndAboutFeatures() != null && !outAndAboutAdvancedFeed.getOutAndAboutFeatures().isEmpty()){
			outAndAboutFeaturesRefineButton.setOnClickListener(refineButtonOnClickListener);
			outAndAboutFeaturesRefineButton.startAnimation(fadeInAnimation);
		}
	}
	
	
	@Override
	public void setCentreTitle(String centreTitle) {
		titleCenter.setText(centreTitle);
	}

	private void refreshList() {
        
		// The list is rebuilt on the UI thread after any layout already pending, never while the
		// list lays out an adapter whose content changed before its notification.
		Runnable rebuildList = new Runnable () {
            public void run() { 
            	
                listAdapter.clear(); 
                // Filters by case-insensitive prefix of title or address. An empty filter matches
                // every location, since substring(0, 0) is "".
                String filterCriteria = reduceLocationsEditText.getText().toString();
				for(int j=0; j<locationsInView.size(); j++){
					
					OutAndAboutLocation location = locationsInView.get(j);
					String title = (location.getTitle() != null) ? location.getTitle() : "";
					String address = (location.getAddress() != null) ? location.getAddress() : "";
					
					// When the filter is longer than the text, the whole text is compared and
					// cannot match. Filter "pi" matches "Pier", but filter "pierhead" does not.
					String titleMatcher = (filterCriteria.length() <= title.length()) ? title.substring(0, filterCriteria.length()) : title;
					String addressMatcher = (filterCriteria.length() <= address.length()) ? address.substring(0, filterCriteria.length()) : address;
					
					if(titleMatcher.equalsIgnoreCase(filterCriteria) || addressMatcher.equalsIgnoreCase(filterCriteria)){
						listAdapter.add(location);
					}
				}
                
				listAdapter.notifyDataSetChanged(); 
            }
        };
        // Posting to the edit text runs the rebuild on the UI thread after work already queued.
        reduceLocationsEditText.post(rebuildList);
	}

}
