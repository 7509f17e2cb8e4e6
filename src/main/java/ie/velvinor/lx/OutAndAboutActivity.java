/*
 * Shows a map of points of interest loaded from a feed, with one toggle button per category that
 * adds or removes that category's pins and a list mode that walks from categories to
 * sub-categories to single places. createActivity sets up the window, map and toggles, then
 * initializeModelAndFeed loads the feed on a background thread and posts LOAD_SUCCESS or
 * LOAD_FAILURE to loadActivityHandler on the UI thread. On success the handler shows the toggles
 * whose categories have locations, draws the property pins and may ask to use the device location,
 * which is remembered in static flags shared by every instance. Every marker drawn is recorded in
 * markerInfoMap with its location and overlay type, which info-window taps and category removal
 * read back. ViewFlipperController keeps the flipper position, title text and List button in step,
 * and list rows are sorted by distance from the last location the map reported.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.velvinor.lx.activities.LXMapActivity;
import ie.velvinor.lx.feeds.CategoryEnum;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeed;
import ie.velvinor.lx.gms.OutAndAboutMarkerInfo;
import ie.velvinor.lx.model.CategoryDrawableEnum;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.overlays.DefaultBalloonTapHandler;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.LXPropertiesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map application feature that displays map with POI pins and overlays.
 */
public class OutAndAboutActivity extends LXMapActivity implements GxObservable {
    /**
     * Set to true in createActivity when the screen is taller than 480 pixels and never set back
     * in this class; loadPropertyMarkerFromUrl uses it to choose a scaled image fetch.
     */
    public static boolean isHdpiDevice = false;
    /**
     * Message codes sent from the background load to loadActivityHandler; the load starts at
     * LOAD_FAILURE and only switches to LOAD_SUCCESS once the feed is read without an exception.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_FAILURE = 2;
    /**
     * Static, so the user's answer to the location prompt carries over to later instances of this
     * activity; it decides whether the map's my-location layer is turned on and whether onResume
     * listens for fixes.
     */
    private static boolean allowLocation = false;
    /**
     * Stays true until the user presses either button of the location prompt, so cancelling the
     * dialog means it is shown again after the next successful load.
     */
    private static boolean askForLocation = true;
    /**
     * Holds only the toggles whose category has locations, appended by showHideCategoryToggle;
     * uncheckAllCheckedCategoryButtons walks this list.
     */
    private List<ToggleButton> toggleButtons = new ArrayList<ToggleButton>(7);
    private ToggleButton cultureToggle;
    private ToggleButton emergencyToggle;
    private ToggleButton barToggle;
    private ToggleButton foodToggle;
    private ToggleButton shopToggle;
    private ToggleButton transportToggle;
    private ToggleButton sportToggle;
    /**
     * Assigned on the background thread and read on the UI thread only after loadActivityHandler
     * has received the result message.
     */
    private OutAndAboutFeed outAndAboutFeed;
    private GoogleMap mapView;
    /**
     * Last fix reported by the map's my-location listener; while it is null,
     * calculateDistanceFromMe leaves distances and order unchanged.
     */
    private android.location.Location outAndAboutLocation;
    private List<Location> currentLocationList;
    private ListView outAndAboutListView;
    private ViewFlipper outAndAboutViewFlipper;
    private ViewFlipperController viewFlipperController;
    private boolean customTitleSupported;
    private Button outAndAboutListButton;
    private TextView titleCenter;
    private ProgressDialog progressDialog;
    /**
     * Filled from the default display in createActivity and passed to the scaled image fetch for
     * high-density screens.
     */
    private DisplayMetrics metrics;
    /**
     * Links each Marker on the map to its Location, overlay type and tap flag; markers added
     * without an entry here give a null lookup in the info-window listener.
     */
    private HashMap<Marker, OutAndAboutMarkerInfo> markerInfoMap = new HashMap<Marker, OutAndAboutMarkerInfo>();
    /**
     * Created inside the background load; resetContents calls reset on it when it exists.
     */
    private LXModel lxModel;

