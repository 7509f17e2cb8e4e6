/*
 * Shows a feed of places grouped into categories, either as markers on a map or as a list the user
 * drills down through, with a refine panel of category toggles that filters both. Creation starts
 * a background load of the feed, which posts a success or failure code to loadActivityHandler. On
 * success, the handler may ask once about using the device location, then builds the refine rows
 * and the map or list. A ViewFlipper holds the screens, and selectedViewIdx tracks which child to
 * return to: 0 is the map, 1 the refine panel, 2 the category list, 3 and 4 the drill-down lists,
 * and 5 the detail view. Shared preferences keyed by feedLinkKey keep the chosen view, the toggled
 * categories and a default view that is applied only once, while the device location supplies the
 * distances that sort the drill-down lists.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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
import ie.velvinor.lx.feeds.outandabout.OutAndAboutCategory;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutLocation;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutSubCategory;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Activity class for Out and About: Categories
 * 
 */
public class OutAndAboutCategoriesActivity extends LXMapActivity implements GxObservable, IOutAndAboutAdvancedActivity
{

	/**
	 * Result codes carried in Message.what from the feed-loading task in initializeModelAndFeed to
	 * loadActivityHandler.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;
	
	/**
	 * Static, so every instance shares it; createActivity sets it when the display is taller than
	 * 480 pixels, so a height of 800 sets it and a height of 480 does not.
	 */
	public static boolean isHdpiDevice;
	private LinearLayout selectCategoriesRowsLayout;
	private ProgressDialog progressDialog;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Labels from R.array.locationViewTitles, where each label's index is the flipper child shown
	 * for it; labels are matched case-insensitively against the list/map button text and the saved
	 * view label.
	 */
	private String[] locationViewTitles;
	/**
	 * Built once in setUpCustomTitleBar and kept so it can be reattached after showRefineView or
	 * hideButtonsInTitle detaches it from the button.
	 */
	private View.OnClickListener listMapButtonOnClickListener;
	private OutAndAboutAdvancedDetailRenderer outAndAboutAdvancedDetailRenderer;
	private GoogleMap mapView;
	private RelativeLayout locationDetailRelativeLayout;
	private ViewFlipper locationViewFlipper;

	private Button outAndAboutCategoriesSelectButton;
	private Button outAndAboutCategoriesListMapButton;
	private String listButtonLabel;

	private String mapButtonLabel;
	private TextView titleCenter;

	private boolean customTitleSupported;
	/**
	 * Flipper child to return to: -1 before any choice, 0 for the map and 2 for the category list,
	 * raised by one for each drill-down level and lowered by one on back.
	 */
	private int selectedViewIdx = -1;

