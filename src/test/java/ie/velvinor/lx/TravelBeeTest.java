/*
 * Robolectric tests for the itinerary section: the location question, the login forms, the listing
 * with its tabs, one itinerary's map and place lists, a place's detail and logout. The helpers
 * build state in a fixed order. openTravelBee opens the tab, loginAsAnn submits the form,
 * listingTab starts one listing tab from its intent, and openDublinWeekend goes on to a map and
 * waits for its markers. Views are found by id and rows are matched by their text, so lists are
 * compared as strings. Side effects are checked in the stored preferences and in the fake server's
 * request log.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

/** TravelBee itineraries: login, the listing, an itinerary's map and lists, a place's detail, logout. */
public class TravelBeeTest extends AppTestSupport {

    /**
     * Gives the support class the name of the content that serves itineraries, places and logins
     * for these tests.
     */
    @Override
    protected String content() {
        return "travelbee";
    }

    private static SharedPreferenceUtil prefs() {
        return SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and opens the TravelBee tab from the menu; optionally the location question was answered "no" before. */
    private Activity openTravelBee(boolean askedAboutLocation) throws Exception {
        setProperty("allow.push.notifications", "false");
        // With the question marked as asked and declined beforehand, callers expect no location
        // dialog and go straight to the form.
        if (askedAboutLocation) {
            prefs().putString("TB_ASKED_PERMISSION", "true");
            prefs().putString("TB_ALLOW_LOCATION", "false");
        }
        Activity login = openTab(startApp(), "TravelBee");
        // The type check fails early if the menu tab opened some other screen.
        assertTrue(login instanceof TravelBeeActivity);
        return login;
    }

    /**
     * Clicks the view and returns the next started activity within ten seconds. That is null in
     * tests that expect the screen to stay put.
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextActivity(10000);
    }

    /**
     * Submits fixed valid credentials after the location question was pre-answered. Callers expect
     * the returned activity to be the listing.
     */
    private Activity loginAsAnn() throws Exception {
        Activity login = openTravelBee(true);
        ((EditText) login.findViewById(R.id.loginUsername)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("secret");
        return click(login, R.id.authLoginImage);
    }

    /**
     * For each direct child of the group, takes the text of its descendant with textId, in child
     * order. A child without that view throws a NullPointerException on getText.
     */
    private static List<String> texts(Activity activity, int groupId, int textId) {
        ViewGroup group = (ViewGroup) activity.findViewById(groupId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first direct child whose textId view shows exactly this text. No match fails
     * with an AssertionError that names the missing row.
     */
    private static View row(Activity activity, int groupId, int textId, String text) {
        ViewGroup group = (ViewGroup) activity.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(((TextView) group.getChildAt(i).findViewById(textId)).getText().toString())) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** The screen of one listing tab, started from the intent the listing gave that tab. */
    private static Activity listingTab(Activity listing, String tab) {
        TabHost host = ((TabActivity) listing).getTabHost();
        // The shadow keeps each spec by tag, and its content intent is started by hand as a
        // TravelBeeTabActivity.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tab));
        Activity activity = Robolectric.buildActivity(TravelBeeTabActivity.class, spec.getContentAsIntent()).setup().get();
        // idle runs the work the new tab posted, so its rows exist when callers read them.
        idle();
        return activity;
    }

    /**
     * Chains login, the Personal tab and a click on the Dublin Weekend row. The result of the
     * marker wait is not asserted, so a map with no markers still returns.
     */
    private Activity openDublinWeekend() throws Exception {
        Activity tab = listingTab(loginAsAnn(), "Personal");
        row(tab, R.id.itineraryListing, R.id.listingLabel, "Dublin Weekend").performClick();
        Activity map = nextActivity(10000);
        assertTrue(map instanceof TravelBeeMapActivity);
        waitFor(() -> !map(map).getMarkers().isEmpty(), 10000);
        return map;
    }

    /**
     * Reaches the map through the fragment held under travelBeeMapView on the map activity.
     */
    private static GoogleMap map(Activity map) {
        return ((SupportMapFragment) ((TravelBeeMapActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.travelBeeMapView)).getMap();
    }

    /**
     * Marker titles in the order getMarkers gives them.
     */
    private static List<String> pins(Activity map) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map(map).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void openingTheTabAsksAboutLocationThenShowsTheLoginForm() throws Exception {
        // With no stored answer, the first dialog asks about location.
        Activity login = openTravelBee(false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use your location?", shadowOf(ask).getTitle().toString());
        // Declining brings a warning, and accepting that warning leaves the login form in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You will be logged in without your location.", shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // No screen may follow within a second, yet the question must be recorded as asked.
        assertNull(nextActivity(1000));
        assertEquals("true", prefs().getString("TB_ASKED_PERMISSION", null));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginUsername).getVisibility());
    }

    @Test
    public void emailLoginOpensTheItineraryListing() throws Exception {
        Activity listing = loginAsAnn();
        assertTrue(listing instanceof TravelBeeItineraryListingActivity);
        String token = prefs().getString("tb_token", null);
        // The token is stored URL-encoded, so it is decoded before the fake server maps it back to
        // the user who logged in.
        assertEquals("ann@example.com", server.getTravelBeeUser(URLDecoder.decode(token, "UTF-8")));
        // The login request must go to the login path and carry the brandcode parameter.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("/deviceservice/login?") && r.contains("brandcode=VELV")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = openTravelBee(true);
        ((EditText) login.findViewById(R.id.loginUsername)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong");
        // A rejected password starts nothing. The dialog shows the server's own title and text.
        assertNull(click(login, R.id.authLoginImage));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Invalid email address or password.", shadowOf(dialog).getMessage().toString());
        // No token key may be written on failure.
        assertFalse(prefs().contains("tb_token"));
    }

    @Test
    public void storedTokenLogsInAgainWhenTheTabOpens() throws Exception {
        // The first login leaves a token. A second start then opens the tab and goes on to the
        // listing without the form.
        loginAsAnn();
        openTab(startApp(), "TravelBee");
        Activity listing = nextActivity(10000);
        assertTrue(listing instanceof TravelBeeItineraryListingActivity);
        // The re-login is seen as an ItineraryList request that carries the stored token.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("/deviceservice/ItineraryList?token=")));
    }

    @Test
    public void facebookLoginConnectsTheFacebookAccount() throws Exception {
        // The social-account button needs no form input and leads straight to the listing.
        Activity listing = click(openTravelBee(true), R.id.authFacebookConnectImage);
        assertTrue(listing instanceof TravelBeeItineraryListingActivity);
        assertEquals("true", prefs().getString("WAS_FACEBOOK_LOGIN", null));
        String token = URLDecoder.decode(prefs().getString("tb_token", null), "UTF-8");
        assertEquals("sam.standin@example.com", server.getTravelBeeUser(token));
        // The connect request must carry the account id and the friend ids joined by commas.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("/deviceservice/FacebookConnect?")
                && r.contains("facebookid=100000000000001") && r.contains("fbfriendids=100000000000002,100000000000003")));
    }

    @Test
    public void recommendListsThePublicItinerariesWithoutLogin() throws Exception {
        // Browsing without a login offers only the two public tabs, without Personal, and stores
        // no token.
        Activity listing = click(openTravelBee(true), R.id.recommendImage);
        assertTrue(listing instanceof TravelBeeItineraryListingActivity);
        assertEquals(List.of("Community", "Harbour Hotel"), radioLabels(listing));
        assertFalse(prefs().contains("tb_token"));
    }

    /**
     * Builds a network-provider fix at a fixed longitude; callers vary only latitude, time and
     * accuracy.
     */
    private static android.location.Location networkFix(double lat, long time, float accuracy) {
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(-6.26);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        return fix;
    }

    @Test
    public void comingBackToTheTabTakesABetterLastKnownFixAndNoneIsNoCrash() throws Exception {
        prefs().putString("TB_ASKED_PERMISSION", "true");
        // Location is allowed beforehand, so the activity looks for a fix instead of asking.
        prefs().putString("TB_ALLOW_LOCATION", "true");
        Activity login = openTravelBee(false);
        ShadowLocationManager host = shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE));
        long now = System.currentTimeMillis();
        // The first fix is a minute old and accurate to 500 m; the form must still appear after
        // it.
        host.simulateLocation(networkFix(53.30, now - 60000, 500));
        assertTrue(waitFor(() -> login.findViewById(R.id.loginUsername).getVisibility() == View.VISIBLE, 10000));

        // A fresh fix accurate to 20 m is offered as the last known location before the resume.
        host.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, networkFix(53.35, now, 20));
        // A new Instrumentation calls onPause and onResume directly, so the resume path runs
        // without leaving the activity.
        new Instrumentation().callActivityOnPause(login);
        new Instrumentation().callActivityOnResume(login);
        // The second resume has no last known fix at all; it must neither crash nor replace the
        // fix taken before.
        host.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        new Instrumentation().callActivityOnPause(login);
        new Instrumentation().callActivityOnResume(login);
        idle();
        assertTrue(click(login, R.id.recommendImage) instanceof TravelBeeItineraryListingActivity);
        // The recommend request must send latitude 53.35, so the newer, more accurate fix replaced
        // 53.30.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("latitude=53.35&")));
    }