    /**
     * Initialize Map activity objects and MapView objects and overlays.
     */
    @Override
    public void createActivity(final Bundle savedInstanceState) {
        // Any exception during setup is printed and turned into the connection error dialog, whose
        // OK button finishes the activity.
        try {
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            setContentView(R.layout.outandabout);

            // For example a 480x800 display gives heightPixels 800, so custom pin images are
            // fetched scaled; at exactly 480 they are not.
            if (metrics.heightPixels > 480){
                isHdpiDevice = true;
            }

            // Runs after setContentView because it looks up title views; it only installs the
            // custom title when the earlier feature request succeeded.
            setUpCustomTitleBar();
            outAndAboutViewFlipper = (ViewFlipper) findViewById(R.id.outAndAboutFlipper);
            outAndAboutViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            outAndAboutViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            // The controller starts at index 0, the map page, and is what onBackPressed and the
            // List button use to move between pages.
            viewFlipperController = new ViewFlipperController(outAndAboutViewFlipper);

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.outAndAboutMapView);
            mapView = mapFragment.getMap();
            mapView.getUiSettings().setZoomControlsEnabled(true);
            // A global switch in the feed manager selects satellite imagery instead of the default
            // map type.
            if (LXFeedManager.useAlternativeMapping) {
                mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }

            cultureToggle = (ToggleButton) findViewById(R.id.categoryCulture);
            emergencyToggle = (ToggleButton) findViewById(R.id.categoryEmergency);
            barToggle = (ToggleButton) findViewById(R.id.categoryBar);
            foodToggle = (ToggleButton) findViewById(R.id.categoryFood);
            shopToggle = (ToggleButton) findViewById(R.id.categoryShopping);
            transportToggle = (ToggleButton) findViewById(R.id.categoryTransport);
            sportToggle = (ToggleButton) findViewById(R.id.categorySport);

            // Restores the layer from the static answer given to the prompt in an earlier
            // instance, if any.
            if (!allowLocation) {
                mapView.setMyLocationEnabled(false);
            } else {
                mapView.setMyLocationEnabled(true);
            }
            // A tap on a marker's info window finds the Location through markerInfoMap and hands
            // it with the model to the balloon tap handler; any exception, including a null entry,
            // is only printed.
            mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    try {
                        OutAndAboutMarkerInfo info = markerInfoMap.get(marker);
                        DefaultBalloonTapHandler handler = new DefaultBalloonTapHandler(info.location,lxModel);
                        handler.handleTap(mapView, OutAndAboutActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Keeps only the latest fix; it feeds the distance calculation in the list pages.
            mapView.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(android.location.Location location) {
                    outAndAboutLocation = location;
                }
            }) ;

            // Called last because the result handler uses the map, toggles and title views set up
            // above.
            initializeModelAndFeed();
        } catch (Exception e) {
            e.printStackTrace();
            showConnectionError();
        }
    }

    @Override
    public void resumeActivity() {

        // pauseActivity clears the location listener, so it is registered again here, but only
        // when the user has allowed location.
        if (mapView != null && allowLocation) {
            mapView.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(android.location.Location location) {
                    outAndAboutLocation = location;
                }
            }) ;
        }
    }

    private void initializeModelAndFeed() {

        // The indeterminate progress dialog is dismissed by the handler on either result, or by
        // pauseActivity and destroyActivity.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingMessage), true);
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                // Starting from failure means any exception below leaves the message as
                // LOAD_FAILURE.
                int status = LOAD_FAILURE;
                try {

                    lxModel = new LXModel(getApplicationContext());
                    // Boolean.valueOf gives true only for the text "true" in any case; a missing
                    // property gives false, so the normal getFeedData path is used.
                    boolean forceLoad = Boolean.valueOf(LXPropertiesUtil.getProperty("oanda.forceload", getApplicationContext()));
                    if (!forceLoad) {
                        outAndAboutFeed = (OutAndAboutFeed)lxModel.getFeedData(feedLinkKey, getApplicationContext(), FormatEnum.OutAndAbout);
                    } else {
                        outAndAboutFeed = (OutAndAboutFeed)lxModel.getFeedDataFromWeb(feedLinkKey, getApplicationContext(), FormatEnum.OutAndAbout);
                    }

                    status = LOAD_SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The status travels in a Message so the handler can switch on its what field.
                Message loadMessage = new Message();
                loadMessage.what = status;
                return loadMessage;
            }

            @Override
            protected void onPostExecute(Message message) {
                super.onPostExecute(message);
                // onPostExecute runs on the UI thread; the message is queued to the handler rather
                // than handled here.
                loadActivityHandler.sendMessage(message);
            }
        }.execute();

    }

    /**
     * Report connection failure and quit activity.
     */
    private void showConnectionError() {
        // Used when setup in createActivity fails; the same dialog is built by the handler's own
        // copy below.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.connectToserverErrorMessage).setCancelable(true).setTitle(
                getString(R.string.connectToServerErrorTitle)).setPositiveButton(
                getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the OK button ends the activity; because the dialog is cancelable,
                        // Back dismisses it and the activity stays open.
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hides the row given by layoutId when the feed has no locations for the category, otherwise
     * shows it, wires the toggle to draw or remove that category's pins, and remembers the toggle;
     * exceptions reach the handler, which treats them as a failed load.
     */
    private void showHideCategoryToggle(ToggleButton toggleButton, CategoryEnum category, int pinDrawable, int layoutId) throws Exception {
        if (!outAndAboutFeed.hasLocations(category)) {
            findViewById(layoutId).setVisibility(View.GONE);
        } else {
            findViewById(layoutId).setVisibility(View.VISIBLE);
            toggleButton.setOnCheckedChangeListener(createCategoryOnCheckedListener(category, pinDrawable));
            toggleButtons.add(toggleButton);
        }

    }

    /**
     * A Handler built with no arguments binds to the looper of the thread creating the activity,
     * so handleMessage runs on the UI thread where views may be changed.
     */
    private Handler loadActivityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_SUCCESS:
                    try {
                        // Seven categories, each with its toggle, pin image and row layout; rows
                        // for categories with no locations are hidden.
                        showHideCategoryToggle(cultureToggle, CategoryEnum.Culture, R.drawable.pin_cult, R.id.categoryCultureLayout);
                        showHideCategoryToggle(emergencyToggle, CategoryEnum.Emergency, R.drawable.pin_emer, R.id.categoryEmergencyLayout);
                        showHideCategoryToggle(barToggle, CategoryEnum.Bar, R.drawable.pin_bar, R.id.categoryBarLayout);
                        showHideCategoryToggle(foodToggle, CategoryEnum.Food, R.drawable.pin_food, R.id.categoryFoodLayout);
                        showHideCategoryToggle(shopToggle, CategoryEnum.Shopping, R.drawable.pin_shop, R.id.categoryShoppingLayout);
                        showHideCategoryToggle(transportToggle, CategoryEnum.Transport, R.drawable.pin_tran, R.id.categoryTransportLayout);
                        showHideCategoryToggle(sportToggle, CategoryEnum.Sport, R.drawable.pin_spor, R.id.categorySportLayout);
                        // Draws the primary and client property pins and zooms to the primary
                        // location; an exception here also ends in the error dialog.
                        setPrimaryPropertyMarker();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showConnectionError();
                        // Returning here skips the location prompt, which needs the primary
                        // location title.
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Asked after the progress dialog is gone so the prompt is not hidden behind
                    // it.
                    if (askForLocation) {
                        askToUseLocation();
                    }
                    break;
                case LOAD_FAILURE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showConnectionError();
                    break;

            }

        }

        /**
         * Report connection failure and quit activity.
         */
        private void showConnectionError() {
            // Inside the anonymous Handler this method is found before the activity's method of
            // the same name; it builds the same dialog using the activity as context.
            AlertDialog.Builder builder = new AlertDialog.Builder(OutAndAboutActivity.this);
            builder.setMessage(R.string.connectToserverErrorMessage).setCancelable(true).setTitle(
                    getString(R.string.connectToServerErrorTitle)).setPositiveButton(
                    getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    };

    private void askToUseLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String locationRequest = getString(R.string.locationRequest);
        // The prompt text is a format string that gets the primary location's title inserted.
        locationRequest = String.format(locationRequest, outAndAboutFeed.getPrimaryLocation().getTitle());
        builder.setMessage(locationRequest).setCancelable(true)
                .setPositiveButton(getString(R.string.locationRequestOk), new DialogInterface.OnClickListener() {
                    // Allowing turns on the map's location layer now; since the flags are static,
                    // later instances start with it on and do not ask again.
                    public void onClick(DialogInterface dialog, int id) {
                        allowLocation = true;
                        askForLocation = false;
                        mapView.setMyLocationEnabled(true);
                    }
                }).setNegativeButton(getString(R.string.locationRequestDontAllow), new DialogInterface.OnClickListener() {
                    // Refusing turns the layer off, stops further prompts and explains the effect
                    // in a follow-up warning.
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        allowLocation = false;
                        mapView.setMyLocationEnabled(false);
                        askForLocation = false;
                        showNoLocationWarning();
                    }
                }).setTitle(getString(R.string.locationRequestTitle));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void showNoLocationWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String locationWarningMessage = getString(R.string.locationWarningMessage);
        builder.setMessage(locationWarningMessage).setCancelable(true)
                .setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                    // The OK button only closes the warning.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setTitle(getString(R.string.locationWarningTitle));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dismiss the progress dialog and stop listening for location changes when paused.
     */
    @Override
    public void pauseActivity() {
        // Dismissing here keeps the progress dialog from outliving the paused window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // mapView stays null when the map was not available in createActivity.
        if (mapView != null) {
            // Clearing the listener stops location updates while paused; resumeActivity registers
            // it again when allowed.
            mapView.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * Dismiss the progress dialog and release view and map references.
     */
    @Override
    public void destroyActivity() {

        // References to views, the map and the location are dropped so they are not held after the
        // activity ends; System.gc below is only a request to the runtime.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        cultureToggle = null;
        emergencyToggle = null;
        barToggle = null;
        foodToggle = null;
        shopToggle = null;
        transportToggle = null;
        sportToggle = null;
        mapView = null;

        outAndAboutLocation = null;
        if (currentLocationList != null) {
            currentLocationList.clear();
        }
        currentLocationList = null;
        outAndAboutListView = null;
        outAndAboutViewFlipper = null;
        viewFlipperController = null;
        outAndAboutListButton = null;
        titleCenter = null;
        progressDialog = null;
        System.gc();

    }

    @Override
    public void addGxObservable() {
        // The observable is registered under the simple class name, the same key
        // removeGxObservable uses to unregister it.
        activityController.addGxObservable(getClass().getSimpleName(), this);

    }

    @Override
    public void removeGxObservable() {
        activityController.removeGxObservable(getClass().getSimpleName());

    }

    @Override
    public void setPageViewValue() {
        // Name recorded for this screen by the page tracking in the base activity.
        pageViewValue = "/OutAndAbout";
    }

    private void setPrimaryPropertyMarker() throws Exception {

        // The primary location is wrapped in a one-element list because drawOverlayMarkers takes a
        // list.
        Location primaryLocation = outAndAboutFeed.getPrimaryLocation();
        List<Location> primaryLocationList = new ArrayList<Location>();
        primaryLocationList.add(primaryLocation);

        // The primary location is drawn first, using its custom image or, when that fails to load,
        // the generic property pin, and the camera is framed on it.
        Drawable primaryPinDrawable = loadPropertyMarkerFromUrl(primaryLocation);
        if (primaryPinDrawable == null) {
            primaryPinDrawable = getResources().getDrawable(R.drawable.pin_prop);
        }
        // All property pins use the Properties category name as overlay type, and no category
        // toggle uses that name, so toggles never remove them.
        drawOverlayMarkers(primaryLocationList, CategoryEnum.Properties.name(), primaryPinDrawable, false, 20,false);


        // Each client property is drawn through its own call because each one may have a different
        // pin image.
        List<Location> clientPropertyList = outAndAboutFeed.getDefaultCategorySpecificLocations(CategoryEnum.Properties);
        if (clientPropertyList != null) {
            for (int i = 0; i < clientPropertyList.size(); i++) {
                Location clientLocation = clientPropertyList.get(i);
                Drawable clientPinDrawable = null;
                String pinImageUrl = clientLocation.getCustomImage();
                // A client property without a custom image, or whose image fails to load, falls back
                // to the generic property pin.
                if (null != pinImageUrl && pinImageUrl.length() != 0) {
                    clientPinDrawable = loadPropertyMarkerFromUrl(clientLocation);
                }
                if (clientPinDrawable == null) {
                    clientPinDrawable = getResources().getDrawable(R.drawable.pin_prop);
                }
                List<Location> tmpList = new ArrayList<Location>(1);
                tmpList.add(clientLocation);
                // Each call moves the camera to frame its single marker; the zoom to the primary
                // location below runs last and sets the final view.
                drawOverlayMarkers(tmpList, CategoryEnum.Properties.name(), clientPinDrawable, false, 20,false);

            }
        }

        // Zoom into the map close to the location coordinates
        if (primaryLocation != null && primaryLocation.getLatitude() != null && primaryLocation.getLatitude().length() > 0 &&
            primaryLocation.getLongitude() != null && primaryLocation.getLongitude().length() > 0) {
            // Latitude and longitude are held as strings and parsed here; the check above keeps
            // empty or null values out.
            LatLng latLng = new LatLng(Double.parseDouble(primaryLocation.getLatitude()),Double.parseDouble(primaryLocation.getLongitude()));
            // Zoom level 17 centred on the primary location.
            mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
        }

    }

    /**
     * Builds the image URL by appending the location's custom image to its base URL; on
     * high-density screens the image is fetched scaled to the display metrics, otherwise it is
     * fetched as is.
     */
    private Drawable loadPropertyMarkerFromUrl(final Location location) throws Exception {
        Drawable drawable;
        if (isHdpiDevice) {
            // when we're in hdpi resolution (or higher), make sure to have a good quality bitmap here
            drawable = DrawableManager.getInstance().fetchAndScaleDrawable(
                    location.getBaseUrl() + location.getCustomImage(), getApplicationContext(), metrics, true);
        } else {
            drawable = DrawableManager.getInstance().fetchDrawable(
                    location.getBaseUrl() + location.getCustomImage(),getApplicationContext());
        }
        return drawable;
    }
    /**
     * Creates a listener that shows or hides the markers of a category.
     */
    private CompoundButton.OnCheckedChangeListener createCategoryOnCheckedListener(final CategoryEnum category, final int pin) {
        // The returned listener draws all default locations of the category with its pin when the
        // button becomes checked and removes every marker tagged with the category name when it is
        // unchecked.
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                if (compoundButton.isChecked()) {
                    drawOverlayMarkers(outAndAboutFeed.getDefaultCategorySpecificLocations(category), category.name(), getResources().getDrawable(pin), false, 20,false);
                } else {
                    removeOverlayMarkers(category.name());
                }
            }
        };
    }

    /**
     * Removes every marker whose recorded overlay type equals overlayType and frames the camera on
     * the markers left; removal goes through the iterator so the HashMap can change during the
     * loop without ConcurrentModificationException.
     */
    private void removeOverlayMarkers(String overlayType) {
        Iterator<Marker> markers = markerInfoMap.keySet().iterator();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        while (markers.hasNext()) {
            Marker nextMarker = markers.next();
            OutAndAboutMarkerInfo markerInfo = markerInfoMap.get(nextMarker);
            if (markerInfo.overlayType.equals(overlayType)) {
                if (nextMarker.isInfoWindowShown()) {
                    // An open info window is hidden before its marker is removed from the map.
                    nextMarker.hideInfoWindow();
                }
                markers.remove();
                nextMarker.remove();
            } else {
                boundsBuilder.include(nextMarker.getPosition());
            }
        }
        // The 50 is the padding in pixels between the bounds and the map edges.
        mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),50));
    }

    /**
     * Unchecking each checked toggle fires its listener, so the markers of those categories are
     * removed as a side effect.
     */
    private void uncheckAllCheckedCategoryButtons() {
        for(int i = 0; i < toggleButtons.size(); i++) {
            ToggleButton toggleButton = toggleButtons.get(i);
            if (toggleButton.isChecked()) {
                toggleButton.setChecked(false);
            }
        }
    }

    /**
     * Adds one marker per location using the bitmap of overlayDrawable, which must be a
     * BitmapDrawable, records each marker in markerInfoMap, and then frames all of them; for
     * example three locations give three markers and a camera move that fits all three with 50
     * pixels of padding.
     */
    private final void drawOverlayMarkers(List<Location> locations, String overlayType, Drawable overlayDrawable, boolean showBalloon, int offset, boolean ignoreBalloonTap) {

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for(int i = 0; i < locations.size(); i++) {

            Location location = locations.get(i);
            // Throws NumberFormatException when a latitude or longitude string is not a number,
            // which stops the loop part way.
            LatLng latLng = new LatLng(Double.parseDouble(location.getLatitude()),Double.parseDouble(location.getLongitude()));


            Marker marker = mapView.addMarker(new
                    MarkerOptions().position(latLng).title(location.getTitle()).snippet(location.getAddress()).
                    icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) overlayDrawable).getBitmap())));

            // store in marker info map so we can get it on click
            OutAndAboutMarkerInfo markerInfo = new OutAndAboutMarkerInfo();
            markerInfo.overlayType = overlayType;
            markerInfo.ignoreBalloonTap = ignoreBalloonTap;
            markerInfo.location = location;
            if (showBalloon) {
                // Showing the info window is requested by list taps so the chosen place is
                // labelled right away.
                marker.showInfoWindow();
            }
            markerInfoMap.put(marker,markerInfo);
            boundsBuilder.include(latLng);
        }
        mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),50));

    }

    /**
     * Only installs the custom title when the window feature request succeeded; otherwise title
     * and List button stay unset.
     */
    public void setUpCustomTitleBar() {
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
            titleCenter = (TextView) findViewById(R.id.titleCenter);
            titleCenter.setText(feedLinkKey);
            outAndAboutListButton = (Button) findViewById(R.id.titleRight);
            outAndAboutListButton.setText("List");
            outAndAboutListButton.setVisibility(View.VISIBLE);
            // The list page is built the first time the button is pressed and reused afterwards,
            // then the flipper moves to the category page.
            outAndAboutListButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    if (outAndAboutListView == null) {
                        initializeOutAndAboutListView();
                    }
                    viewFlipperController.showNext(null);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the flipper pages until the map page, index 0, and only then leaves
        // the activity.
        if (viewFlipperController.currentIndex != 0) {
            viewFlipperController.showPrevious(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Populate out and about list items.
     */
    private void initializeOutAndAboutListView() {
        // Builds one row per CategoryDrawableEnum constant whose matching CategoryEnum constant
        // has default locations; each constant name must also exist in CategoryEnum or valueOf
        // throws IllegalArgumentException.
        outAndAboutListView = (ListView) findViewById(R.id.outAndAboutListView);
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        CategoryDrawableEnum[] categoryEnums = CategoryDrawableEnum.values();
        for (int i =0; i< categoryEnums.length; i++) {
            CategoryDrawableEnum categoryEnum = categoryEnums[i];
            List<Location> locationCategoryItemList = outAndAboutFeed.getDefaultCategorySpecificLocations(CategoryEnum.valueOf(categoryEnum.name()));
            if (locationCategoryItemList != null && !locationCategoryItemList.isEmpty()) {
                Map<String, Object> categoryItemMap = new HashMap<String, Object>();
                Location firstLocation = locationCategoryItemList.get(0);
                // The row title is the first location's category label, or the enum name when that
                // label is null or empty.
                categoryItemMap.put("title", firstLocation.getCategoryLabel() != null && firstLocation.getCategoryLabel().length() > 0 ? firstLocation.getCategoryLabel() : categoryEnum.name());
                categoryItemMap.put("category", categoryEnum.name());
                // The drawable id is kept in the row so the pages below reuse the same icon.
                categoryItemMap.put("drawable", categoryEnum.drawableId);
                listItems.add(categoryItemMap);
            }
       }

        outAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListView categoryOutAndAboutListView = (ListView) findViewById(R.id.outAndAboutCategoryListView);
                List<Map<String, Object>> categoryListItems = new ArrayList<Map<String, Object>>();

                Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(position);
                String titleBarLabel = (String) data.get("title");
                String categoryType = (String) data.get("category");
                // Categories without sub-categories list their locations on the next page; those
                // with sub-categories list sub-category names there and their locations one page
                // further on.
                if (!outAndAboutFeed.hasSubCategories(categoryType)) {
                    List<Location> categoryLocations = outAndAboutFeed.getDefaultCategorySpecificLocations(CategoryEnum.valueOf(categoryType));
                    // Distances are set and the list sorted before rows are built, so rows appear
                    // nearest first when a location fix exists.
                    calculateDistanceFromMe(categoryLocations);
                    for (Location location : categoryLocations) {
                        Map<String, Object> categoryItemMap = new HashMap<String, Object>();
                        categoryItemMap.put("title", location.getTitle());
                        categoryItemMap.put("drawable", data.get("drawable"));
                        categoryItemMap.put("distance", location.getDistance());
                        categoryItemMap.put("location", location);
                        categoryListItems.add(categoryItemMap);
                    }
                    categoryOutAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                            // The tapped row carries its Location object under the "location" key.
                            Location location = (Location) ((Map<String, Object>) adapterView.getItemAtPosition(position)).get("location");
                            List<Location> locations = new ArrayList<Location>();
                            locations.add(location);
                            Drawable drawable = null;
                            String pinImageUrl = location.getCustomImage();
                            if (null != pinImageUrl && pinImageUrl.length() != 0) {
                                try {
                                    drawable = loadPropertyMarkerFromUrl(location);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // No custom image, or loading it failed: the location's category must
                            // name a CategoryDrawableEnum constant to pick its pin.
                            if (drawable == null) {
                                drawable = getResources().getDrawable(CategoryDrawableEnum.valueOf(location.getCategory()).pinDrawableId);
                            }
                            // The marker is tagged with the location's category string, so
                            // unchecking a toggle with that same name also removes it.
                            drawOverlayMarkers(locations, location.getCategory(), drawable, true, 20,false);
                            // Two steps from page 2 move the controller index to 3 and then to 4,
                            // which wraps to 0, returning to the map with the List button visible.
                            viewFlipperController.showNext(null);
                            viewFlipperController.showNext(null);
                        }
                    });

                    categoryOutAndAboutListView.setAdapter(new OutAndAboutListAdapter(getApplicationContext(), categoryListItems));
                    // Moves to page 2 with the category title, which the controller stores for
                    // later back navigation.
                    viewFlipperController.showNext(titleBarLabel);
                } else {
                    List<String> subCategoryList = outAndAboutFeed.getCategorySubCategoryKeys(CategoryEnum.valueOf(categoryType));
                    Iterator<String> subCatIt = subCategoryList.iterator();
                    while(subCatIt.hasNext()) {
                        String subCategory = subCatIt.next();
                        Map<String, Object> categoryItemMap = new HashMap<String, Object>();
                        categoryItemMap.put("title",subCategory);
                        categoryItemMap.put("drawable", data.get("drawable"));
                        // The category type goes into each row so the nested listener can look up
                        // the sub-category's locations.
                        categoryItemMap.put("categoryType",categoryType);
                        categoryListItems.add(categoryItemMap);
                    }
                    categoryOutAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                            ListView subCategoryOutAndAboutListView = (ListView) findViewById(R.id.outAndAboutSubCategoryListView);
                            List<Map<String, Object>> subCategoryListItems = new ArrayList<Map<String, Object>>();

                            Map<String, Object> data = (Map<String, Object>) adapterView.getItemAtPosition(position);
                            String subCategoryType = (String) data.get("title");
                            String categoryType = (String) data.get("categoryType");
                            // Locations are selected by both category and the tapped sub-category
                            // name.
                            List<Location> categoryLocations = outAndAboutFeed.getSubCategorySpecificLocations(CategoryEnum.valueOf(categoryType), subCategoryType);
                            calculateDistanceFromMe(categoryLocations);
                            for (Location location : categoryLocations) {
                                Map<String, Object> categoryItemMap = new HashMap<String, Object>();
                                categoryItemMap.put("title", location.getTitle());
                                categoryItemMap.put("drawable", data.get("drawable"));
                                categoryItemMap.put("distance", location.getDistance());
                                categoryItemMap.put("location", location);
                                subCategoryListItems.add(categoryItemMap);
                            }
                            subCategoryOutAndAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                                    Location location = (Location) ((Map<String, Object>) adapterView.getItemAtPosition(position)).get("location");
                                    List<Location> locations = new ArrayList<Location>();
                                    locations.add(location);
                                    // Pins on this path always use the category's pin; custom
                                    // images are not loaded here.
                                    drawOverlayMarkers(locations, location.getCategory(), getResources().getDrawable(CategoryDrawableEnum.valueOf(location.getCategory()).pinDrawableId), true, 20,false);
                                    // From page 3 a single step takes the index to 4, which wraps
                                    // to 0 and shows the map.
                                    viewFlipperController.showNext(null);
                                }
                            });

                            subCategoryOutAndAboutListView.setAdapter(new OutAndAboutListAdapter(getApplicationContext(), subCategoryListItems));
                            // Moves to page 3; the sub-category name becomes the title because
                            // indexes of 3 and above always use the given title.
                            viewFlipperController.showNext(subCategoryType);
                        }
                    });

                    categoryOutAndAboutListView.setAdapter(new OutAndAboutListAdapter(getApplicationContext(), categoryListItems));
                    viewFlipperController.showNext(titleBarLabel);
                }

            }
        });

        outAndAboutListView.setAdapter(new OutAndAboutListAdapter(getApplicationContext(), listItems));


    }

    /**
     * Sets each location's distance from the last fix in the feed's unit and sorts the list in
     * place, nearest first; with no fix the list is left unchanged.
     */
    private void calculateDistanceFromMe(List<Location> locations) {
        String distanceMetric = outAndAboutFeed.getDistanceMetric();
        if (outAndAboutLocation!= null) {
            for(Location location : locations) {
                // The provider name only labels this Location object; it holds the parsed
                // coordinates so distanceTo can be used.
                android.location.Location categoryItemLocation = new android.location.Location(LocationManager.NETWORK_PROVIDER);
                categoryItemLocation.setLatitude(Double.parseDouble(location.getLatitude()));
                categoryItemLocation.setLongitude(Double.parseDouble(location.getLongitude()));
                float distanceMetres = outAndAboutLocation.distanceTo(categoryItemLocation);
                location.setDistance(calculateMetricValue(distanceMetres, distanceMetric));
            }
            // sort in order of distance shortest to furthest
            Collections.sort(locations,new Comparator<Location>() {
                @Override
                public int compare(final Location location, final Location location1) {
                    // A location with a null distance compares as larger, but its partner's
                    // distance must then be non-null for compareTo to work.
                    int retValue = 1;
                    if(location != null && location.getDistance() != null) {
                        retValue = location.getDistance().compareTo(location1.getDistance());
                    }
                    return retValue;
                }
            });

        }
    }

    /**
     * Converts metres to kilometres or miles rounded half up to one decimal; for example 2500
     * metres gives 2.5 in kilometres, or 2500 / 1609.344 = 1.553… which rounds to 1.6 miles.
     */
    private BigDecimal calculateMetricValue(float distanceMetres, String distanceMetric) {
        BigDecimal distance = new BigDecimal(distanceMetres);
        BigDecimal metricDivider;
        // "k" is returned for Kilometers
        if ("k".equalsIgnoreCase(distanceMetric)) {
            metricDivider = new BigDecimal("1000");
        } else {
            // Any metric other than "k", including null, is treated as miles, 1609.344 metres
            // each.
            metricDivider = new BigDecimal("1609.344");
        }
        return distance.divide(metricDivider,1,BigDecimal.ROUND_HALF_UP);

    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        // Menu creation and selection are delegated to the shared activity controller.
        return activityController.createOptionsMenu(this,menu);
    }

    @Override
    public boolean optionsItemSelected(MenuItem menuItem) {
        return activityController.optionItemSelected(this,menuItem);
    }

    @Override
    public void resetContents() throws Exception {
        // Clears the map and reloads the feed; the reload is asynchronous, so new pins and toggles
        // appear only when its message arrives.
        if (lxModel != null) {
            lxModel.reset();
        }
        // Unchecking fires each listener, which removes that category's markers and frames the
        // rest, so it runs while the markers are still on the map.
        uncheckAllCheckedCategoryButtons();
        // After the toggle listeners have run, the remaining entries and markers, including
        // property pins, are dropped together so the map and markerInfoMap stay in step.
        markerInfoMap.clear();
        mapView.clear();
        initializeModelAndFeed();
        // Dropping the list view makes the List button rebuild the category rows from the reloaded
        // feed.
        outAndAboutListView = null;
        setUpCustomTitleBar();

    }

    /**
    *  Helper class to keep track of out and about list flipper
     */
    public class ViewFlipperController {

        /**
         * Index of the page shown: 0 the map, 1 categories, 2 a category's locations or
         * sub-categories, 3 a sub-category's locations; it wraps at MAX_VIEWS in both directions.
         */
        public int currentIndex = 0;
        public final int MAX_VIEWS = 4;
        private final ViewFlipper viewFlipper;
        /**
         * Holds the title given when page 2 was shown, so moving back from page 3 can restore it.
         */
        private String tempTitle;
        /**
         * Titles for pages 0 and 1: -1 means the feed link key, otherwise a string resource; later
         * pages take their titles from callers.
         */
        private final int[] titles = { -1, R.string.categoriesTitle };

        public ViewFlipperController(final ViewFlipper viewFlipper) {
            this.viewFlipper = viewFlipper;
        }

        /**
         * Advances the index, wrapping to 0 at 4, updates the List button and page tracking, sets
         * the title and flips forward; for example from page 3 the index becomes 4, wraps to 0,
         * and with a null title the text is the feed link key.
         */
        public void showNext(final String title) {
            currentIndex++;
            if (currentIndex >= MAX_VIEWS) {
                currentIndex = 0;
                outAndAboutListButton.setVisibility(View.VISIBLE);
            }
            if (currentIndex == 1) {
                outAndAboutListButton.setVisibility(View.GONE);
                activityController.trackPageView("/OutAboutListView",getApplicationContext());

            } else if (currentIndex == 2) {
                outAndAboutListButton.setVisibility(View.GONE);
                activityController.trackPageView("/OutAboutSubCategoryView",getApplicationContext());
                tempTitle = title;
            }

            String myTitle = title;
            // A given title is used as is; a null title on pages 0 and 1 falls back to the titles
            // table.
            if (currentIndex < MAX_VIEWS - 1 && title == null) {
                int titleInt = titles[currentIndex];
                if (titleInt == -1) {
                    myTitle = feedLinkKey;
                } else {
                    myTitle = getString(titleInt);
                }
            }
            titleCenter.setText(myTitle);
            viewFlipper.showNext();
        }

        /**
         * Steps the index back, wrapping from 0 to 3, and restores the title of the page reached:
         * feed link key or categories text from the table, the stored title on page 2, or the
         * given title.
         */
        public void showPrevious(final String title) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = MAX_VIEWS - 1;
            }
            if (currentIndex == 0) {
                outAndAboutListButton.setVisibility(View.VISIBLE);
            }
            if (currentIndex < MAX_VIEWS - 1 && title == null) {
                // Page 2 has no entry in the titles table, so the title saved by showNext is used.
                if (currentIndex > titles.length - 1) {
                    titleCenter.setText(tempTitle);
                } else {
                    int titleInt = titles[currentIndex];
                    if (titleInt == -1) {
                        titleCenter.setText(feedLinkKey);
                    } else {
                        titleCenter.setText(titleInt);
                    }
                }
            } else {
                titleCenter.setText(title);
            }
            viewFlipper.showPrevious();
        }
    }

    /**
     * Each row is a map with a "title" string, a "drawable" Integer resource id, and optionally a
     * "distance" BigDecimal plus extra keys such as "location" or "category" that the click
     * listeners read.
     */
    public class OutAndAboutListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private final List<Map<String, Object>> listItems;

        public OutAndAboutListAdapter(final Context context,
                final List<Map<String, Object>> items) {
            this.listItems = items;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the view's tag instead of looking up
            // the child views again.
            View vi = convertView;

            Map<String, Object> data = listItems.get(position);
            BigDecimal distanceValue = (BigDecimal)data.get("distance");
            final ViewHolder holder;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.outandabout_row, null);
                holder = new ViewHolder();
                holder.category = (TextView)
                        vi.findViewById(R.id.categoryRowTitle);
                holder.categoryImage =
                        (ImageView) vi.findViewById(R.id.categoryRowImage);
                holder.distance =
                        (TextView) vi.findViewById(R.id.categoryDistanceItem);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            String title = (String) data.get("title");
            holder.category.setText(title);
            holder.categoryImage.setImageDrawable(
                    getResources().getDrawable((Integer) data.get("drawable")));
            if (distanceValue != null) {
                // The unit suffix follows the same "k" test as calculateMetricValue, so kilometre
                // values read "kms" and all others "mls".
                holder.distance.setText(distanceValue.toString()
                    + " " + ("k".equalsIgnoreCase(outAndAboutFeed.getDistanceMetric()) ? "kms" : "mls"));
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            return vi;
        }
        /**
         * Caches the three child views of a row so getView can fill them without repeated lookups.
         */
        public class ViewHolder {
            public TextView category;
            public ImageView categoryImage;
            public TextView distance;
        }
    }


}
