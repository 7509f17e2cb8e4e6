/*
 * Exercises the main Out and About screen: category toggles that add and remove pins and refit the
 * camera, detail dialogs opened from pins, the category list drill-down, distance sorting from a
 * live or last-known fix, and a feed parsed straight through OutAndAboutHandler. Its static
 * helpers also serve OutAndAboutAdvancedTest: open() starts the app, opens a tab and answers the
 * first alert; map() reaches the fragment's GoogleMap; myLocation() feeds the host
 * LocationManager; text(), tapRow() and shownChild() read and drive the views. On this screen the
 * flipper shows 0 for the map, 1 for categories, 2 for a category's entries and 3 for sub-category
 * entries.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeed;
import ie.velvinor.lx.parser.handlers.OutAndAboutHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Out and About tab: map, category pins, detail dialog and lists. */
public class OutAndAboutTest extends AppTestSupport {

    @Override
    protected String content() {
        // Same base-class hook answer as OutAndAboutAdvancedTest, so both classes see the same
        // content.
        return "outandabout";
    }

    /** Starts the app, opens the tab from the menu and answers the location prompt. */
    static Activity open(String tab, boolean allowLocation) throws Exception {
        // Set before startApp so the property is in place at launch.
        setProperty("allow.push.notifications", "false");
        Activity screen = openTab(startApp(), tab);
        // The test fails here if no alert appears in time.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Whichever alert is latest is answered: its positive button when allowLocation is true,
        // otherwise its negative.
        prompt.getButton(allowLocation ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return screen;
    }

    static GoogleMap map(Activity activity) {
        // The activity must be a FragmentActivity holding the map fragment under
        // outAndAboutMapView, or the casts fail.
        return ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.outAndAboutMapView)).getMap();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // Title first so a marker with a null title is skipped rather than throwing; an empty
            // title finds an untitled pin.
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // Throwing keeps a missing pin from surfacing later as a NullPointerException.
        throw new AssertionError("No marker " + title);
    }

    /** A fix on the host's GPS; with {@code lastKnown} it is only the last-known one, reported to no listener. */
    static void myLocation(double lat, double lng, boolean lastKnown) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager host = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        if (lastKnown) {
            // Last-known only: the screen must read it itself, which the last-known test relies
            // on.
            shadowOf(host).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        } else {
            // Delivered to registered listeners, as a moving device would report it.
            shadowOf(host).simulateLocation(fix);
        }
        // Lets the listeners' work run before the caller asserts.
        idle();
    }

    static String text(Activity screen, int id) {
        // Searches the whole window, so views outside the activity's content also resolve.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each row of the list as "title" or "title distance" when a distance shows. */
    static List<String> rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row must hold this distance view; a missing one throws in the visibility
            // check.
            TextView distance = (TextView) row.findViewById(R.id.categoryDistanceItem);
            rows.add(text(row, R.id.categoryRowTitle)
                    + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
        }
        return rows;
    }

    static void tapRow(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // No row view is passed and the position doubles as the id, so listeners must rely on the
        // position.
        list.performItemClick(null, position, position);
        idle();
    }

    static int shownChild(Activity screen) {
        return ((ViewFlipper) screen.findViewById(R.id.outAndAboutFlipper)).getDisplayedChild();
    }

    @Test
    public void mapShowsThePrimaryPinAndTheTogglesOfCategoriesWithLocations() throws Exception {
        // Opens the tab without open() so the first alert can be checked and left unanswered.
        setProperty("allow.push.notifications", "false");
        Activity screen = openTab(startApp(), "Out and About");
        assertEquals(OutAndAboutActivity.class, screen.getClass());
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // The first alert's message begins with the hotel's name.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Harbour Hotel"));

        GoogleMap map = map(screen);
        // Only the hotel's pin shows until a category is toggled on.
        assertEquals(1, map.getMarkers().size());
        Marker hotel = map.getMarkers().get(0);
        assertEquals("Harbour Hotel", hotel.getTitle());
        assertTrue(hotel.getIcon().getBitmap() != null);
        // The camera centres on the hotel pin at zoom 17.
        assertEquals(hotel.getPosition().latitude, map.getCameraTarget().latitude, 1e-9);
        assertEquals(17f, map.getCameraZoom(), 0);
        assertEquals("Out and About", text(screen, R.id.titleCenter));
        assertEquals("List", text(screen, R.id.titleRight));
        // Food and Culture toggles show while Bar is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.categoryFoodLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.categoryCultureLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.categoryBarLayout).getVisibility());
    }

    @Test
    public void categoryTogglesAddAndRemoveTheirPinsAndRefitTheCamera() throws Exception {
        Activity screen = open("Out and About", false);
        GoogleMap map = map(screen);
        ((ToggleButton) screen.findViewById(R.id.categoryFood)).setChecked(true);
        assertEquals(3, map.getMarkers().size());
        assertEquals(R.drawable.pin_food, 0 + iconResource(marker(map, "Noodle Hut")));
        // The camera refits to all pins, so the northeast corner moves to 53.3460.
        assertEquals(53.3460, map.getCameraBounds().northeast.latitude, 1e-9);

        ((ToggleButton) screen.findViewById(R.id.categoryFood)).setChecked(false);
        assertEquals(1, map.getMarkers().size());
        // Unchecking removes both pins, and the bounds shrink back to the hotel at 53.3440.
        assertEquals(53.3440, map.getCameraBounds().northeast.latitude, 1e-9);
    }

    /** The bundled pin a marker was drawn with: its bitmap equals that drawable's. */
    static int iconResource(Marker marker) {
        // Compared pixel by pixel via sameAs against the three bundled pins in turn.
        android.graphics.Bitmap icon = marker.getIcon().getBitmap();
        for (int id : new int[] {R.drawable.pin_food, R.drawable.pin_cult, R.drawable.pin_prop}) {
            android.graphics.Bitmap pin = ((android.graphics.drawable.BitmapDrawable)
                    RuntimeEnvironment.getApplication().getResources().getDrawable(id)).getBitmap();
            if (pin.sameAs(icon)) {
                return id;
            }
        }
        // No match gives 0, which is never a valid resource id, so any assertion against a pin id
        // fails.
        return 0;
    }

    @Test
    public void infoWindowOpensTheDetailWithYelpReviewsWhenAsked() throws Exception {
        Activity screen = open("Out and About", false);
        GoogleMap map = map(screen);
        ((ToggleButton) screen.findViewById(R.id.categoryFood)).setChecked(true);
        // Requests made during the click go through the local test server at PORT; the finally
        // block clears both properties even when the click throws, so later tests are not proxied.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        try {
            map.clickInfoWindow(marker(map, "Fish Bar"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Fish Bar", shadowOf(detail).getTitle().toString());
        assertEquals("2 Quay Street", text(detail.getWindow().getDecorView(), R.id.categoryDetailAddress));
        assertEquals("+35311111111", text(detail.getWindow().getDecorView(), R.id.categoryPhoneText));
        // The review count shows in the detail, and tapping its image opens a URL ending in the
        // phone number with its "+" dropped.
        assertEquals("12 reviews", text(detail.getWindow().getDecorView(), R.id.yelpReviewCount));
        detail.findViewById(R.id.yelpReviewImage).performClick();
        Intent yelp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, yelp.getAction());
        assertTrue(yelp.getDataString().endsWith("/yelp/biz/35311111111"));

        map.clickInfoWindow(marker(map, "Harbour Hotel"));
        Dialog hotel = ShadowDialog.getLatestDialog();
        assertEquals("stay@example.com", text(hotel.getWindow().getDecorView(), R.id.categoryEmailText));
        // The hotel's detail shows its email and hides the review area.
        assertEquals(View.GONE, hotel.findViewById(R.id.yelpContainer).getVisibility());
    }

    @Test
    public void listLeadsFromCategoriesToALocationShownOnTheMap() throws Exception {
        Activity screen = open("Out and About", false);
        screen.findViewById(R.id.titleRight).performClick();
        assertEquals(1, shownChild(screen));
        // Categories list in feed order, Museums before Restaurants.
        assertEquals(List.of("Museums", "Restaurants"), rows(screen, R.id.outAndAboutListView));

        // Without a position the feed order stays and no distance shows.
        tapRow(screen, R.id.outAndAboutListView, 0);
        assertEquals("Museums", text(screen, R.id.titleCenter));
        assertEquals(List.of("City Museum", "Old Library"), rows(screen, R.id.outAndAboutCategoryListView));
        screen.onBackPressed();
        assertEquals(1, shownChild(screen));
        assertEquals("Categories", text(screen, R.id.titleCenter));

        tapRow(screen, R.id.outAndAboutListView, 1);
        // Restaurants has sub-categories, listed after a Show All row.
        assertEquals(List.of("Show All", "Seafood", "Other"), rows(screen, R.id.outAndAboutCategoryListView));
        tapRow(screen, R.id.outAndAboutCategoryListView, 2);
        assertEquals(3, shownChild(screen));
        assertEquals(List.of("Noodle Hut"), rows(screen, R.id.outAndAboutSubCategoryListView));
        screen.onBackPressed();
        assertEquals(2, shownChild(screen));
        assertEquals("Restaurants", text(screen, R.id.titleCenter));

        tapRow(screen, R.id.outAndAboutCategoryListView, 1);
        assertEquals(List.of("Fish Bar"), rows(screen, R.id.outAndAboutSubCategoryListView));
        tapRow(screen, R.id.outAndAboutSubCategoryListView, 0);
        // Choosing an entry returns to the map with its pin opened and the screen title restored.
        assertEquals(0, shownChild(screen));
        assertTrue(marker(map(screen), "Fish Bar").isInfoWindowShown());
        assertEquals("Out and About", text(screen, R.id.titleCenter));
    }

    @Test
    public void locationsSortNearestFirstWithDistancesInTheFeedUnit() throws Exception {
        Activity screen = open("Out and About", true);
        GoogleMap map = map(screen);
        // Allowing location in the alert turns on the map's my-location layer.
        assertTrue(map.isMyLocationEnabled());
        myLocation(53.3440, -6.2670, false);
        screen.findViewById(R.id.titleRight).performClick();
        tapRow(screen, R.id.outAndAboutListView, 0);
        // Sorted nearest first, reversing the feed order: Old Library at 0.1 kms, City Museum at
        // 0.9 kms.
        assertEquals(List.of("Old Library 0.1 kms", "City Museum 0.9 kms"), rows(screen, R.id.outAndAboutCategoryListView));

        // City Museum's own pin is not on the server: the category's pin stands in.
        tapRow(screen, R.id.outAndAboutCategoryListView, 1);
        assertEquals(0, shownChild(screen));
        Marker museum = marker(map, "City Museum");
        assertTrue(museum.isInfoWindowShown());
        // Its fallback icon matches the Culture category's pin.
        assertEquals(R.drawable.pin_cult, iconResource(museum));
    }

    @Test
    public void theHostsLastKnownFixGivesTheListItsDistances() throws Exception {
        // Set before the screen opens and reported to no listener, so the distances come from the
        // last-known fix read at start.
        myLocation(53.3440, -6.2670, true);
        Activity screen = open("Out and About", true);
        screen.findViewById(R.id.titleRight).performClick();
        tapRow(screen, R.id.outAndAboutListView, 0);
        assertEquals(List.of("Old Library 0.1 kms", "City Museum 0.9 kms"), rows(screen, R.id.outAndAboutCategoryListView));
    }

    @Test
    public void aPrimaryPinTheServerLacksFallsBackAndAnUntitledPlaceOpensItsDetail() throws Exception {
        Activity screen = open("Places", false);
        GoogleMap map = map(screen);
        // The Places primary pin's icon matches pin_prop.
        assertEquals(R.drawable.pin_prop, iconResource(marker(map, "Quay Lodge")));
        ((ToggleButton) screen.findViewById(R.id.categorySport)).setChecked(true);
        // Checking Sport adds a pin with an empty title, found by the empty string, whose detail
        // shows its address.
        map.clickInfoWindow(marker(map, ""));
        assertEquals("4 Quay Street", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.categoryDetailAddress));
    }

    @Test
    public void aFeedWithoutAPrimaryLocationKeepsEachAddressWithItsPlace() throws Exception {
        OutAndAboutHandler handler = new OutAndAboutHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace-aware parsing; the feed has one Food location and no primary one, and the
        // address and description must stay on that location.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(
                "<ao><lo ca=\"Food\" tl=\"Fish Bar\"><ad>2 Quay Street</ad><ds>Fresh fish.</ds></lo></ao>".getBytes()), handler);
        Location fishBar = ((OutAndAboutFeed) handler.getFeed()).getLocations().get(0);
        assertEquals("2 Quay Street", fishBar.getAddress());
        assertEquals("Fresh fish.", fishBar.getDescription());
    }

    @Test
    public void aLocationWithoutEmailOrWebShowsThemBlank() throws Exception {
        Activity screen = open("Out and About", false);
        GoogleMap map = map(screen);
        ((ToggleButton) screen.findViewById(R.id.categoryFood)).setChecked(true);
        map.clickInfoWindow(marker(map, "Noodle Hut"));
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Trimmed because the fields may hold whitespace; only the absence of text is checked.
        assertEquals("", text(detail, R.id.categoryEmailText).trim());
        assertEquals("", text(detail, R.id.categoryWebSiteText).trim());
    }

    @Test
    public void choosingTheTabAgainUnchecksTheTogglesAndReloads() throws Exception {
        Activity screen = open("Out and About", false);
        ToggleButton culture = (ToggleButton) screen.findViewById(R.id.categoryCulture);
        ToggleButton food = (ToggleButton) screen.findViewById(R.id.categoryFood);
        culture.setChecked(true);
        food.setChecked(true);
        // Hotel plus two Food and two Culture pins gives 1 + 2 + 2 = 5.
        assertEquals(5, map(screen).getMarkers().size());

        // Reselecting the tab keeps this activity; its toggles must uncheck and the map reload to
        // the hotel pin alone.
        openTab(screen, "Out and About");
        assertFalse(culture.isChecked());
        assertFalse(food.isChecked());
        assertTrue(waitFor(() -> map(screen).getMarkers().size() == 1, 10000));
    }
}