    @Test
    public void closingTheTabWhileTheLocationIsSoughtShowsNothingAfter() throws Exception {
        prefs().putString("TB_ASKED_PERMISSION", "true");
        prefs().putString("TB_ALLOW_LOCATION", "true");
        setProperty("allow.push.notifications", "false");
        Activity first = startApp();
        // Background work is held before the tab opens. The tab is then finished at once, before
        // any search has run.
        List<Runnable> search = holdBackgroundTasks();
        openTab(first, "TravelBee").finish();
        // No fix comes; an interrupt ends the wait instead of its 20 seconds.
        Thread wait = new Thread(() -> search.forEach(Runnable::run));
        wait.start();
        // The interrupt may land before or during the wait; join blocks until the held tasks
        // return either way.
        wait.interrupt();
        wait.join();
        idle();
        // After idle runs whatever the search posted, no message alert may appear for the finished
        // tab.
        assertNull(messageAlert());
    }

    @Test
    public void createAccountOpensTheConfiguredPage() throws Exception {
        // The create-account image opens a browser view intent on the server's register path.
        openTravelBee(true).findViewById(R.id.createAccountImage).performClick();
        // getNextStartedActivity also takes the intent off the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.baseUrl() + "/travelbee/Account/Register", intent.getDataString());
    }