	private View.OnClickListener selectButtonOnClickListener;
	/**
	 * Receives the load result from the background task and carries the screen setup on from
	 * there, or shows the error dialog.
	 */
	private final Handler loadActivityHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{

			case LOAD_SUCCESS:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// askForLocation is static and cleared by either answer, so the prompt appears
				// only until it has been answered once; its buttons call loadAndLaunchScreens
				// themselves, which is why the screens are not built here in that case.
				if (askForLocation)
				{
					askToUseLocation();
				}
				else
				{
					loadAndLaunchScreens();
				}
				break;
			case LOAD_FAILURE:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				showConnectionError();
				break;
			default:
				break;
			}

		}

		// Same dialog as the activity's own showConnectionError: its OK button finishes the
		// activity, because nothing usable was loaded.
		private void showConnectionError()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(OutAndAboutCategoriesActivity.this);
			builder.setMessage(R.string.connectToserverErrorMessage).setCancelable(true)
					.setTitle(getString(R.string.connectToServerErrorTitle))
					.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							OutAndAboutCategoriesActivity.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
	};

	private DisplayMetrics metrics;
	private OutAndAboutAdvancedFeed outAndAboutAdvancedFeed;
	/**
	 * Latest device fix from the map's location listener; it is null until the first change
	 * arrives, and while it is null every distance calculation is skipped.
	 */
	private Location outAndAboutCategoriesLocation;
	private Location outAndAboutLocation;
	private TextView matchingResultsLabelTextView;
	private TextView selectMatchingResultsTextView;
	/**
	 * Locations that pass the current category filters; recomputed whenever the map or the
	 * category list is rebuilt, and used as the base set for every drill-down list.
	 */
	private List<OutAndAboutLocation> locationsInView = new ArrayList<OutAndAboutLocation>();
	private ListView outAndAboutCategoriesListView;
	/**
	 * Titles pushed as the user drills down and read back by onBackPressed; cleared whenever the
	 * user switches between list and map.
	 */
	private LinkedList<String> headerTitleList = new LinkedList<String>();
	/**
	 * Links each map marker to its location and overlay type, for info-window taps, distance
	 * updates on location change and showSelectedLocationOnMap; it is cleared each time the map is
	 * cleared, so the two stay in step.
	 */
	private HashMap<Marker, OutAndAboutMarkerInfo> markerInfoMap = new HashMap<Marker, OutAndAboutMarkerInfo>();
	private LXModel lxModel;
	private LocationListener locationListener;
	/**
	 * Static like askForLocation, so a choice made once carries over to later instances; it
	 * decides whether the my-location layer and the location listener are switched on.
	 */
	private static boolean allowLocation;
	private static boolean askForLocation = true;

	public OutAndAboutCategoriesActivity()
	{
		super();
	}

	@Override
	public void createActivity(Bundle savedInstanceState)
	{
		try
		{
			/*
			 * Need to call this before setContentView!
			 */

			customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

			// Metrics are read before anything else because scaleToDimension later uses them to
			// size marker images.
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			setContentView(R.layout.outandabout_categories_view);

			if (metrics.heightPixels > 480)
			{
				isHdpiDevice = true;

			}

			// Runs after setContentView because it looks up the title bar views and creates the
			// header buttons that later steps and the load handler rely on.
			setUpCustomTitleBar();

			// Animations
			fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_anim);
			// Fill-after keeps each animation's end state, so a faded-out button stays hidden
			// instead of reappearing when the animation finishes.
			fadeInAnimation.setFillAfter(true);
			fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
			fadeOutAnimation.setFillAfter(true);

			locationViewFlipper = (ViewFlipper) findViewById(R.id.outAndAboutFlipper);
			locationViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			locationViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

			locationViewTitles = getResources().getStringArray(R.array.locationViewTitles);

			// The map comes from the fragment declared in the layout, so it can only be fetched
			// after setContentView.
			mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.outAndAboutMapView))
					.getMap();

			mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
			{

				@Override
				public void onInfoWindowClick(Marker marker)
				{
					// Every marker added through drawOverlayMarker or drawBaseLocationMarker has
					// an entry here, and the marker's location is handed to the tap handler.
					OutAndAboutMarkerInfo markerInfo = markerInfoMap.get(marker);
					
					OutAndAboutFeaturesBalloonTapHandler tapHandler = new OutAndAboutFeaturesBalloonTapHandler(
							markerInfo.location, lxModel, OutAndAboutCategoriesActivity.this, 5);
					// Failures in the tap handler are only logged, so the map stays usable after
					// them.
					try
					{
						tapHandler.handleTap(mapView, OutAndAboutCategoriesActivity.this);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
			});
			
			if (LXFeedManager.useAlternativeMapping)
			{
				mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}

			matchingResultsLabelTextView = (TextView) findViewById(R.id.matchingResultsLabel);
			selectMatchingResultsTextView = (TextView) findViewById(R.id.matchingResults);

			locationDetailRelativeLayout = (RelativeLayout) findViewById(R.id.locationDetailView);

			// Reflects a choice made in an earlier instance; on first launch allowLocation is
			// false until the prompt is answered.
			if (!allowLocation)
			{
				mapView.setMyLocationEnabled(false);
			}
			else
			{
				mapView.setMyLocationEnabled(true);
			}

			// Starts the asynchronous load; the rest of the screen setup continues from
			// loadActivityHandler once the feed arrives.
			initializeModelAndFeed();

		}
		catch (Exception e)
		{
			// Any failure during setup leads to the connection error dialog, whose OK button
			// finishes the activity.
			e.printStackTrace();
			/*
			 * Show connection error.
			 */
			showConnectionError();
		}
	}

	private void initializeModelAndFeed()
	{
		// The handler dismisses this dialog on either result; pauseActivity and destroyActivity
		// also dismiss it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingMessage), true);

		new AsyncTask<Void, Void, Message>()
		{
			protected Message doInBackground(Void... objects)
			{
				// Status starts as failure, so any exception below leaves LOAD_FAILURE in the
				// message.
				int status = LOAD_FAILURE;
				try
				{
					lxModel = new LXModel(getApplicationContext());
					// Boolean.valueOf gives false for a missing property or any value other than
					// "true", so getFeedData is the default path, and only "true" forces
					// getFeedDataFromWeb.
					boolean forceLoad = Boolean.valueOf(LXPropertiesUtil.getProperty("oanda.forceload",
							getApplicationContext()));
					if (!forceLoad)
					{
						outAndAboutAdvancedFeed = (OutAndAboutAdvancedFeed) lxModel.getFeedData(feedLinkKey,
								getApplicationContext(), FormatEnum.OutAndAboutCategories);
					}
					else
					{
						outAndAboutAdvancedFeed = (OutAndAboutAdvancedFeed) lxModel.getFeedDataFromWeb(feedLinkKey,
								getApplicationContext(), FormatEnum.OutAndAboutCategories);
					}

					// Marks the feed as the categories variant before success is reported.
					outAndAboutAdvancedFeed.isCategoriesFeed = true;
					status = LOAD_SUCCESS;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				Message loadMessage = new Message();
				loadMessage.what = status;

				return loadMessage;
			}

			// onPostExecute runs on the main thread; forwarding the message keeps all result
			// handling in loadActivityHandler.
			protected void onPostExecute(Message message)
			{
				super.onPostExecute(message);
				loadActivityHandler.sendMessage(message);
			}

		}.execute();
	}

	private void showConnectionError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectToserverErrorMessage).setCancelable(true)
				.setTitle(getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						OutAndAboutCategoriesActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Applies the feed's one-time default view, builds the refine rows and then renders the map or
	 * list, all behind a loading dialog.
	 */
	private void loadAndLaunchScreens()
	{
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingMessage), true);

		try
		{
			/*
			 * Check to see if we have a default view specified and whether we
			 * haven't launched it yet.
			 */
			int defaultView = -1;
			// defaultView is a numeric string; a non-number throws here and ends in the catch,
			// which shows the connection error.
			if (outAndAboutAdvancedFeed.defaultView != null)
			{
				defaultView = Integer.parseInt(outAndAboutAdvancedFeed.defaultView);
			}
			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);

			boolean performCategoryButtonClick = false;
			if (defaultView != -1)
			{
				// The key is written the first time a default is applied, so each default applies
				// once per feed. For example, with defaultView "2" and no key
				// "<feed>_defaultview_2" saved, the list is shown and the key is stored; on the
				// next launch the key exists, defaultView becomes -1 and the saved choice stands.
				if (sharedPreferenceUtil.contains(feedLinkKey + "_defaultview_" + defaultView))
				{
					defaultView = -1;
				}
				else
				{
					// Codes 1 and 4 select the map and code 2 selects the list; code 4 also opens
					// the refine panel further below.
					if (defaultView == 1)
					{
						selectedViewIdx = 0;
					}
					else if (defaultView == 2)
					{
						selectedViewIdx = 2;
					}
					else if (defaultView == 4)
					{
						selectedViewIdx = 0; // Just load the map in the
												// background
					}
				}

				if (defaultView != -1)
				{
					locationViewFlipper.setDisplayedChild(selectedViewIdx);
					// The button offers the other view: on the list (child 2) it shows the map
					// label, otherwise the list label.
					outAndAboutCategoriesListMapButton.setText((selectedViewIdx == 2) ? mapButtonLabel : listButtonLabel);
					// Write the SP key
					sharedPreferenceUtil.putInt(feedLinkKey + "_defaultview_" + defaultView, defaultView);

					if (defaultView == 4)
					{
						// The click is deferred until after rendering, so the refine panel opens
						// over a map that already has its markers.
						performCategoryButtonClick = true;
					}
				}
			}

			// The refine rows come first because they load the saved category toggles into the
			// feed's filter list, which renderMapOrListView then filters by.
			initialiseRefineView();

			renderMapOrListView();

			if (performCategoryButtonClick)
			{
				outAndAboutCategoriesSelectButton.performClick();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			/*
			 * Show connection error.
			 */
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			showConnectionError();
		}
		// Dismisses the dialog that this method opened at its start, on the success path as well
		// as the failure path.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Rebuilds the map from the feed's currently filtered locations, then adds the base location
	 * marker and zooms to fit all of the markers.
	 */
	private void drawOverlayMarkersForFilteredProperties()
	{
		locationsInView = outAndAboutAdvancedFeed.getLocationsMatchingSelectedFilters();
		// The info map and the map are cleared together, so no marker or entry survives from a
		// previous filter.
		markerInfoMap.clear();
		
		mapView.clear();
		
		Drawable marker = null;
		OutAndAboutLocation location = null;

		for (int i = 0; i < locationsInView.size(); i++)
		{
			marker = null;
			location = locationsInView.get(i);
			try
			{
				marker = loadPropertyMarkerFromUrl(location);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Falls back to the bundled pin when the location has no image name or the fetch fails
			// or returns nothing.
			if (marker == null)
			{
				marker = getResources().getDrawable(R.drawable.property_pin);
			}

			drawOverlayMarker(location, location.getCategory(), marker, 20, false);
		}

		// The base marker is drawn after the filtered ones; a failure there is only logged, so the
		// zoom still runs.
		try
		{
			drawBaseLocationMarker();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The zoom span covers every key in markerInfoMap, the base location marker included.
		MapUtils.zoomToSpan(mapView, markerInfoMap.keySet());
		
		
	}

	private void askToUseLocation()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String locationRequest = getString(R.string.locationRequest);
		// The request string holds a format placeholder, which is filled with the base location's
		// title.
		locationRequest = String.format(locationRequest, outAndAboutAdvancedFeed.getBaseLocation().getTitle());
		builder.setMessage(locationRequest).setCancelable(true)
				.setPositiveButton(getString(R.string.locationRequestOk), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Both flags are static, so the answer holds for later instances; the
						// listener is attached before loadAndLaunchScreens so the lists can use a
						// fix as soon as one arrives.
						allowLocation = true;
						mapView.setMyLocationEnabled(true);
						initializeUserLocation();
						askForLocation = false;
						loadAndLaunchScreens();
					}
				}).setNegativeButton(getString(R.string.locationRequestDontAllow), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						allowLocation = false;
						askForLocation = false;
						mapView.setMyLocationEnabled(false);
						// The warning is shown and the screens are loaded right away; the
						// warning's OK button does nothing more.
						showNoLocationWarning();
						loadAndLaunchScreens();
					}
				}).setTitle(getString(R.string.locationRequestTitle));

		AlertDialog alert = builder.create();
		alert.show();
	}



	/**
	 * Setting the listener replaces any earlier one; pauseActivity removes it and resumeActivity
	 * attaches it again when location is allowed.
	 */
	private void initializeUserLocation()
	{
		mapView.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
		{

			@Override
			public void onMyLocationChange(Location location)
			{
				// The stored fix is also what calculateDistanceFromMe measures from when it builds
				// list rows later.
				outAndAboutCategoriesLocation = location;
				
				// Each location change recomputes distances for every marker, in the DISTANCE_METRIC
				// preference used by the list views.
				for ( Marker marker : markerInfoMap.keySet() )
				{
					OutAndAboutMarkerInfo markerInfo = markerInfoMap.get(marker);
					calculateDistanceFromMe((OutAndAboutLocation) markerInfo.location);
				}
				
			}
		});

	}

	private void showNoLocationWarning()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String locationWarningMessage = getString(R.string.locationWarningMessage);
		builder.setMessage(locationWarningMessage).setCancelable(true)
				.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Carry on...

					}
				}).setTitle(getString(R.string.locationWarningTitle));

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void resumeActivity()
	{
		// A drill-down list (children 3 and 4) or a detail (5) is kept as it was, with its title and
		// selectedViewIdx, so back still walks up from it.
		if (locationViewFlipper != null && locationViewFlipper.getDisplayedChild() < 3)
		{
			// Restores the saved list/map choice and the matching button label before the view is
			// flipped.
			setLastSelectedView();
			titleCenter.setText(feedLinkKey);
			// Before the feed arrives, only the child is shown; once it exists,
			// fliptoCorrectChildView also redraws the markers or the list with the current
			// filters.
			if (outAndAboutAdvancedFeed == null)
			{
				locationViewFlipper.setDisplayedChild(selectedViewIdx);
			}
			else
			{
				fliptoCorrectChildView();
			}
		}
		if (allowLocation && mapView != null)
		{
			initializeUserLocation();
		}
	}

	@Override
	public void pauseActivity()
	{
		// Dismisses any loading dialog so none remains over the paused activity.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		if (mapView != null)
		{
			// Detached so no location updates arrive while paused; resumeActivity attaches the
			// listener again.
			mapView.setOnMyLocationChangeListener(null);
		}

	}

	@Override
	public void destroyActivity()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		mapView = null;
		outAndAboutCategoriesLocation = null;
		outAndAboutCategoriesListView = null;
		locationViewFlipper = null;
		outAndAboutCategoriesListMapButton = null;
		titleCenter = null;
		progressDialog = null;

	}

	@Override
	public void addGxObservable()
	{
		// Registered under the simple class name, which is the same key removeGxObservable
		// removes.
		activityController.addGxObservable(getClass().getSimpleName(), this);
	}

	@Override
	public void removeGxObservable()
	{
		activityController.removeGxObservable(getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue()
	{
		this.pageViewValue = "/OutAndAbout";
	}

	/**
	 * @throws Exception
	 */
	private void drawBaseLocationMarker() throws Exception
	{
		/* Draw the main base property marker */
		OutAndAboutLocation baseLocation = outAndAboutAdvancedFeed.getBaseLocation();

		List<ie.velvinor.lx.feeds.Location> primaryLocationList = new ArrayList<ie.velvinor.lx.feeds.Location>();
		primaryLocationList.add(baseLocation);

		// Coordinates are strings in the feed, so parseDouble throws on a bad value; the caller
		// catches and logs it.
		LatLng latLng = new LatLng(Double.parseDouble(baseLocation.getLatitude()),
				Double.parseDouble(baseLocation.getLongitude()));
		Drawable markerDrawable = loadPropertyMarkerFromUrl(baseLocation);
		// Falls back to the bundled pin, as the other markers do, when there is no image name or
		// the fetch gives nothing.
		if (markerDrawable == null)
		{
			markerDrawable = getResources().getDrawable(R.drawable.property_pin);
		}

		// The icon needs a BitmapDrawable, as the cast requires; the remote drawable and the
		// bundled pin both go through this cast.
		Marker marker = mapView.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) markerDrawable).getBitmap()))
				.title(baseLocation.getTitle()).snippet(baseLocation.getAddress()));

		OutAndAboutMarkerInfo markerInfo = new OutAndAboutMarkerInfo();
		// Unlike drawOverlayMarker, which stores the title plus the category, the base marker
		// stores only the Properties category name as its overlayType.
		markerInfo.overlayType = CategoryEnum.Properties.name();
		markerInfo.ignoreBalloonTap = false;
		markerInfo.location = baseLocation;

		markerInfoMap.put(marker, markerInfo);

	}

	/**
	 * @param location
	 * @return
	 * @throws Exception
	 */
	private Drawable loadPropertyMarkerFromUrl(OutAndAboutLocation location) throws Exception
	{

		String imageName = null;
		// The custom image wins when it is non-empty; otherwise the default image is used, and if
		// both are absent the method returns null without fetching.
		if (location.getCustomImage() == null || location.getCustomImage().length() == 0)
		{
			imageName = location.getDefaultImage();
		}
		else
		{
			imageName = location.getCustomImage();
		}

		Drawable theDrawable = null;
		if (imageName != null)
		{
			String imageUrl = "";
			// With a feed loaded, the image goes through the feed's image cache URL with a pixel
			// width, height and name appended; at density 1.5 this adds
			// "&wd=120&ht=189&im=<name>". Without a feed, the location's base URL is joined to the
			// name.
			if (outAndAboutAdvancedFeed != null)
			{
				imageUrl = outAndAboutAdvancedFeed.imageCacheUrl;
				int width = scaleToDimension(80f);
				int height = scaleToDimension(126f);
				imageUrl += "&wd=" + width + "&ht=" + height + "&im=" + imageName;
			}
			else
			{
				imageUrl = location.getBaseUrl() + imageName;
			}
			theDrawable = DrawableManager.getInstance().fetchDrawable(imageUrl, getApplicationContext());
		}
		return theDrawable;

	}

	private int scaleToDimension(float scale)
	{
		// Converts dp to pixels for the current density; for example, 80 at density 2.0 gives 160,
		// and the int cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, metrics);
	}

	private final void drawOverlayMarker(ie.velvinor.lx.feeds.Location location, String overlayType,
			Drawable overlayDrawable, int offset, boolean ignoreBalloonTap)
	{
		// Adds one marker for a filtered location and records it in markerInfoMap; the drawable
		// must be a BitmapDrawable.
		LatLng latLng = new LatLng(Double.parseDouble(location.getLatitude()),
				Double.parseDouble(location.getLongitude()));

		OutAndAboutMarkerInfo markerInfo = new OutAndAboutMarkerInfo();
		// The title followed by the category string is the key that showSelectedLocationOnMap
		// compares against its title argument.
		markerInfo.overlayType = location.getTitle() + overlayType;
		markerInfo.ignoreBalloonTap = ignoreBalloonTap;
		markerInfo.location = location;

		Marker marker = mapView.addMarker(new MarkerOptions().position(latLng).title(location.getTitle())
				.snippet(location.getAddress())
				.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) overlayDrawable).getBitmap())));

		markerInfoMap.put(marker, markerInfo);
	}

	public void setUpCustomTitleBar()
	{
		// Does nothing when the custom title is unsupported; the titleCenter check lets
		// resetContents call this again without rebuilding the buttons.
		if (customTitleSupported)
		{
			if (titleCenter == null)
			{
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
				titleCenter = (TextView) findViewById(R.id.titleCenter);
				titleCenter.setText(feedLinkKey);

				/*
				 * Set the labels for the buttons
				 */
				listButtonLabel = getString(R.string.listButtonLabel);

				mapButtonLabel = getString(R.string.mapButtonLabel);
				outAndAboutCategoriesListMapButton = (Button) findViewById(R.id.titleRight);
				outAndAboutCategoriesListMapButton.setText(listButtonLabel);
				outAndAboutCategoriesListMapButton.setVisibility(View.VISIBLE);

				outAndAboutCategoriesSelectButton = (Button) findViewById(R.id.titleLeft);
				outAndAboutCategoriesSelectButton.setText(getString(R.string.categoriesButtonLabel));

				// The arguments cross over: the list/map button's listener gets the select button
				// as "the other button" with refinePressed false, while the select button's
				// listener gets the list/map button with refinePressed true.
				listMapButtonOnClickListener = createHeaderButtonOnClickListener(outAndAboutCategoriesSelectButton,
						false);
				selectButtonOnClickListener = createHeaderButtonOnClickListener(outAndAboutCategoriesListMapButton,
						true);

				outAndAboutCategoriesListMapButton.setOnClickListener(listMapButtonOnClickListener);
				outAndAboutCategoriesSelectButton.setOnClickListener(selectButtonOnClickListener);
			}
		}
	}

	private View.OnClickListener createHeaderButtonOnClickListener(final Button theOtherButton,
			final boolean refinePressed)
	{
		return new View.OnClickListener()
		{
			// refinePressed fixes, when the listener is built, whether a click opens the refine
			// panel or toggles between list and map.
			public void onClick(View view)
			{
				if (refinePressed)
				{
					showRefineView(view);
				}
				else
				{
					showListOrMapView(view);
				}
			}

			private void showListOrMapView(View view)
			{
				// The button text names the view to switch to: a click on "List" selects the index
				// of that label, and the button then offers the map label.
				String buttonLabel = ((Button) view).getText().toString();
				setSelectedView(buttonLabel);
				String nextLabel = (listButtonLabel.equalsIgnoreCase(buttonLabel)) ? mapButtonLabel : listButtonLabel;
				outAndAboutCategoriesListMapButton.setText(nextLabel);
				// Switching top-level views abandons any drill-down, so the saved titles are
				// dropped and the feed title is restored.
				headerTitleList.clear();
				titleCenter.setText(feedLinkKey);
				locationViewFlipper.setDisplayedChild(selectedViewIdx);
			}

			private void showRefineView(View view)
			{
				// While the refine panel is open, the other button is faded out and inert, so the
				// user can only leave through Done or back.
				theOtherButton.startAnimation(fadeOutAnimation);
				theOtherButton.setOnClickListener(null);
				String selectedView = ((Button) view).getText().toString();
				titleCenter.setText(selectedView);
				((Button) view).setText(R.string.doneButtonLabel);
				// Replaces this button's own listener; fliptoCorrectChildView later restores
				// selectButtonOnClickListener when the feed has categories.
				view.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						outAndAboutCategoriesSelectButton.setText(R.string.categoriesButtonLabel);
						fliptoCorrectChildView();
					}
				});
				locationViewFlipper.setDisplayedChild(1);
			}
		};
	}

	/**
	 * @param selectedView
	 */
	private void setSelectedView(String selectedView)
	{

		// Saved under feedLinkKey + "_LocationView" so that resumeActivity can restore the choice
		// through setLastSelectedView.
		SharedPreferenceUtil.getInstance(this).putString(feedLinkKey + "_LocationView", selectedView);
		// Matching is case-insensitive; if no title matches, selectedViewIdx is left unchanged,
		// and if several match, the last one wins.
		for (int i = 0; i<this.locationViewTitles.length; i++)
		{
			String locationViewTitle = locationViewTitles[i];
			if (locationViewTitle.equalsIgnoreCase(selectedView))
			{
				selectedViewIdx = i;
			}
		}
		renderMapOrListView();

	}

	private void setLastSelectedView()
	{
		// Returns null when nothing was saved; equalsIgnoreCase(null) is false, so the index is
		// then left as it was.
		String lastSelectedView = SharedPreferenceUtil.getInstance(this).getString(feedLinkKey + "_LocationView",
				null);

		for (int i = 0; i < locationViewTitles.length; i++)
		{
			String locationViewTitle = locationViewTitles[i];
			if (locationViewTitle.equalsIgnoreCase(lastSelectedView))
			{
				selectedViewIdx = i;
			}
		}

		// With nothing saved and no earlier choice, the map (child 0) is the default.
		if (selectedViewIdx == -1)
		{
			selectedViewIdx = 0;
		}

		outAndAboutCategoriesListMapButton.setText((selectedViewIdx == 2) ? mapButtonLabel : listButtonLabel);

	}
	
	private void renderMapOrListView()
	{
		// Only children 0 and 2 are drawn here; the deeper levels are built by their click
		// handlers.
		if (selectedViewIdx == 0)
		{
			drawOverlayMarkersForFilteredProperties();
		}
		else if (selectedViewIdx == 2)
		{
			initializeOutAndAboutListView();
		}
	}

	private void initialiseRefineView()
	{
		selectCategoriesRowsLayout = (LinearLayout) findViewById(R.id.refineCategoryLayout);
		// Cleared first so that a reload through resetContents does not add a second set of rows.
		selectCategoriesRowsLayout.removeAllViews();

		List<OutAndAboutCategory> outAndAboutCategories = outAndAboutAdvancedFeed.getOutAndAboutCategories();
		if (outAndAboutCategories != null && !outAndAboutCategories.isEmpty())
		{
			OutAndAboutCategory outAndAboutCategory = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String categoryLabel = null;
			TextView labelTextView = null;
			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
			for (int i = 0; i < outAndAboutCategories.size(); i++)
			{
				outAndAboutCategory = outAndAboutCategories.get(i);
				categoryLabel = outAndAboutCategory.title;
				ViewGroup singleRowViewGroup = (ViewGroup) inflater.inflate(R.layout.outandabout_refine_row, null);

				/* Download the image */
				final ImageView categoryImageView = (ImageView) singleRowViewGroup.findViewById(R.id.refineImage);
				ImageLoaderExecutor imageLoaderExecutor = ImageLoaderExecutor.getInstance();
				// Each category icon is the feed's base URL plus the category's image name, loaded
				// off the main thread; the handler sets it only when a drawable comes back.
				String featureImgUrl = outAndAboutAdvancedFeed.getBaseUrl() + outAndAboutCategory.image;
				imageLoaderExecutor.execute(featureImgUrl, new Handler()
				{
					public void handleMessage(Message msg)
					{
						if (msg.obj != null)
						{
							categoryImageView.setImageDrawable((Drawable) msg.obj);
						}
					}
				}, getApplicationContext());

				labelTextView = (TextView) singleRowViewGroup.findViewById(R.id.refineLabel);
				labelTextView.setText(categoryLabel);

				// The last row hides its divider.
				if (i == (outAndAboutCategories.size() - 1))
				{
					singleRowViewGroup.findViewById(R.id.rowDivider).setVisibility(View.GONE);
				}
				ToggleButton refineToggleButton = (ToggleButton) singleRowViewGroup.findViewById(R.id.refineToggle);

				// The saved toggle and its filter are restored before the listener is attached
				// below, so restoring neither rewrites the preference nor runs
				// updateMatchingResults for every row.
				if (sharedPreferenceUtil.contains(feedLinkKey + "category_" + outAndAboutCategory.id))
				{
					refineToggleButton.setChecked(true);
					outAndAboutAdvancedFeed.addToSelectedFilterList(outAndAboutCategory.id);
				}

				refineToggleButton.setOnCheckedChangeListener(createRefineOnCheckedListener(outAndAboutCategory.id));
				selectCategoriesRowsLayout.addView(singleRowViewGroup);
			}
			// The count is updated once, after all rows and their restored filters are in place.
			updateMatchingResults();
			outAndAboutCategoriesSelectButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no categories the select button is hidden; the same check guards its animations
			// in fliptoCorrectChildView, hideButtonsInTitle and showButtonsInTitle.
			outAndAboutCategoriesSelectButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @param categoryId
	 * @return
	 */
	private CompoundButton.OnCheckedChangeListener createRefineOnCheckedListener(final String categoryId)
	{
		return new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{

				if (isChecked)
				{
					// Same key that initialiseRefineView checks with contains; only the key's
					// presence matters, and "ON" is just a marker value.
					SharedPreferenceUtil.getInstance(OutAndAboutCategoriesActivity.this).putString(
							feedLinkKey + "category_" + categoryId, "ON");
					outAndAboutAdvancedFeed.addToSelectedFilterList(categoryId);
				}
				else
				{
					SharedPreferenceUtil.getInstance(OutAndAboutCategoriesActivity.this).remove(
							feedLinkKey + "category_" + categoryId);
					outAndAboutAdvancedFeed.removeFromSelectedFilterList(categoryId);
				}

				// The count is refreshed after every toggle; the map or list picks up the new
				// filter when it is next rebuilt.
				updateMatchingResults();
			}
		};
	}

	private void updateMatchingResults()
	{
		// With no category selected, the user is asked to pick one and the count is hidden.
		if (outAndAboutAdvancedFeed.noFiltersSelected())
		{
			matchingResultsLabelTextView.setText(R.string.pleaseSelectACategoryLabel);
			selectMatchingResultsTextView.setVisibility(View.GONE);
		}
		else
		{
			matchingResultsLabelTextView.setText(R.string.refineMatchingResults);
			selectMatchingResultsTextView.setVisibility(View.VISIBLE);
			selectMatchingResultsTextView.setText(outAndAboutAdvancedFeed.getMatchingResults());
		}
	}

	@Override
	public void onBackPressed()
	{
		/*
		 * Back just shows previous view depending on selected button
		 */
		int displayedChild = locationViewFlipper.getDisplayedChild();
		// Children 0 and 2 are the top-level views, so back there falls through to the default
		// behaviour.
		if (displayedChild == 0 || displayedChild == 2)
		{
			super.onBackPressed();
		}
		else if (displayedChild == 3 || displayedChild == 4)
		{
			// poll takes the head of headerTitleList; when the list is empty, the feed title is
			// used instead.
			String headerTitle = headerTitleList.poll();
			if (headerTitle == null)
			{
				headerTitle = feedLinkKey;
			}
			titleCenter.setText(headerTitle);

			locationViewFlipper.showPrevious();
			// Lowered together with showPrevious, so selectedViewIdx keeps pointing at the
			// displayed drill-down level.
			selectedViewIdx--;

		}
		else
		{
			// The remaining children, the refine panel (1) and the detail view (5), both go back
			// to the current top-level view; the detail renderer shrinks first.
			if (displayedChild == 5)
			{
				outAndAboutAdvancedDetailRenderer.shrinkIfNecessary();
			}
			fliptoCorrectChildView();
		}
	}

	public void fliptoCorrectChildView()
	{
		/*
		 * First flip to the correct view - child index is 0 for first view
		 */
		locationViewFlipper.setDisplayedChild(selectedViewIdx);
		titleCenter.setText(feedLinkKey);

		/*
		 * Now reinitialise views if necessary
		 */

		if (selectedViewIdx == 2)
		{
			initializeOutAndAboutListView();
		}
		else if (selectedViewIdx == 0)
		{
			drawOverlayMarkersForFilteredProperties();
		}

		/*
		 * Last of all animate in the map button
		 */
		outAndAboutCategoriesListMapButton.setOnClickListener(listMapButtonOnClickListener);
		outAndAboutCategoriesListMapButton.startAnimation(fadeInAnimation);

		// The select button's listener and animation are restored only when there are categories,
		// matching its visibility in initialiseRefineView.
		if (outAndAboutAdvancedFeed != null && outAndAboutAdvancedFeed.getOutAndAboutCategories() != null
				&& !outAndAboutAdvancedFeed.getOutAndAboutCategories().isEmpty())
		{
			outAndAboutCategoriesSelectButton.setText(R.string.categoriesButtonLabel);
			outAndAboutCategoriesSelectButton.setOnClickListener(selectButtonOnClickListener);
			outAndAboutCategoriesSelectButton.startAnimation(fadeInAnimation);
		}
	}

	private void initializeOutAndAboutListView()
	{

		// Builds the top-level list with one row per selected category among the filtered
		// locations; a tap opens either that category's locations or its subcategories.
		locationsInView = outAndAboutAdvancedFeed.getLocationsMatchingSelectedFilters();

		outAndAboutCategoriesListView = (ListView) findViewById(R.id.locationListView);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> categoryItemMap = null;
		OutAndAboutCategory outAndAboutCategory = null;
		List<OutAndAboutCategory> categories = outAndAboutAdvancedFeed
				.getSelectedOutAndAboutCategories(locationsInView);
		for (int i = 0; i < categories.size(); i++)
		{
			outAndAboutCategory = categories.get(i);
			categoryItemMap = new HashMap<String, Object>();
			categoryItemMap.put("title", outAndAboutCategory.title);
			categoryItemMap.put("category", outAndAboutCategory.id);
			categoryItemMap.put("drawable", outAndAboutCategory.image);
			listItems.add(categoryItemMap);
		}
		outAndAboutCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				ListView categoryListView = (ListView) findViewById(R.id.outAndAboutCategoryListView);

				List<Map<String, Object>> categoryListItems = new ArrayList<Map<String, Object>>();
				Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(position);

				String titleBarLabel = (String) data.get("title");
				String categoryId = (String) data.get("category");
				OutAndAboutCategory outAndAboutCategory = outAndAboutAdvancedFeed.getCategoryById(categoryId);

				// A category without subcategories goes straight to its locations; otherwise an
				// intermediate subcategory list is shown.
				if (outAndAboutCategory.outAndAboutSubCategories.isEmpty())
				{
					getDefaultList(categoryId, titleBarLabel, data.get("drawable"));
				}
				else
				{
					getSubCategories(outAndAboutCategory.outAndAboutSubCategories, categoryId, titleBarLabel,
							data.get("drawable"));
				}
			}
		});
		outAndAboutCategoriesListView.setAdapter(new OutAndAboutListAdapter(this, listItems));

	}

	private List<Map<String, Object>> getDefaultList(String categoryId, String titleBarLabel, Object drawable)
	{
		// Shows the locations of one category as the next flipper level, ordered by distance when
		// a fix is known.
		List<OutAndAboutLocation> categoryLocations = outAndAboutAdvancedFeed.getCategoryLocations(categoryId,
				locationsInView);
		List<Map<String, Object>> categoryListItems = new ArrayList<Map<String, Object>>();
		ListView categoryOutAndAboutListView = (ListView) findViewById(R.id.outAndAboutCategoryListView);

		Map<String, Object> categoryItemMap = null;
		// Sorts in place before the rows are built, so the rows follow distance order; with no fix
		// the order is unchanged and each row carries whatever distance its location already
		// holds, if any.
		calculateDistanceFromMe(categoryLocations);

		for (ie.velvinor.lx.feeds.Location location : categoryLocations)
		{
			categoryItemMap = new HashMap<String, Object>();
			categoryItemMap.put("title", location.getTitle());
			categoryItemMap.put("drawable", drawable);
			categoryItemMap.put("distance", location.getDistance());
			categoryItemMap.put("location", location);
			categoryListItems.add(categoryItemMap);
		}

		categoryOutAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(position);
				// The renderer gets the detail layout, the location, this activity, the flipper
				// and 5, the detail child; render(true) draws it, and any error is only logged.
				outAndAboutAdvancedDetailRenderer = new OutAndAboutAdvancedDetailRenderer(
						locationDetailRelativeLayout, (OutAndAboutLocation) data.get("location"),
						OutAndAboutCategoriesActivity.this, locationViewFlipper, 5);

				try
				{
					outAndAboutAdvancedDetailRenderer.render(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		categoryOutAndAboutListView
				.setAdapter(new OutAndAboutListAdapter(getApplicationContext(), categoryListItems));
		// The current title is pushed before it is replaced, so onBackPressed can restore it.
		headerTitleList.add(titleCenter.getText().toString());
		titleCenter.setText(titleBarLabel);

		// showNext and the increment go together, so from the list (child 2) both move to 3.
		locationViewFlipper.showNext();
		selectedViewIdx++;

		return categoryListItems;
	}

	private List<Map<String, Object>> getSubCategories(List<OutAndAboutSubCategory> subCategories,
			final String categoryId, String titleBarLabel, Object drawable)
	{
		// Shows a category's subcategories as the next level, framed by a "Show All" row and, when
		// needed, an "Other" row.
		List<Map<String, Object>> categoryListItems = new ArrayList<Map<String, Object>>();
		ListView categoryOutAndAboutListView = (ListView) findViewById(R.id.outAndAboutCategoryListView);

		/*
		 * Add show all option
		 */
		Map<String, Object> showAllCategoryMap = new HashMap<String, Object>();
		showAllCategoryMap.put("title", "Show All");
		showAllCategoryMap.put("drawable", drawable);
		// "-1" and "-2" are sentinel ids that are never real subcategories; with parentcategory
		// they route the click below.
		showAllCategoryMap.put("category", "-1");
		showAllCategoryMap.put("parentcategory", categoryId);
		categoryListItems.add(showAllCategoryMap);

		for (int j = 0; j < subCategories.size(); j++)
		{
			OutAndAboutSubCategory outAndAboutSubCategory = subCategories.get(j);
			Map<String, Object> categoryItemMap = new HashMap<String, Object>();
			categoryItemMap.put("title", outAndAboutSubCategory.title);
			categoryItemMap.put("drawable", drawable);
			categoryItemMap.put("category", outAndAboutSubCategory.id);

			categoryListItems.add(categoryItemMap);
		}

		// "Other" is added only when some filtered location has no subcategory.
		if (outAndAboutAdvancedFeed.hasLocationsWithoutSubCategory(locationsInView))
		{
			Map<String, Object> otherCategoryMap = new HashMap<String, Object>();
			otherCategoryMap.put("title", "Other");
			otherCategoryMap.put("drawable", drawable);
			otherCategoryMap.put("category", "-2");
			otherCategoryMap.put("parentcategory", categoryId);
			categoryListItems.add(otherCategoryMap);
		}

		categoryOutAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				ListView subCategoryOutAndAboutListView = (ListView) findViewById(R.id.outAndAboutSubCategoryListView);

				List<Map<String, Object>> subCategoryListItems = new ArrayList<Map<String, Object>>();
				Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(position);
				String titleBarLabel = (String) data.get("title");
				final String subCategoryId = (String) data.get("category");

				List<OutAndAboutLocation> subCategoryLocations = null;
				// "-1" lists every filtered location of the parent category, "-2" those of the
				// parent without a subcategory, and any other id those in that subcategory.
				if ("-1".equals(subCategoryId))
				{
					subCategoryLocations = outAndAboutAdvancedFeed.getCategoryLocations(
							(String) data.get("parentcategory"), locationsInView);
				}
				else if ("-2".equals(subCategoryId))
				{
					subCategoryLocations = outAndAboutAdvancedFeed.getLocationsWithoutSubCategory(
							(String) data.get("parentcategory"), locationsInView);
				}
				else
				{
					subCategoryLocations = outAndAboutAdvancedFeed.getLocationsMatchingSubCategory(subCategoryId,
							locationsInView);
				}

				Map<String, Object> categoryItemMap = null;

				// Sorts the chosen locations by distance from the current fix before the rows are
				// built, as getDefaultList does.
				calculateDistanceFromMe(subCategoryLocations);

				for (OutAndAboutLocation location : subCategoryLocations)
				{
					categoryItemMap = new HashMap<String, Object>();
					categoryItemMap.put("title", location.getTitle());
					categoryItemMap.put("drawable", data.get("drawable"));
					categoryItemMap.put("distance", location.getDistance());
					categoryItemMap.put("location", location);
					subCategoryListItems.add(categoryItemMap);
				}

				subCategoryOutAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
					{
						Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(position);
						outAndAboutAdvancedDetailRenderer = new OutAndAboutAdvancedDetailRenderer(
								locationDetailRelativeLayout, (OutAndAboutLocation) data.get("location"),
								OutAndAboutCategoriesActivity.this, locationViewFlipper, 5);

						try
						{
							outAndAboutAdvancedDetailRenderer.render(true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});
				subCategoryOutAndAboutListView.setAdapter(new OutAndAboutListAdapter(getApplicationContext(),
						subCategoryListItems));
				headerTitleList.add(titleCenter.getText().toString());
				titleCenter.setText(titleBarLabel);

				// Moves from the subcategory list to the next level and keeps selectedViewIdx in
				// step, so back returns here.
				locationViewFlipper.showNext();
				selectedViewIdx++;
			}

		});

		categoryOutAndAboutListView.setAdapter(new OutAndAboutListAdapter(this, categoryListItems));
		titleCenter.setText(titleBarLabel);

		// Shows the subcategory list as the next flipper child, so from child 2 both the flipper
		// and the index move to 3.
		locationViewFlipper.showNext();
		selectedViewIdx++;

		return categoryListItems;
	}

	@Override
	public boolean isHdpiDevice()
	{
		return isHdpiDevice;
	}

	@Override
	public void setOutAndAboutAdvancedDetailRenderer(OutAndAboutAdvancedDetailRenderer outAndAboutAdvancedDetailRenderer)
	{
		this.outAndAboutAdvancedDetailRenderer = outAndAboutAdvancedDetailRenderer;
	}

	public class OutAndAboutListAdapter extends BaseAdapter
	{

		private LayoutInflater inflater = null;

		private final List<Map<String, Object>> listItems;
		private ImageLoaderExecutor imageLoaderExecutor;
		private String distanceMetric;

		public OutAndAboutListAdapter(Context context, List<Map<String, Object>> items)
		{
			listItems = items;
			inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			imageLoaderExecutor = ImageLoaderExecutor.getInstance();
			// The unit is read once, when the adapter is built, with "mls" as the default, so a
			// row shows for example "1.6 mls".
			distanceMetric = SharedPreferenceUtil.getInstance(OutAndAboutCategoriesActivity.this).getString(
					"DISTANCE_METRIC", "mls");
		}

		public int getCount()
		{
			return listItems.size();
		}

		public Object getItem(int position)
		{
			return listItems.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			// The cast holds because every item list in this class is built from HashMaps.
			HashMap<String, Object> data = (HashMap<String, Object>) listItems.get(position);

			BigDecimal distanceValue = (BigDecimal) data.get("distance");

			ViewHolder holder;

			// A recycled row reuses the child views cached in its tag instead of looking them up
			// again.
			if (convertView == null)
			{
				rowView = inflater.inflate(R.layout.outandabout_row, null);
				holder = new ViewHolder();
				holder.category = (TextView) rowView.findViewById(R.id.categoryRowTitle);
				holder.categoryImage = (ImageView) rowView.findViewById(R.id.categoryRowImage);
				holder.distance = (TextView) rowView.findViewById(R.id.categoryDistanceItem);
				rowView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) rowView.getTag();
			}
			holder.category.setText((String) data.get("title"));

			// Category rows carry the category's image name, and location rows carry their parent
			// category's image, so both resolve against the feed's base URL.
			String categoryImgUrl = outAndAboutAdvancedFeed.getBaseUrl() + data.get("drawable");

			final ViewHolder rowHolder = holder;

			imageLoaderExecutor.execute(categoryImgUrl, new Handler()
			{
				public void handleMessage(Message msg)
				{
					if (msg.obj != null)
					{
						rowHolder.categoryImage.setImageDrawable((Drawable) msg.obj);
					}
				}
			}, getApplicationContext());

			// Rows without a distance hide the text while keeping the row's layout.
			if (distanceValue != null)
				holder.distance.setText(distanceValue.toString() + " " + distanceMetric);
			else
			{
				holder.distance.setVisibility(View.INVISIBLE);
			}

			return rowView;

		}

		public class ViewHolder
		{
			public TextView category;
			public ImageView categoryImage;
			public TextView distance;
		}
	}

	@Override
	public void setCentreTitle(String centreTitle)
	{
		titleCenter.setText(centreTitle);
	}

	/**
	 * @param locations
	 */
	private void calculateDistanceFromMe(List<OutAndAboutLocation> locations)
	{
		// Gives each location its distance from the current fix in the preferred unit, then sorts
		// the list in place, nearest first.
		String distanceMetric = SharedPreferenceUtil.getInstance(OutAndAboutCategoriesActivity.this).getString(
				"DISTANCE_METRIC", "mls");

		// With no fix yet, neither the distances nor the order change.
		if (outAndAboutCategoriesLocation != null)
		{
			for (ie.velvinor.lx.feeds.Location location : locations)
			{
				Location categoryItemLocation = new Location(LocationManager.NETWORK_PROVIDER);
				categoryItemLocation.setLatitude(Double.parseDouble(location.getLatitude()));
				categoryItemLocation.setLongitude(Double.parseDouble(location.getLongitude()));
				float distanceMetres = outAndAboutCategoriesLocation.distanceTo(categoryItemLocation);
				location.setDistance(calculateMetricValue(distanceMetres, distanceMetric));
			}

			// Sorts in ascending order; when the first location or its distance is null, the
			// comparator returns 1, which moves that location later.
			Collections.sort(locations, new Comparator<ie.velvinor.lx.feeds.Location>()
			{

				public int compare(ie.velvinor.lx.feeds.Location locationOne, ie.velvinor.lx.feeds.Location locationTwo)
				{
					int retValue = 1;
					if (locationOne != null && locationOne.getDistance() != null)
					{
						retValue = locationOne.getDistance().compareTo(locationTwo.getDistance());
					}
					return retValue;
				}

			});

		}
	}

	/**
	 * @param location
	 */
	private void calculateDistanceFromMe(OutAndAboutLocation location)
	{
		// Single-location form without sorting; the map's location listener calls it for each
		// marker.
		String distanceMetric = SharedPreferenceUtil.getInstance(OutAndAboutCategoriesActivity.this).getString(
				"DISTANCE_METRIC", "mls");

		if (outAndAboutCategoriesLocation != null)
		{

			Location categoryItemLocation = new Location(LocationManager.NETWORK_PROVIDER);
			categoryItemLocation.setLatitude(Double.parseDouble(location.getLatitude()));
			categoryItemLocation.setLongitude(Double.parseDouble(location.getLongitude()));
			float distanceMetres = outAndAboutCategoriesLocation.distanceTo(categoryItemLocation);
			location.setDistance(calculateMetricValue(distanceMetres, distanceMetric));
		}
	}

	/**
	 * @param distanceMetres
	 * @return
	 */
	private BigDecimal calculateMetricValue(float distanceMetres, String distanceMetric)
	{
		// Converts metres to kilometres when the unit is "kms", and to miles for any other value;
		// for example, 2500 m gives 2.5 in kilometres and 2500 / 1609.344 = 1.553…, rounded to
		// 1.6, in miles.
		BigDecimal distance = new BigDecimal(distanceMetres);
		BigDecimal metricDivider = null;
		/* One mile = 1609.344 m */
		if ("kms".equalsIgnoreCase(distanceMetric))
		{
			metricDivider = new BigDecimal("1000");
		}
		else
		{
			metricDivider = new BigDecimal("1609.344");
		}

		// Keeps one decimal place, rounding halves up, so 1.55 becomes 1.6.
		return distance.divide(metricDivider, 1, BigDecimal.ROUND_HALF_UP);
	}

	@Override
	public boolean createOptionsMenu(Menu menu)
	{
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem menuItem)
	{
		return activityController.optionItemSelected(this, menuItem);
	}

	@Override
	public void resetContents() throws Exception
	{
		// Resets the model before reloading, so the feed is fetched again rather than reused.
		if (lxModel != null)
		{
			lxModel.reset();
		}
		// The info map and the map are cleared together, so stale markers are never matched later.
		markerInfoMap.clear();
		mapView.clear();
		setUpCustomTitleBar();
		// Starts the asynchronous load again; its handler rebuilds the refine rows and the map or
		// list. The list view reference is dropped right after.
		initializeModelAndFeed();
		outAndAboutCategoriesListView = null;
	}

	@Override
	public void showSelectedLocationOnMap(String title, LatLng latLng)
	{

		// Markers are drawn first only when there is no filtered set yet.
		if (locationsInView == null)
		{
			drawOverlayMarkersForFilteredProperties();
		}

		for (Marker marker : markerInfoMap.keySet())
		{
			OutAndAboutMarkerInfo markerInfo = markerInfoMap.get(marker);
			// Matches the title against overlayType, which for category markers is the title plus
			// the category, so the caller must pass that joined string.
			if (markerInfo.overlayType.equals(title))
			{
				marker.showInfoWindow();
				// Every matching marker opens its info window, and the camera moves to the given
				// position at zoom 17.
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
			}

		}
	}

	@Override
	public void performListMapButtonClick()
	{
		titleCenter.setText(feedLinkKey);
		// The click goes through listMapButtonOnClickListener, so it only takes effect while that
		// listener is attached.
		outAndAboutCategoriesListMapButton.performClick();
	}

	@Override
	public OutAndAboutAdvancedFeed getOutAndAboutAdvancedFeed()
	{
		return outAndAboutAdvancedFeed;
	}

	@Override
	public ViewFlipper getLocationViewFlipper()
	{
		return locationViewFlipper;
	}

	@Override
	public RelativeLayout getLocationDetailRelativeLayout()
	{
		return locationDetailRelativeLayout;
	}

	@Override
	public void hideButtonsInTitle()
	{
		// The select button is animated only when categories exist, because it is hidden
		// otherwise; both listeners are detached so the hidden buttons stay inert.
		if (outAndAboutAdvancedFeed != null && outAndAboutAdvancedFeed.getOutAndAboutCategories() != null
				&& !outAndAboutAdvancedFeed.getOutAndAboutCategories().isEmpty())
		{
			outAndAboutCategoriesSelectButton.startAnimation(fadeOutAnimation);
		}
		outAndAboutCategoriesListMapButton.startAnimation(fadeOutAnimation);
		outAndAboutCategoriesListMapButton.setOnClickListener(null);
		outAndAboutCategoriesSelectButton.setOnClickListener(null);
	}
	
	@Override
	public void showButtonsInTitle()
	{
	
		// Reverses hideButtonsInTitle: the list/map listener always comes back, and the select
		// button's only when there are categories.
		outAndAboutCategoriesListMapButton.setOnClickListener(listMapButtonOnClickListener);
		outAndAboutCategoriesListMapButton.startAnimation(fadeInAnimation);
	
		if (outAndAboutAdvancedFeed != null && outAndAboutAdvancedFeed.getOutAndAboutCategories() != null
				&& !outAndAboutAdvancedFeed.getOutAndAboutCategories().isEmpty())
		{
			outAndAboutCategoriesSelectButton.startAnimation(fadeInAnimation);
			outAndAboutCategoriesSelectButton.setOnClickListener(selectButtonOnClickListener);
		}
	}

}
