/*
 * Runs the group search screen end to end under Robolectric. Each test starts the app with the
 * group's properties applied and waits for the location list. It then acts through list clicks,
 * level buttons, the options menu, map markers or raw touches. It asserts on list values, the
 * flipper's shown screen, marker titles and the hotel app that opens. The static helpers read
 * state straight from the views, such as adapter items, layout children and map markers. Tests
 * that change client.key or gx.simple call setProperty after serveGroup has run and before the app
 * starts.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import ie.velvinor.lx.gx.GxSearchItem;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The group application (gx.property=yes, src/test/resources/gx.properties): the app starts in
 * GX search over the locations of group 500's configuration; its hotels are clients 101-103.
 */
public class GxSearchTest extends AppTestSupport {

    /**
     * Names the content set these tests run against; the other tab test classes return their own
     * names.
     */
    @Override
    protected String content() {
        return "gx";
    }

    /**
     * Runs before each test and copies every key of the group properties file into the test
     * properties. The path is relative, so it resolves against the working directory the tests run
     * from.
     */
    @Before
    public void serveGroup() throws Exception {
        Properties gx = new Properties();
        try (FileReader reader = new FileReader("src/test/resources/gx.properties")) {
            gx.load(reader);
        }
        for (String key : gx.stringPropertyNames()) {
            setProperty(key, gx.getProperty(key));
        }
        // Set after the loop, so this is the last value given for the key even if the file names
        // it too.
        setProperty("allow.push.notifications", "false");
    }

    /**
     * Starts the app and requires the group search screen to be the first activity. The wait has
     * two exits: the list gets an adapter, or the latest alert dialog is no longer a progress
     * dialog, for example an error alert. When no alert dialog has been shown, null is not an
     * instance of ProgressDialog, so the wait ends at once. The wait's result is not asserted, so
     * a timeout lets the test go on to fail on its own checks.
     */
    private static GxSearchActivity startSearch() {
        Activity activity = startApp();
        assertEquals(GxSearchActivity.class, activity.getClass());
        ListView list = activity.findViewById(R.id.gxListView);
        // until the list is filled or the progress dialog gives way to an error
        waitFor(() -> list.getAdapter() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 30000);
        return (GxSearchActivity) activity;
    }