    private static List<String> radioLabels(Activity listing) {
        RadioGroup group = (RadioGroup) listing.findViewById(R.id.tabStates);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each radio child is read as a TextView, which a radio button is.
            labels.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void listingShowsTabsInOrderWithSectionsAndRows() throws Exception {
        Activity listing = loginAsAnn();
        // Three tabs appear with Personal first. Clicking radio child 1 must switch the TabHost to
        // index 1.
        assertEquals(List.of("Personal", "Community", "Harbour Hotel"), radioLabels(listing));
        RadioGroup group = (RadioGroup) listing.findViewById(R.id.tabStates);
        group.getChildAt(1).performClick();
        assertEquals(1, ((TabActivity) listing).getTabHost().getCurrentTab());

        Activity personal = listingTab(listing, "Personal");
        assertEquals(List.of("My itineraries"), texts(personal, R.id.itineraryListingsLayout, R.id.itineraryLabel));
        View row = row(personal, R.id.itineraryListing, R.id.listingLabel, "Dublin Weekend");
        // A dated row shows a range joined by " - ", while an undated row shows an empty date
        // string.
        assertTrue(((TextView) row.findViewById(R.id.listingDate)).getText().toString().contains(" - "));
        Activity community = listingTab(listing, "Community");
        View undated = row(community, R.id.itineraryListing, R.id.listingLabel, "Galway Day Trip");
        assertEquals("", ((TextView) undated.findViewById(R.id.listingDate)).getText().toString());
    }

    @Test
    public void itineraryShowsItsPlacesOnTheMapAndByCategory() throws Exception {
        Activity map = openDublinWeekend();
        assertEquals("Dublin Weekend", ((TextView) map.findViewById(R.id.itineraryName)).getText().toString());
        // The map has a single pin, for Trinity College, and the details request names the
        // itinerary id and carries the token.
        assertEquals(List.of("Trinity College"), pins(map));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("itinerarydetails?itineraryid=it-1&token=")));
        String token = prefs().getString("tb_token", null);
        // No log line may contain the token, so the details URL that holds it must not be logged.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));

