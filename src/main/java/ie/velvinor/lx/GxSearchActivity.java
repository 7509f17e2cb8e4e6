/*
 * Presents a drill-down chooser of locations and launches the application of the one the user
 * picks. In full mode the user picks from a searchable, alphabetically indexed list driven by up
 * to four level buttons, or from pins on a map; in simple mode two tappable images are shown
 * instead. createActivity builds the DAO on a background task, and its onPostExecute then creates
 * the level buttons, loads the level-one items into MyIndexerAdapter and wires up the list, the
 * search box and the first screen. Callbacks share three pieces of state: gxSearchItemsHolder (the
 * current items and level), gxSearchButtonList (a changed button label acts as the chosen value
 * for that level in queries and map filtering) and ignoreTextChanged. changeScreens moves the
 * ViewFlipper by index difference and redraws the pins when the map is shown.
 * startApplicationForLocation stores the chosen id, reloads the feeds and starts the in-app
 * activity.
 */
package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.TwoLineListItem;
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
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.config.GxSearchCriteria;
import ie.velvinor.lx.gx.GxSearchDAOImpl;
import ie.velvinor.lx.gx.GxSearchItem;
import ie.velvinor.lx.gx.GxSearchLevelEnum;
import ie.velvinor.lx.model.CategoryDrawableEnum;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * As well as providing the standard LX functionality, this activity also provides for a GX search UI
 * which involves text searching through a list of attributes associated with the appl. Users
 * can select an attribute based on an Alpha search, a map view or on custom buttons.
 */
public class GxSearchActivity extends LXMapActivity {

    /**
     * Request code for the about screen; onActivityResult matches it before reading the returned
     * "tab" extra to pick a screen.
     */
    public static final int ABOUT_US_TAB_ID = 100;

    /**
     * Index of the ViewFlipper child now shown, SEARCH or MAP. changeScreens subtracts it from the
     * target to count flips, so it must stay in step with the flipper; the default 0 matches the
     * flipper starting on the search list.
     */
    private int currentScreen;
    private static final int SEARCH = 0;
    private static final int MAP = 1;

    /**
     * Property key read in createActivity; only the exact, case-sensitive value "yes" turns on
     * simple mode.
     */
    private static final String GX_SIMPLE = "gx.simple";
    private static final String YES = "yes";

    private ViewFlipper viewFlipper;
    private LinearLayout simpleGxLayout;
    private ListView itemListView;
    private EditText searchBox;
    /**
     * Set to true just before the code clears the search box itself, so the TextWatcher skips
     * filtering for that change. The watcher resets it to false after every change, so a later
     * user edit is still filtered.
     */
    private boolean ignoreTextChanged = false;

    private GoogleMap mapView;

    /**
     * What the list currently shows: the items for currentSearchLevel. The search filter, item
     * clicks, button clicks and map drawing all read it, and it is only assigned in onPostExecute.
     */
    private GxSearchItemsHolder gxSearchItemsHolder;
    /**
     * One entry per configured level, in level order, so position i holds the button for level
     * i+1; lookups elsewhere rely on position = level - 1.
     */
    private List<GxSearchButton> gxSearchButtonList;

    private ProgressDialog progressDialog;
    private GxSearchDAOImpl gxSearchDAO;
    /**
     * Result of requestWindowFeature; setUpCustomTitleBar only installs the custom title layout
     * when it is true.
     */
    private boolean customTitleSupported;

    // colors for the buttons - states
    private static final int BUTTON_INITIAL_STATE_COLOR = Color.rgb(0xb0, 0xbc, 0xcc);
    private static final int BUTTON_PRESSED_STATE_COLOR =  Color.rgb(0x48, 0x6a, 0x9a);

    /**
     * True when the display is taller than 480 pixels. Pin images are then fetched through
     * fetchAndScaleDrawable with displayMetrics instead of fetchDrawable.
     */
    private boolean isHdpiDevice;
    private DisplayMetrics displayMetrics;

    /**
     * Maps each drawn pin to the application id of its location, so an info-window click can
     * launch it. It is cleared and refilled together with the map on every redraw.
     */
    private HashMap<Marker, Integer> markerAppIdMap = new HashMap<Marker, Integer>();