    /**
     * Collects each adapter entry's itemValue in adapter order, so assertions check both the
     * contents and the order shown. It needs the adapter to be set; before the list is filled,
     * getAdapter() is null.
     */
    private static List<String> items(Activity search) {
        ListView list = search.findViewById(R.id.gxListView);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((GxSearchItem) list.getAdapter().getItem(i)).itemValue);
        }
        return values;
    }

    /**
     * The click position is the value's index in items(), so the value must be listed at that
     * moment. idle() then lets the work posted by the click run before the test reads the screen.
     */
    private static void choose(Activity search, String value) {
        ListView list = search.findViewById(R.id.gxListView);
        list.performItemClick(null, items(search).indexOf(value), 0);
        idle();
    }

    /**
     * Index 0 is the country level and index 1 the city level. Their text is the level name until
     * a value is chosen, then the chosen value.
     */
    private static Button levelButton(Activity search, int index) {
        return (Button) ((LinearLayout) search.findViewById(R.id.gxButtonLayout)).getChildAt(index);
    }

    /**
     * getTitle() returns a CharSequence, so contentEquals compares the characters; String.equals
     * would be false for a non-String title. The handler is called directly rather than through a
     * tap, and the missing-title case fails loudly instead of silently doing nothing.
     */
    private static void menu(Activity activity, String title) {
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /**
     * Flipper child index: the tests read 0 as the list, 1 as the map and 2 as the simple view.
     */
    private static int screen(Activity search) {
        return ((ViewFlipper) search.findViewById(R.id.gxSearchFlipper)).getDisplayedChild();
    }

    private static GoogleMap map(GxSearchActivity search) {
        return ((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.gxSearchMapView)).getMap();
    }

    /**
     * Titles come in the order getMarkers() returns them, which the tests compare against an exact
     * list.
     */
    private static List<String> pins(GxSearchActivity search) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map(search).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The hotel's own app: its first tab (Welcome) shows the hotel. */
    private static void assertHotelAppOpened(Activity hotel) {
        assertEquals(WelcomeActivity.class, hotel.getClass());
        // The stored app id must be 101, the Dublin hotel; the default of 0 makes a missing key
        // fail.
        assertEquals(101, SharedPreferenceUtil.getInstance(hotel).getInt("ALT_APP_ID", 0));
        TextView name = hotel.findViewById(R.id.clientNameText);
        // The hotel name is filled in after the screen opens, so the check waits up to ten seconds
        // for it.
        assertTrue(waitFor(() -> "Harbour Hotel Dublin".contentEquals(name.getText()), 10000));
    }

    @Test
    public void startsInSearchWithTheGroupTitleLevelButtonsAndCountries() {
        GxSearchActivity search = startSearch();
        assertEquals("Velvinor Hotels", ((TextView) search.findViewById(R.id.titleCenter)).getText().toString());
        assertEquals("Country", levelButton(search, 0).getText().toString());
        assertEquals("City", levelButton(search, 1).getText().toString());
        // Countries are the top level, so they are listed first.
        assertEquals(List.of("Ireland", "Scotland"), items(search));
        assertEquals(0, screen(search));
    }

    @Test
    public void choosingACountryListsItsCitiesAndTheSearchBoxFiltersThem() {
        GxSearchActivity search = startSearch();
        choose(search, "Ireland");
        assertEquals("Ireland", levelButton(search, 0).getText().toString());
        assertEquals(List.of("Cork", "Dublin"), items(search));

        ((EditText) search.findViewById(R.id.gxSearch)).setText("dU");
        assertEquals(List.of("Dublin"), items(search));
    }

    @Test
    public void aLevelButtonListsThatLevelsValuesUnderTheChosenParents() {
        GxSearchActivity search = startSearch();
        levelButton(search, 1).performClick();
        assertEquals(List.of("Cork", "Dublin", "Edinburgh"), items(search));

        levelButton(search, 0).performClick();
        choose(search, "Scotland");
        levelButton(search, 1).performClick();
        assertEquals(List.of("Edinburgh"), items(search));

        levelButton(search, 0).performClick();
        assertEquals(List.of("Ireland", "Scotland"), items(search));
        assertEquals("Country", levelButton(search, 0).getText().toString());
    }

    @Test
    public void choosingACityOpensThatHotelsApp() {
        GxSearchActivity search = startSearch();
        choose(search, "Ireland");
        choose(search, "Dublin");
        // Choosing Ireland and then Dublin leads to client 101's app, checked by
        // assertHotelAppOpened.
        assertHotelAppOpened(nextActivity(10000));
    }

    /**
     * The map has one pin per hotel, in configuration order. The first pin is drawn from the star
     * resource and the second from a bitmap. The camera is fitted to bounds. Clicking a pin's info
     * window opens that hotel's app.
     */
    @Test
    public void mapShowsAPinPerLocationAndAPinOpensItsApp() {
        GxSearchActivity search = startSearch();
        menu(search, "Map");
        assertEquals(1, screen(search));
        assertEquals(List.of("Harbour Hotel", "Park Hotel", "Loch Hotel"), pins(search));
        Marker harbour = map(search).getMarkers().get(0);
        assertEquals(R.drawable.pin_star, harbour.getIcon().getResourceId());
        assertTrue(map(search).getMarkers().get(1).getIcon().getBitmap() != null);
        assertTrue(map(search).getCameraBounds() != null);

        map(search).clickInfoWindow(harbour);
        assertHotelAppOpened(nextActivity(10000));
    }

    @Test
    public void aboutUsLeadsBackToTheMap() {
        GxSearchActivity search = startSearch();
        menu(search, "About us");
        // The request is captured before nextActivity(), so About us's result can be handed back
        // to the search screen by hand with receiveResult below.
        Intent request = shadowOf(search).peekNextStartedActivityForResult().intent;
        Activity about = nextActivity(10000);
        assertEquals(AboutUsActivity.class, about.getClass());

        menu(about, "Map");
        // Choosing Map on About us finishes it. The result it leaves makes the search screen flip
        // to the map with all three pins.
        assertTrue(about.isFinishing());
        shadowOf(search).receiveResult(request, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        idle();
        assertEquals(1, screen(search));
        assertEquals(3, pins(search).size());
    }

    @Test
    public void simpleViewOpensTheSiteFromItsTopAndTheHotelBelow() throws Exception {
        // The simple view is screen 2. One property image leads to two places: a touch near its
        // top opens the group site with ACTION_VIEW, and a touch lower down opens the hotel's app.
        setProperty("gx.simple", "yes");
        setProperty("gx.simple.prop.one", "101");
        Activity search = startApp();
        assertEquals(2, screen(search));
        View propertyOne = search.findViewById(R.id.propertyOneImageView);

        touch(propertyOne, 10);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:8080/123/site.html", site.getDataString());

        touch(propertyOne, 200);
        assertHotelAppOpened(nextActivity(10000));
    }

    /**
     * Sends only ACTION_DOWN at x = 10 and the given y. The views under test act on the down event
     * alone.
     */
    private static void touch(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    // ---- rules and error paths ----

    @Test
    public void opensOnTheMapWhenTheGroupAsksForIt() throws Exception {
        // Group 501 makes the search screen open on the map rather than the list.
        setProperty("client.key", "501");
        GxSearchActivity search = startSearch();
        assertEquals(1, screen(search));
        assertEquals(3, pins(search).size());
    }

    @Test
    public void mapAfterChoosingACountryShowsOnlyItsHotels() {
        GxSearchActivity search = startSearch();
        choose(search, "Ireland");
        menu(search, "Map");
        // After Ireland is chosen, only the two Irish hotels are pinned, and the first pin keeps
        // its star.
        assertEquals(List.of("Harbour Hotel", "Park Hotel"), pins(search));
        assertEquals(R.drawable.pin_star, map(search).getMarkers().get(0).getIcon().getResourceId());
    }

    @Test
    public void locationsThatCannotBeLoadedShowAnErrorAndCloseTheScreen() throws Exception {
        // group 502 sends its locations' update time without the time of day
        setProperty("client.key", "502");
        GxSearchActivity search = startSearch();
        // Lets the failed load's error dialog appear before it is read. Pressing its positive
        // button finishes the search screen.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The properties could not be loaded.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aGroupWithTabsListsEachHotelOnce() throws Exception {
        // group 503 lists its tabs after its locations, as a hotel's configuration does
        setProperty("client.key", "503");
        // The three pins prove each hotel is pinned once, even though the tabs come after the
        // locations.
        GxSearchActivity search = startSearch();
        menu(search, "Map");
        assertEquals(List.of("Harbour Hotel", "Park Hotel", "Loch Hotel"), pins(search));
    }
}