        // titleRight switches to the lists, which are grouped by category by default. Picking Food
        // lists its place.
        map.findViewById(R.id.titleRight).performClick();
        assertEquals(List.of("Culture", "Food"), texts(map, R.id.placesSortedByLayout, R.id.placeName));
        row(map, R.id.placesSortedByLayout, R.id.placeName, "Food").performClick();
        assertEquals(List.of("Chapter One"), texts(map, R.id.placesListingLayout, R.id.placeName));
        row(map, R.id.placesListingLayout, R.id.placeName, "Chapter One").performClick();
        Activity detail = nextActivity(10000);
        assertTrue(detail instanceof TravelBeeItineraryDetailActivity);
        // A place row opens the detail with the place's id as the place_id extra. This unrated
        // place shows notRatedText.
        assertEquals("p-2", detail.getIntent().getStringExtra("place_id"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.notRatedText).getVisibility());
    }

    @Test
    public void sortTogglesListAToZByDateAndByCondition() throws Exception {
        Activity map = openDublinWeekend();
        map.findViewById(R.id.titleRight).performClick();
        // Grouping by date gives one heading per day in date order. By condition gives the single
        // condition, and A to Z lists the places alphabetically.
        map.findViewById(R.id.dateToggle).performClick();
        assertEquals(List.of("03/05/2014", "04/05/2014"), texts(map, R.id.placesSortedByLayout, R.id.placeName));
        map.findViewById(R.id.prefToggle).performClick();
        assertEquals(List.of("Rainy day"), texts(map, R.id.placesSortedByLayout, R.id.placeName));
        map.findViewById(R.id.azToggle).performClick();
        assertEquals(List.of("Chapter One", "Trinity College"), texts(map, R.id.placesListingLayout, R.id.placeName));

        // Picking a place from the list flips back to the map, child 0, centres the camera on that
        // place and opens its info window.
        row(map, R.id.placesListingLayout, R.id.placeName, "Trinity College").performClick();
        assertEquals(0, ((android.widget.ViewFlipper) map.findViewById(R.id.tbMapContainerFlipper)).getDisplayedChild());
        assertEquals(new LatLng(53.344, -6.2546), map(map).getCameraTarget());
        assertTrue(map(map).getMarkers().get(0).isInfoWindowShown());
    }

    /**
     * Clicks the panel's toggle to open it, sets the named row's checkbox and clicks again to
     * close it, then idles so the pins update. The category button gets categorySelectRows; any
     * other id gets filterSelectRows.
     */
    private static void setChecked(Activity map, int panelId, String name, boolean checked) {
        ToggleButton panel = (ToggleButton) map.findViewById(panelId);
        panel.performClick();
        int rows = panelId == R.id.tbCategorySelectButton ? R.id.categorySelectRows : R.id.filterSelectRows;
        ((CheckBox) row(map, rows, R.id.filterLabel, name).findViewById(R.id.filterCheckBox)).setChecked(checked);
        panel.performClick();
        idle();
    }

    @Test
    public void switchedOffCategoriesAndConditionsHideTheirPins() throws Exception {
        Activity map = openDublinWeekend();
        assertEquals(List.of("Culture", "Food"), texts(map, R.id.categorySelectRows, R.id.filterLabel));
        // Turning Culture off removes the only pin and counts one deselection in
        // CATEGORY_DESELECTED_COUNT. Turning it back on restores the pin.
        setChecked(map, R.id.tbCategorySelectButton, "Culture", false);
        assertEquals(List.of(), pins(map));
        assertEquals(1, prefs().getInt("CATEGORY_DESELECTED_COUNT", 0));
        setChecked(map, R.id.tbCategorySelectButton, "Culture", true);
        assertEquals(List.of("Trinity College"), pins(map));
        // Switching off the Rainy day condition also removes the pin.
        setChecked(map, R.id.tbFilterSelectButton, "Rainy day", false);
        assertEquals(List.of(), pins(map));
        // The details are requested only once, so the filters work on the data already loaded.
        assertEquals(1, server.getRequests().stream().filter(r -> r.contains("itinerarydetails")).count());
    }

    @Test
    public void buzzMeVibratesWhileTheBeeVisitsThePlaces() throws Exception {
        Activity map = openDublinWeekend();
        // Buzz me starts vibrating at once and moves the camera to the first place.
        map.findViewById(R.id.buzzMe).performClick();
        android.os.Vibrator vibrator = (android.os.Vibrator) map.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(new LatLng(53.344, -6.2546), map(map).getCameraTarget());
        // The vibration must end on its own within five seconds.
        assertTrue(waitFor(() -> !shadowOf(vibrator).isVibrating(), 5000));
    }

    @Test
    public void placeDetailShowsSourceRatingConditionsAndProperties() throws Exception {
        Activity map = openDublinWeekend();
        // Clicking the first marker's info window opens that place's detail.
        map(map).clickInfoWindow(map(map).getMarkers().get(0));
        Activity detail = nextActivity(10000);
        assertTrue(detail instanceof TravelBeeItineraryDetailActivity);
        assertEquals("Trinity College", ((TextView) detail.findViewById(R.id.itineraryItemName)).getText().toString());
        assertEquals("Source: TravelBee", ((TextView) detail.findViewById(R.id.sourceText)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.starRatingImage).getVisibility());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.conditionsLayout)).getChildCount());
        assertTrue(((TextView) detail.findViewById(R.id.itemDescription)).getText().toString().startsWith("Ireland's oldest"));
        ViewGroup table = (ViewGroup) detail.findViewById(R.id.listingTableLayout);
        // The property table has two rows of label and value; child 1 of row 0 shows the place's
        // link.
        assertEquals(2, table.getChildCount());
        assertEquals("http://www.example.com/trinity", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(1)).getText().toString());

        // The notes image flips the detail to child 1, which shows the stored note.
        detail.findViewById(R.id.notesImage).performClick();
        assertEquals(1, ((android.widget.ViewFlipper) detail.findViewById(R.id.itineraryItemDetailFlipper)).getDisplayedChild());
        assertEquals("Book of Kells at 10am", ((TextView) detail.findViewById(R.id.itineraryItemNote)).getText().toString());
    }

    @Test
    public void logoutForgetsTheTokenAndReturnsToTheLoginForm() throws Exception {
        // Opening the Logout tab returns the login screen and removes the token, and no further
        // screen follows within a second.
        Activity login = openTab(loginAsAnn(), "Logout");
        assertTrue(login instanceof TravelBeeActivity);
        assertFalse(prefs().contains("tb_token"));
        assertNull(nextActivity(1000));
    }
}