    /**
     * Chooses between the simple and full UI; the menu, resume and title code check it before
     * touching full-mode fields.
     */
    private boolean isSimpleGx = false;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        try {
            // Window features must be requested before setContentView, so the mode is decided
            // first.
            isSimpleGx = YES.equals(LXPropertiesUtil.getProperty(GX_SIMPLE, getApplicationContext()));
            if (!isSimpleGx) {
                customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            }
            else {
                customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            setContentView(R.layout.gx_search);
            
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example, an 800-pixel-tall display counts as high density here, while exactly
            // 480 does not.
            if (displayMetrics.heightPixels > 480) {
                isHdpiDevice = true;
            }
    
            viewFlipper = (ViewFlipper) findViewById(R.id.gxSearchFlipper);
            
            // The same push-left animations apply to every flip, forwards or backwards.
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
    
            if (isSimpleGx) {
                simpleGxLayout = (LinearLayout) findViewById(R.id.simpleGxLayout);
                simpleGxLayout.setVisibility(View.VISIBLE);
                initializeSimpleGxView();
                // Simple mode skips the DAO, list, search box and map setup, so those fields stay
                // null.
                flipToSimpleGx();
            }
            else {
                // List view and other fields on the search list screen
                itemListView = (ListView) findViewById(R.id.gxListView);
                searchBox = ((EditText) findViewById(R.id.gxSearch));
                mapView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.gxSearchMapView)).getMap();
                mapView.setMyLocationEnabled(true);
                gxSearchButtonList = new ArrayList<>(4);
    
                // Indeterminate dialog shown while the DAO is built; the failure path in
                // doInBackground and onPostExecute both dismiss it.
                progressDialog = ProgressDialog.show(this, "", "Loading your locations. Please wait...", true);
                // DAO construction runs off the UI thread; all view work waits for onPostExecute,
                // which runs on the UI thread.
                new AsyncTask<Object, Void, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // Starts as false, so any exception leaves false and onPostExecute shows
                        // the load error; it becomes true only once the DAO is constructed.
                        Object result = false;
                        try {
                            gxSearchDAO = new GxSearchDAOImpl(getApplicationContext());
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        return result;
                    }
    
                    @Override
                    protected void onPostExecute(Object result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
    
                        // The cast holds because doInBackground only ever returns Boolean true or
                        // false.
                        if (!((Boolean) result)) {
                            showError(R.string.failedToLoadGxLocationsMessage, R.string.failedToLoadGxLocationsTitle);
                        } else {
                            // need to create the buttons dynamically
                            LinearLayout gxButtonLayout = (LinearLayout) findViewById(R.id.gxButtonLayout);

                            // kept across iterations so a missing level can mark the previous one
                            GxSearchLevelEnum gxSearchLevelEnum = null;
                            Button button = null;
                            // Probes criteria indexes 0 to 3; criteria index n belongs to level
                            // n+1.
                            for (int index=0;index<4;index++) {
                                GxSearchCriteria gxSearchCriteria = gxSearchDAO.getSearchCriteriaForSearchLevel(index);
                                if (gxSearchCriteria != null) {
                                    button = new Button(getApplicationContext());
                                    button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                                    button.setText(gxSearchCriteria.label);
                                    // Each dynamic button gets its id from the hash of
                                    // "level1Button" to "level4Button", so the id depends only on
                                    // its level.
                                    String categoryId = "level" + (index + 1) + "Button";
                                    button.setId(categoryId.hashCode());
                                    gxButtonLayout.addView(button);

                                    gxSearchLevelEnum = getGxSearchLevelEnumForIndex(index + 1);
                                    GxSearchButton gxSearchButton = new GxSearchButton(button, gxSearchLevelEnum, gxSearchCriteria.name);
                                    // The listener closes over this button's level and wrapper, so
                                    // each button queries for its own level.
                                    gxSearchButton.button.setOnClickListener(createButtonOnClickListener(gxSearchLevelEnum, gxSearchButton));

                                    // initialize the first button to be in the pressed state
                                    if (index == 0) {
                                        gxSearchButton.setPressedButtonStateColor();
                                    }

                                    gxSearchButtonList.add(gxSearchButton);
                                }
                                // if there are no more search criteria then the last created level is the deepest level,
                                // or if its search criteria level 4 then set this as the deepest level
                                if (gxSearchCriteria == null || index == 3) {
                                    gxSearchLevelEnum.isDeepestLevel = true;
                                    // if there is only a single level then hide its button
                                    if (index == 1 && button != null) {
                                        button.setVisibility(View.GONE);
                                    }
                                }
                            }

                            gxSearchItemsHolder = new GxSearchItemsHolder();
                            // only fetches top level items
                            gxSearchItemsHolder.items = gxSearchDAO.findValuesWithButtonOrigLabel(gxSearchButtonList.get(0).name, GxSearchLevelEnum.GX_LEVEL_1.index, null);
                            gxSearchItemsHolder.currentSearchLevel = GxSearchLevelEnum.GX_LEVEL_1;

                            // The adapter copies the list into its own ArrayList. Later changes
                            // therefore go through refresh rather than through edits to the
                            // holder's list.
                            MyIndexerAdapter adapter = new MyIndexerAdapter(GxSearchActivity.this.getApplicationContext(), 0, gxSearchItemsHolder.items);
                            // Fast scroll draws its letters from the SectionIndexer sections built
                            // by the adapter.
                            itemListView.setFastScrollEnabled(true);
                            itemListView.setAdapter(adapter);
                            itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
                                    try {
                                        // The item is taken from the adapter, so while a filter is
                                        // active the position refers to the filtered rows, not to
                                        // gxSearchItemsHolder.items.
                                        final GxSearchItem gxSearchItem = (GxSearchItem) listView.getAdapter().getItem(position);
                                        // Above the deepest level a click moves down one level; at
                                        // the deepest level it launches the matching application.
                                        if (!gxSearchItemsHolder.currentSearchLevel.isDeepestLevel ) {
                                            // Clearing the box with the flag set avoids
                                            // re-filtering the old items just before they are
                                            // replaced.
                                            ignoreTextChanged = true;
                                            searchBox.setText("");

                                            GxSearchLevelEnum parentSearchLevelEnum = gxSearchItemsHolder.currentSearchLevel;
                                            // The holder's level moves to the child before the
                                            // query, so the lookup uses the child level's index
                                            // together with the chosen value and its associated
                                            // values.
                                            gxSearchItemsHolder.currentSearchLevel = GxSearchLevelEnum.getChildSearchLevel(gxSearchItemsHolder.currentSearchLevel.index);
                                            gxSearchItemsHolder.items = gxSearchDAO.findValuesForItemListSelection(gxSearchItem.itemValue, gxSearchItemsHolder.currentSearchLevel.index, gxSearchItem.associatedValues);

                                            // need to set the parents associated button labels
                                            setParentAssociatedButtonLabels(parentSearchLevelEnum, gxSearchItem);

                                            // The button for the new level sits at position level
                                            // - 1, for example level 3 at position 2. It is
                                            // coloured pressed after
                                            // setParentAssociatedButtonLabels has reset the parent
                                            // buttons to the initial colour.
                                            GxSearchButton currentActiveButton = gxSearchButtonList.get(gxSearchItemsHolder.currentSearchLevel.index-1);
                                            currentActiveButton.setPressedButtonStateColor();

                                            ((MyIndexerAdapter)itemListView.getAdapter()).refresh(gxSearchItemsHolder.items);
                                        }
                                        else {
                                            // The id is looked up from the item value and the
                                            // current level. startApplicationForLocation parses it
                                            // as an int, so a null or non-numeric id lands in the
                                            // catch below.
                                            String applicationId = gxSearchDAO.findAppIdForLocation(gxSearchItem.itemValue, gxSearchItemsHolder.currentSearchLevel.index);
                                            startApplicationForLocation(applicationId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // showError's OK button finishes the activity, so a
                                        // failure here closes the screen.
                                        showError(R.string.connectToserverErrorMessage, R.string.connectToServerErrorTitle);
                                    }
                                }

                                /**
                                 * In the search UI the user can reach the last level without visiting all or possibly
                                 * any of the previous levels. This ensures that the parent buttons have their texts
                                 * replaced by the chosen item selected by the user.
                                 *
                                 * @param searchLevel the current level search upon which the user has entered
                                 * @param gxSearchItem the item selected at the current search level
                                 */
                                private void setParentAssociatedButtonLabels(GxSearchLevelEnum searchLevel, GxSearchItem gxSearchItem) {
                                    // Walks the buttons for level 1 up to the level just left.
                                    // Example: leaving level 3 after picking "X", the buttons at
                                    // positions 0 and 1 take sl1_value and sl2_value from the
                                    // item's associated values when present, and the button at
                                    // position 2 takes "X"; each is reset to the initial colour.
                                    for (int i=0; i < searchLevel.index; i++) {
                                        GxSearchButton gxSearchButton = gxSearchButtonList.get(i);
                                        // this will become the next true parent
                                        if (gxSearchButton.gxSearchLevel.equals(searchLevel)) {
                                            gxSearchButton.button.setText(gxSearchItem.itemValue);
                                        }
                                        else {
                                            // Associated values use keys of the form
                                            // "sl<level>_value", here with the 1-based level of
                                            // button i.
                                            String newLabel = gxSearchItem.associatedValues.get("sl" + (i+1) + "_value");
                                            if (newLabel != null) {
                                                gxSearchButton.button.setText(newLabel);
                                            }
                                        }
                                        gxSearchButton.setInitialButtonStateColor();
                                    }
                                }

                            });

                            // The watcher is attached only once the holder exists, because it
                            // reads gxSearchItemsHolder.items on every change.
                            setUpSearchBox();
                        }
    
                        // Runs whether or not the button setup succeeded, but only when the DAO
                        // was built.
                        if (gxSearchDAO != null) {
                            // Any initialSearch value other than "table" (ignoring case) opens on
                            // the map.
                            if (!"table".equalsIgnoreCase(gxSearchDAO.configurationFeed.initialSearch)) {
                                try {
                                    changeScreens(MAP);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The title is set after the DAO exists because it reads groupTitle
                            // from the DAO's configuration feed.
                            setUpCustomTitleBar();
                        }
                    }
    
                }.execute();
            }
        }
        catch (Exception e) {
            // Any failure during setup is shown through showError, whose OK button finishes the
            // activity.
            e.printStackTrace();
            showError(R.string.connectToserverErrorMessage, R.string.connectToServerErrorTitle);
        }
    }

    /**
     * Each image gets a touch listener bound to its own property key, which names the application
     * id for that image.
     */
    private void initializeSimpleGxView() {
        ImageView imageViewPropertyOne = (ImageView) findViewById(R.id.propertyOneImageView);
        imageViewPropertyOne.setImageResource(R.drawable.simple_gx_prop_one);
        imageViewPropertyOne.setOnTouchListener(createSimpleGxOnTouchListener("gx.simple.prop.one"));

        ImageView imageViewPropertyTwo = (ImageView) findViewById(R.id.propertyTwoImageView);
        imageViewPropertyTwo.setImageResource(R.drawable.simple_gx_prop_two);
        imageViewPropertyTwo.setOnTouchListener(createSimpleGxOnTouchListener("gx.simple.prop.two"));

    }


    /**
     * Builds a click listener that launches the app id read from propertyKey; if reading the
     * property throws, it returns null.
     */
    private View.OnClickListener createSimpleGxOnClickListener(final String propertyKey) {
        View.OnClickListener onClickListener = null;
        try {
            final String propAppId = LXPropertiesUtil.getProperty(propertyKey, this);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startApplicationForLocation(propAppId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }catch (Exception e) {
            e.printStackTrace();
        }
        return onClickListener;
    }

    private View.OnTouchListener createSimpleGxOnTouchListener(final String propertyKey) {
        View.OnTouchListener onTouchListener = null;
        try {
            // The app id is read once, when the listener is built, so the listener does not see
            // later property changes.
            final String propAppId = LXPropertiesUtil.getProperty(propertyKey, this);
            onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // touches in the top area open the website, the rest launch the property's application
                        float yPixel = event.getY();
                        float yTouchSensitivity = getResources().getInteger(R.integer.gxSimpleTouchHeight);
                        if (yPixel <= yTouchSensitivity) {
                            String url = LXPropertiesUtil.getProperty("gx.simple.url", GxSearchActivity.this);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        else {
                            startApplicationForLocation(propAppId);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            };
        }catch (Exception e) {
            e.printStackTrace();
        }
        return onTouchListener;
    }

    /**
     * Applies only in full mode with the custom title granted. It falls back to "LX Group
     * Application" when groupTitle is null or empty.
     */
    private void setUpCustomTitleBar() {
        if (customTitleSupported && !isSimpleGx) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);

            TextView titleCenter = (TextView)findViewById(R.id.titleCenter);

            titleCenter.setText((gxSearchDAO.configurationFeed.groupTitle != null && gxSearchDAO.configurationFeed.groupTitle.length() > 0)
                    ?  gxSearchDAO.configurationFeed.groupTitle : "LX Group Application");
        }
    }
   
    /**
     * The chosen id is stored under ALT_APP_ID before reloadForChosenClientId is called, and the
     * launch activity is read after the reload. parseInt throws on a null or non-numeric id, and
     * the exception goes to the caller.
     */
    private void startApplicationForLocation(String applicationId) throws Exception {
        Context ctx = getApplicationContext();
        SharedPreferenceUtil.getInstance(ctx.getApplicationContext()).putInt("ALT_APP_ID", Integer.parseInt(applicationId));
        LXFeedManager lxFeedManager = LXFeedManager.getInstance(ctx);
        lxFeedManager.reloadForChosenClientId();
        activityController.startGxActivity(this, lxFeedManager.getInAppLaunchActivity());
    }

    /**
     * Linear scan of the enum constants by their index field; returns null when no constant has
     * that index.
     */
    private GxSearchLevelEnum getGxSearchLevelEnumForIndex(int index) {
        GxSearchLevelEnum gxSearchLevelEnumResult = null;
        GxSearchLevelEnum[] gxSearchLevelEnums = GxSearchLevelEnum.values();
        for (int i=0;i<gxSearchLevelEnums.length;i++) {
            GxSearchLevelEnum gxSearchLevelEnum = gxSearchLevelEnums[i];
            if (gxSearchLevelEnum.index == index) {
                gxSearchLevelEnumResult = gxSearchLevelEnum;
                break;
            }
        }
        return gxSearchLevelEnumResult;
    }

    /**
     * Reloads configuration data on each resume once the DAO exists, and redraws the pins if the
     * map is the screen showing.
     */
    @Override
    public void resumeActivity() {
        try {
            if (!isSimpleGx) {
                // Until the create task has built the DAO it is the one loading.
                if (gxSearchDAO != null) {
                    gxSearchDAO.loadConfigurationData(getApplicationContext());
                }
                // and if its the map view lets redraw the locations on the map
                if (currentScreen == MAP) {
                    drawLXLocationMapOverlays();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            showError(R.string.connectToserverErrorMessage, R.string.connectToServerErrorTitle);
        }
    }

    @Override
    public void pauseActivity() {
    }

    @Override
    public void destroyActivity() {

    }

    @Override
    public void addGxObservable() {
        // no need
    }

    @Override
    public void removeGxObservable() {
        // no need
    }

    @Override
    public void setPageViewValue() {
        pageViewValue = "/GxSearch";
    }

    /**
     * Simple mode inflates no menu but still returns true.
     */
    @Override
    public boolean createOptionsMenu(Menu menu) {
        if (!isSimpleGx) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.gx_menu, menu);
        }
        return true;
    }

    /**
     * Returns true for any item, including unrecognised ones, marking it handled.
     */
    @Override
    public boolean optionsItemSelected(MenuItem item) {
        if (!isSimpleGx) {
            switch (item.getItemId()) {
                case R.id.gxSearchMenuOption:
                    changeScreens(SEARCH);
                    break;
                case R.id.gxMapViewMenuOption:
                    changeScreens(MAP);
                    break;
                case R.id.gxAboutUsMenuOption:
                    Intent intent = new Intent(this, AboutUsActivity.class);
                    // The "gx" extra carries isSimpleGx, which is always false here because this
                    // branch runs only in full mode.
                    intent.putExtra("gx", isSimpleGx);
                    this.startActivityForResult(intent, ABOUT_US_TAB_ID);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ABOUT_US_TAB_ID && resultCode == Activity.RESULT_OK) {
            // A missing "tab" extra defaults to the search screen; any value other than the two
            // menu ids changes nothing.
            int tabValue = data.getIntExtra("tab", R.id.gxSearchMenuOption);
            switch (tabValue) {
                case R.id.gxSearchMenuOption:
                    changeScreens(SEARCH);
                    break;
                case R.id.gxMapViewMenuOption:
                    changeScreens(MAP);
                    break;
            }
        }
        // The result is passed on to the base activity after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void changeScreens(int screenToFlipTo) {

        // Example: going from SEARCH (0) to MAP (1) gives 1, so showNext runs once; going back
        // gives -1, so showPrevious runs once; MAP to MAP gives 0, with no flip, but the pins are
        // still redrawn.
        int flips = screenToFlipTo - currentScreen; // Gives the direction and number of steps to flip

        if (flips > 0) { // Positive number means flipping forwards
            for (int i=0; i< flips; i++)
                viewFlipper.showNext();
        } else if (flips < 0) { // Negative number means flipping backwards
            for (int i = flips; i< 0; i++)
                viewFlipper.showPrevious();
       }

        // Only MAP needs extra work; SEARCH just flips.
        switch (screenToFlipTo) {
            case MAP:
                try {
                    flipToMap();
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(R.string.connectToserverErrorMessage, R.string.connectToServerErrorTitle);
                }
                break;
        }

        // currentScreen is updated last so the next call computes flips from the child now shown.
        currentScreen = screenToFlipTo;
    }

    private void flipToMap() throws Exception {
        drawLXLocationMapOverlays();
    }

    /**
     * Two forward flips move from the first flipper child to the third, which holds the simple
     * layout. currentScreen is not updated here, so the search and map menu handling is bypassed in
     * simple mode.
     */
    private void flipToSimpleGx() {
        viewFlipper.showNext();
        viewFlipper.showNext();
    }

    /*
     *  Draw the pins for the LX Locations on the map on this screen
     */
    private void drawLXLocationMapOverlays() throws Exception {
        // Pins and the marker-to-app map are cleared together, so the lookup holds only markers
        // from this draw.
        mapView.clear();
        markerAppIdMap.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        List <Location> locations = null;
        // find the deepest button (from the current search level upwards) whose label has been changed
        // and draw only the locations matching it; otherwise draw all locations
        boolean foundLocations = false;
        // Scans from the current level's button back to level 1, and the first changed label
        // decides the filter. Example: at level 3 with buttons 1 and 2 changed and button 3
        // original, button 2's label is used with level 2.
        int startingIndex = gxSearchItemsHolder.currentSearchLevel.index - 1;
        for (int i=startingIndex; i>=0; i--) {
            GxSearchButton gxSearchButton = gxSearchButtonList.get(i);
            if (!gxSearchButton.hasOriginalLabel()) {
                String buttonLabel = (String) gxSearchButton.button.getText();
                locations = gxSearchDAO.findAllLocationsByCriteria(buttonLabel, i + 1);
                foundLocations = true;
                break;
            }
        }

        if (!foundLocations) {
            locations = gxSearchDAO.findAllLocations();
        }

        // The default pin comes from resources and is replaced by the configured locationsImage
        // when one is set; a failed fetch falls back to the resource pin.
        String pinUrl = gxSearchDAO.configurationFeed.locationsImage;
        Drawable defaultPinDrawable = getResources().getDrawable(CategoryDrawableEnum.Properties.pinDrawableId);
        if (pinUrl != null && pinUrl.length() > 0) {
            try {
                if (isHdpiDevice) {
                    defaultPinDrawable = DrawableManager.getInstance().fetchAndScaleDrawable(pinUrl, getApplicationContext(), displayMetrics, false);
                }
                else {
                    defaultPinDrawable = DrawableManager.getInstance().fetchDrawable(pinUrl, getApplicationContext());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // when we have an error just go for the default
                defaultPinDrawable = getResources().getDrawable(CategoryDrawableEnum.Properties.pinDrawableId);
            }
        }

        for (int i = 0; i < locations.size(); i++) {

            Location next = locations.get(i);
            // Latitude and longitude are strings; a value that cannot be parsed throws out of this
            // method, and both callers catch it and show the error dialog.
            LatLng point = new LatLng(Double.parseDouble(next.getLatitude()), Double.parseDouble(next.getLongitude()));
            // Every pin is added to the bounds, so the final camera move fits all of them.
            builder.include(point);
            Drawable pinDrawable;

            Marker marker = mapView.addMarker(new MarkerOptions().position(point)
                    .title(next.getTitle()).snippet(next.getAddress()));

            // Category "1" gets the star pin. Other categories use their custom icon, else the
            // default pin, else the built-in resource when the drawable is not a BitmapDrawable.
            if (next.getCategory().equalsIgnoreCase("1")) {
                try {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_star));
                } catch (Exception e) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(CategoryDrawableEnum.Properties.pinDrawableId));
                }
            } else {
                try {
                    if (next.getCustomMapIcon() != null && next.getCustomMapIcon().length() > 0) {
                        if (isHdpiDevice) {
                            pinDrawable = DrawableManager.getInstance().fetchAndScaleDrawable(next.getCustomMapIcon(), getApplicationContext(), displayMetrics, false);
                        }
                        else {
                            pinDrawable = DrawableManager.getInstance().fetchDrawable(next.getCustomMapIcon(), getApplicationContext());
                        }
                    }
                    else {
                    	pinDrawable = defaultPinDrawable;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // when we have an error just go for the default
                    pinDrawable = defaultPinDrawable;
                    Log.e("GxSearchActivity", "Error loading custom pin image for " + next.getCustomMapIcon());
                }
                
                // Only a BitmapDrawable can supply the Bitmap that
                // BitmapDescriptorFactory.fromBitmap needs; anything else gets the resource pin.
                if (pinDrawable != null && pinDrawable instanceof BitmapDrawable) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) pinDrawable).getBitmap()));
                }
                else {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(CategoryDrawableEnum.Properties.pinDrawableId));
                }
            }

            // store the app id for the marker
            markerAppIdMap.put(marker, next.getAppId());
        }

        // The listener is replaced on each redraw, so it reads the markerAppIdMap that was just
        // rebuilt.
        mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // The stored id is converted back to a string for startApplicationForLocation.
                    // For a marker missing from the map, get returns null and the unboxing throws,
                    // which lands in the catch.
                    startApplicationForLocation(Integer.toString(markerAppIdMap.get(marker)));
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(R.string.connectToserverErrorMessage, R.string.connectToServerErrorTitle);
                }
            }
        });

        // Fits all pins inside the full display size with 50 pixels of padding.
        // LatLngBounds.Builder.build throws when no point was included, so an empty location list
        // ends in the callers' error dialog.
        mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), displayMetrics.widthPixels, displayMetrics.heightPixels, 50));
    }


    private void setUpSearchBox() {
        searchBox.addTextChangedListener(new TextWatcher(){
            // Reused buffer: it is cleared on each change and passed to refresh, which adds its
            // elements one by one into the adapter.
            private ArrayList tmpItemHolder = new ArrayList();

            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive prefix match: for example, "ca" keeps "Cake" and "Card" but not
                // "Lace". Items shorter than the text are skipped, so subSequence never runs past
                // the value's end.
                if (!ignoreTextChanged) {
                    int textlength = searchBox.getText().length();
                    tmpItemHolder.clear();
                    // Filters the full item set for the current level, not the rows the adapter
                    // shows, so deleting characters widens the results again.
                    for (int i = 0; i < gxSearchItemsHolder.items.size(); i++)
                    {
                        // keep the items whose value starts with the search text, ignoring case
                        if (textlength <= gxSearchItemsHolder.items.get(i).itemValue.length()) {
                            if (searchBox.getText().toString().equalsIgnoreCase((String)
                                    gxSearchItemsHolder.items.get(i).itemValue.subSequence(0, textlength)))
                            {
                                tmpItemHolder.add(gxSearchItemsHolder.items.get(i));
                            }
                        }
                    }

                    MyIndexerAdapter adapter = (MyIndexerAdapter) itemListView.getAdapter();
                    adapter.refresh(tmpItemHolder);
                }
                // Reset on every change, so one flag setting skips exactly one change.
                ignoreTextChanged = false;
            }
        });
    }

    /**
     * We need to keep track of the label in each button so we know for example if the button has been changed from 'Choose an Area'
     * and what the original label was and what it has been changed to so we can use it in the query.
     *
     * @param gxSearchLevelEnum the associated GxSearchLevelEnum of the button
     * @param gxSearchButton the button the listener is attached to
     * @return the corresponding on click listener
     */
    private View.OnClickListener createButtonOnClickListener(final GxSearchLevelEnum gxSearchLevelEnum, final GxSearchButton gxSearchButton) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is cleared with the flag set, so the old items are not filtered just
                // before they are replaced.
                ignoreTextChanged = true;
                searchBox.setText("");
                
                List<GxSearchItem> returnedItems;
                // If the button still shows its original label, the query uses its criteria name,
                // its level and the changed labels above it. Otherwise the query uses the changed
                // labels of this button's associated levels.
                if (gxSearchButton.hasOriginalLabel()) {
                    // we can query with the original label
                    returnedItems = gxSearchDAO.findValuesWithButtonOrigLabel(gxSearchButton.name, gxSearchButton.gxSearchLevel.index, getSearchButtonLabels(gxSearchButton.gxSearchLevel.index));
                }
                else {
                    // we need to use the changed label over the initial one
                    returnedItems = gxSearchDAO.findValuesByChangedButtonLabel(gxSearchButton.gxSearchLevel.index, getParentButtonAssociations(gxSearchButton.gxSearchLevel.index));
                }

                // A null or empty result leaves the list, the level and the button colours
                // unchanged.
                if (returnedItems != null && returnedItems.size() > 0) {
                    gxSearchItemsHolder.items = returnedItems;
                    gxSearchItemsHolder.currentSearchLevel = gxSearchButton.gxSearchLevel;

                    MyIndexerAdapter adapter = (MyIndexerAdapter) itemListView.getAdapter();
                    adapter.refresh(returnedItems);

                    // getSearchLevelButton takes a 1-based level, so this loop resets this button
                    // and each one below it to its original label. Example: clicking level 2 with
                    // three buttons resets levels 2 and 3, which overwrites the enum label set
                    // just above with this button's original label.
                    if (!gxSearchLevelEnum.isDeepestLevel) {
                        gxSearchButton.button.setText(gxSearchLevelEnum.label);
                        // need to reset all of the child buttons to original label if the highest level has been changed
                        int levelId = gxSearchLevelEnum.index;
                        for (int index=levelId;index<4;index++) {
                            GxSearchButton searchLevelButton = getSearchLevelButton(index);
                            if (searchLevelButton != null) {
                                searchLevelButton.resetButtonLabel();
                            }
                        }
                    }

                    // for all buttons - reset pressed button color to the initial state
                    for (GxSearchButton searchButton : gxSearchButtonList) {
                        searchButton.setInitialButtonStateColor();
                    }

                    // set this buttons state to pressed
                    gxSearchButton.setPressedButtonStateColor();
                }
            }

            /**
             * Need to add the associated text from the buttons
             *
             * @param buttonLevel the deepest level for which values are required
             * @return the values from the buttons to the deepest level
             */
            private String[] getSearchButtonLabels(int buttonLevel) {
                // Array of length level - 1; position i holds the changed label of the level i+1
                // button, or null when that button is unchanged. The loop starts at the clicked
                // button's own position, but this method is only called while that button has its
                // original label, so nothing is written there. Example: level 3 gives two slots.
                String [] labels = new String[buttonLevel-1];

                for (int index= buttonLevel-1; index>=0; index--) {
                    if (!gxSearchButtonList.get(index).hasOriginalLabel()) {
                        labels[index] = gxSearchButtonList.get(index).button.getText().toString();
                    }
                }
                return labels;
            }

            /**
             * Use this method if searching at the current level
             *
             * @param buttonLevel the current button level
             * @return a compiled map of the parents changed labels which are to be used in the child query
             */
            private Map<String, String> getParentButtonAssociations(int buttonLevel) {
                // Collects "sl<level>_value" entries for each changed button from position
                // buttonLevel down to position 0. Example: clicking level 2 checks positions 2, 1
                // and 0, that is levels 3, 2 and 1.
                Map<String, String> associations = new HashMap<>();
                for (int index= buttonLevel; index>=0; index--) {
                    if (!gxSearchButtonList.get(index).hasOriginalLabel()) {
                        associations.put("sl" + (index+1) + "_value", gxSearchButtonList.get(index).button.getText().toString());
                    }
                }
                return associations;
            }
        };
    }

    private GxSearchButton getSearchLevelButton(int index) {
        // Turns a 1-based level into list position level - 1, and returns null when the level
        // exceeds the number of configured buttons.
        return index <= gxSearchButtonList.size() ? gxSearchButtonList.get(index-1) : null;
    }

    private void showError(int messageResourceId, int titleStringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK finishes the activity, so an error shown here ends the screen; because the dialog is
        // cancelable, dismissing it with back does not.
        builder.setMessage(messageResourceId)
                .setCancelable(true)
                .setTitle(getString(titleStringId))
                .setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        GxSearchActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Pretty standard indexer adapter taking into consideration that elements on an application's
     * data feed have attributes that need displayed.
     */
    class MyIndexerAdapter<T> extends ArrayAdapter<T> implements
            SectionIndexer {

        /**
         * First character of each item value, in list order, so indexOf gives the first row whose
         * value starts with that character.
         */
        List<String> alphaIndexer;
        private LayoutInflater layoutInflater = (LayoutInflater) GxSearchActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Distinct first characters in TreeSet natural String order, so uppercase sorts before
         * lowercase; these are the fast-scroll labels.
         */
        String[] sections;
        // Construct the adapter,
        public MyIndexerAdapter(Context ctx, int textViewResourceId,
                                List<T> items) {
            super(ctx, textViewResourceId, new ArrayList<>(items));
            // The unchecked cast assumes the elements are GxSearchItem, which holds for every list
            // passed in here.
            setUpIndexer((List<GxSearchItem>) items);
            setNotifyOnChange(true);
        }

        @Override
        public int getPositionForSection(int section) {
            // Get the letter, find the position the dictionary
            String letter = sections[section];
            // Example: values "Apple", "Avon", "Bray" give alphaIndexer [A, A, B] and sections [A,
            // B], so section 1 maps to "B" at position 2.
            return alphaIndexer.indexOf(letter);
        }

        public void refresh(List<GxSearchItem> gxSearchItemList) {
            // setNotifyOnChange(true) makes clear and each add notify the list. The indexer is
            // rebuilt afterwards so the sections match the new rows.
            super.clear();
            for (GxSearchItem gxSearchItem : gxSearchItemList) {
                super.add((T) gxSearchItem);
            }
            setUpIndexer(gxSearchItemList);
        }

        public void setUpIndexer(List<GxSearchItem> gxSearchItems) {
            alphaIndexer = new ArrayList<>();
            for (int i = 0; i < gxSearchItems.size(); i++) {
                GxSearchItem element = gxSearchItems.get(i);
                // Relies on every item value being non-empty, since charAt(0) throws on an empty
                // string.
                alphaIndexer.add(String.valueOf(element.itemValue.charAt(0)));
            }

            // Intialize the sections
            Set<String> keySet = new TreeSet<>();
            keySet.addAll(alphaIndexer);
            sections = new String[keySet.size()];
            keySet.toArray(sections);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

          @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is built on every call; convertView is not reused.
            GxSearchItem item = (GxSearchItem) getItem(position);

             LinearLayout root = new LinearLayout(GxSearchActivity.this);
            root.setOrientation(LinearLayout.HORIZONTAL);

            TwoLineListItem twoLineListItem =
                    (TwoLineListItem) layoutInflater.inflate(
                    android.R.layout.simple_list_item_2, null);

            TextView text1 = twoLineListItem.getText1();
            // set the item value
            text1.setText(item.itemValue);

            // build the associated values
            Map<String, String> assValues = new HashMap<>(item.associatedValues);

            // special items get a star
            String special = assValues.remove("st");
            // "st" is removed from the copy, so the star flag is not shown as text and the item's
            // own map is left untouched.
            if (special != null && special.equalsIgnoreCase("1")) {
                // add an imageview
                ImageView image = new ImageView(GxSearchActivity.this);
                image.setImageResource(R.drawable.star);
                root.addView(image);
            }

            TextView text2 = twoLineListItem.getText2();
            // Values are joined with commas in HashMap iteration order, which is unspecified:
            // values a and b may show as "a,b" or "b,a".
            Collection<String> associatedValues = assValues.values();
            // The second line is hidden when "st" was the only associated value.
            if (associatedValues.isEmpty()) {
                text2.setVisibility(View.GONE);
            }
            else {
                text2.setVisibility(View.VISIBLE);
                StringBuilder assocValuesBuilder = new StringBuilder();
                Iterator<String> assocValueIterator = associatedValues.iterator();
                while (assocValueIterator.hasNext()) {
                    assocValuesBuilder.append(assocValueIterator.next());
                    if (assocValueIterator.hasNext())  {
                        assocValuesBuilder.append(",");
                    }
                }
                text2.setText(assocValuesBuilder.toString());
            }

            // The star image, when present, is added first, so it sits left of the text in the
            // horizontal row.
            root.addView(twoLineListItem);

            return root;
        }

    }

    /**
     * Mutable pair that item clicks and button clicks update together; the filter and the map read
     * both.
     */
    private class GxSearchItemsHolder {
        public List<GxSearchItem> items;
        public GxSearchLevelEnum currentSearchLevel;
    }

    // class to keep track of all the gx search buttons - will help with the styling functionality
    private class GxSearchButton {
        private final Button button;
        /**
         * Text of the button when it is wrapped, which is the criteria label set in onPostExecute;
         * resetButtonLabel restores it and hasOriginalLabel compares against it.
         */
        public final String originalLabel;
        public final GxSearchLevelEnum gxSearchLevel;
        public final String name;

        public GxSearchButton(Button button, GxSearchLevelEnum gxSearchLevel, String name) {
            this.button = button;
            this.button.setTextColor(Color.WHITE);
            this.button.setEllipsize(TextUtils.TruncateAt.END);
            this.button.setSingleLine(true);
            this.originalLabel = button.getText().toString();
            this.gxSearchLevel = gxSearchLevel;
            this.name = name;
            setInitialButtonStateColor();
        }

        public void resetButtonLabel() {
            button.setText(originalLabel);
        }

        public boolean hasOriginalLabel() {
            // The button counts as unchanged only while its text equals originalLabel. Elsewhere a
            // changed label is treated as the selected value for that level.
            return button.getText().equals(originalLabel);
        }

        public void setInitialButtonStateColor() {
            // MULTIPLY tints the button's existing background rather than replacing it; invalidate
            // forces a redraw with the new filter.
            button.getBackground().setColorFilter(BUTTON_INITIAL_STATE_COLOR, PorterDuff.Mode.MULTIPLY);
            button.invalidate();
        }

        public void setPressedButtonStateColor() {
            button.getBackground().setColorFilter(BUTTON_PRESSED_STATE_COLOR, PorterDuff.Mode.MULTIPLY);
            button.invalidate();
        }
    }


}
