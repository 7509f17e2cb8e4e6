/*
 * Covers the Features and Categories variants of the Out and About screen, reusing
 * OutAndAboutTest's static helpers to open a tab past the first alert, find map markers, read
 * text, read the flipper's shown child and tap list rows. Flipper children are checked by index: 0
 * is the map, 1 the refine pane, 2 the list and 3 a Features detail, while Categories also goes
 * through 3, 4 and 5 for its category, sub-category and detail levels. Refine choices and the
 * chosen view are read back from SharedPreferenceUtil to show they persist. Reopening a tab is
 * checked by counting features.xml requests in the server log.
 */
package ie.velvinor.lx;

import static ie.velvinor.lx.OutAndAboutTest.map;
import static ie.velvinor.lx.OutAndAboutTest.marker;
import static ie.velvinor.lx.OutAndAboutTest.open;
import static ie.velvinor.lx.OutAndAboutTest.shownChild;
import static ie.velvinor.lx.OutAndAboutTest.tapRow;
import static ie.velvinor.lx.OutAndAboutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Out and About Features and Categories tabs: refine, lists, detail, view memory and reload. */
public class OutAndAboutAdvancedTest extends AppTestSupport {

    /**
     * Base-class hook answered with "outandabout", the same name OutAndAboutTest uses.
     */
    @Override
    protected String content() {
        return "outandabout";
    }

    /**
     * The row index picks a child of the refine layout, and that child must contain a refineToggle
     * or the cast fails.
     */
    static ToggleButton refineToggle(Activity screen, int row) {
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.refineCategoryLayout);
        return (ToggleButton) rows.getChildAt(row).findViewById(R.id.refineToggle);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * Each row becomes its title, plus a space and its distance when a distance view exists and is
     * visible; distanceId 0 means the rows have no distance column, giving e.g. "Museums", while a
     * distance gives "Fish Bar 0.9kms".
     */
    static List<String> titles(Activity screen, int listId, int titleId, int distanceId) {
        ListView list = (ListView) screen.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // text read is that position's own.
            View row = list.getAdapter().getView(i, null, list);
            View distance = distanceId == 0 ? null : row.findViewById(distanceId);
            rows.add(text(row, titleId) + (distance != null && distance.getVisibility() == View.VISIBLE
                    ? " " + text(row, distanceId) : ""));
        }
        return rows;
    }

    @Test
    public void featuresMapShowsTheLocationsHavingEveryChosenFeature() throws Exception {
        Activity screen = open("Features", false);
        assertEquals(OutAndAboutFeaturesActivity.class, screen.getClass());
        // With no feature chosen the map shows three pins.
        assertEquals(3, map(screen).getMarkers().size());
        assertEquals("Refine", text(screen, R.id.titleLeft));

        click(screen, R.id.titleLeft);
        assertEquals(1, shownChild(screen));
        assertEquals("Wi-Fi", text(((ViewGroup) screen.findViewById(R.id.refineCategoryLayout)).getChildAt(0), R.id.refineLabel));
        // Before any toggle two locations match; turning on row 1 keeps two, and adding row 0,
        // Wi-Fi, drops it to one, since a location must have every chosen feature.
        assertEquals("2", text(screen, R.id.matchingResults));
        refineToggle(screen, 1).setChecked(true);
        assertEquals("2", text(screen, R.id.matchingResults));
        refineToggle(screen, 0).setChecked(true);
        assertEquals("1", text(screen, R.id.matchingResults));
        // A chosen feature is saved as "ON" under a key that starts with the tab name.
        assertEquals("ON", SharedPreferenceUtil.getInstance(screen).getString("Featuresrefine_1", null));

        // Leaving refine returns to the map, which now shows only the two matching pins.
        click(screen, R.id.titleLeft);
        assertEquals(0, shownChild(screen));
        assertEquals(2, map(screen).getMarkers().size());
        marker(map(screen), "Fish Bar");
    }

    @Test
    public void choosingTheTabAgainReloadsAndKeepsTheChosenFeatures() throws Exception {
        Activity screen = open("Features", false);
        click(screen, R.id.titleLeft);
        refineToggle(screen, 0).setChecked(true);
        click(screen, R.id.titleLeft);
        // Request count taken before the tab is chosen again, so the reload is proven by a larger
        // count.
        long loads = server.getRequests().stream().filter(r -> r.contains("features.xml")).count();

        // openTab returns the screen for the reselected tab; it and the earlier reference must
        // both end up with the filtered two pins, and row 0 stays checked.
        Activity again = openTab(screen, "Features");
        assertTrue(waitFor(() -> map(again).getMarkers().size() == 2, 10000));
        assertTrue(refineToggle(again, 0).isChecked());
        assertTrue(server.getRequests().stream().filter(r -> r.contains("features.xml")).count() > loads);
        assertTrue(waitFor(() -> map(screen).getMarkers().size() == 2, 10000));
    }

    @Test
    public void featuresListSortsByDistanceAndFiltersByText() throws Exception {
        // Stored before the screen opens so the list's distances come out in kilometres.
        SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putString("DISTANCE_METRIC", "kms");
        Activity screen = open("Features", true);
        // A live fix reported to listeners, unlike the last-known form.
        OutAndAboutTest.myLocation(53.3400, -6.2550, false);
        click(screen, R.id.titleRight);
        assertEquals(2, shownChild(screen));
        assertEquals("Map", text(screen, R.id.titleRight));
        // The list choice is saved under the tab's key as "List".
        assertEquals("List", SharedPreferenceUtil.getInstance(screen).getString("Features_LocationView", null));
        // Nearest first from the fix: City Museum at 0.0 then Fish Bar at 0.9.
        assertEquals(List.of("City Museum 0.0kms", "Fish Bar 0.9kms"),
                titles(screen, R.id.locationListView, R.id.locationTitle, R.id.distance));

        ((EditText) screen.findViewById(R.id.locationsEditText)).setText("2 q");
        ListView list = (ListView) screen.findViewById(R.id.locationListView);
        // Filtering may finish after setText returns, so the row count is polled.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals(List.of("Fish Bar 0.9kms"), titles(screen, R.id.locationListView, R.id.locationTitle, R.id.distance));
    }

    @Test
    public void aPinsDetailShowsItsDistanceInTheChosenUnit() throws Exception {
        Activity screen = open("Features", true);
        OutAndAboutTest.myLocation(53.3440, -6.2670, false);
        map(screen).clickInfoWindow(marker(map(screen), "City Museum"));
        assertEquals(3, shownChild(screen));
        // Without the kms preference this detail shows the distance in miles.
        assertEquals("Distance: 0.6mls", text(screen, R.id.locationDistance));
    }

    @Test
    public void featureDetailRoutesAddsToContactsAndShowsTheLocationOnTheMap() throws Exception {
        Activity screen = open("Features", false);
        click(screen, R.id.titleRight);
        tapRow(screen, R.id.locationListView, 0);
        assertEquals(3, shownChild(screen));
        assertEquals("Fish Bar", text(screen, R.id.titleCenter));
        assertEquals("2 Quay Street", text(screen, R.id.locationDetailAddress));
        // No fix was given here, so the detail shows the waiting text in place of a distance.
        assertEquals("Waiting for location…", text(screen, R.id.locationDistance));
        click(screen, R.id.locationDetailImage);
        // Tapping the image moves the thumbnail flipper to its second child.
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.thumbToDetailFlipper)).getDisplayedChild());

        click(screen, R.id.routeButton);
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The route intent uses the google.navigation scheme with the location's latitude and
        // longitude.
        assertEquals("google.navigation:q=53.3450,-6.2650", route.getDataString());
        click(screen, R.id.contactsButton);
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Fish Bar", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        click(screen, R.id.mapButton);
        assertEquals(0, shownChild(screen));
        // The map button returns to the map with this location's pin opened.
        assertTrue(marker(map(screen), "Fish Bar").isInfoWindowShown());

        map(screen).clickInfoWindow(marker(map(screen), "City Museum"));
        assertEquals(3, shownChild(screen));
        // A detail reached from the map hides its map button, and back returns to the map.
        assertEquals(View.GONE, screen.findViewById(R.id.mapButton).getVisibility());
        screen.onBackPressed();
        assertEquals(0, shownChild(screen));
    }

    @Test
    public void categoriesOpenOnTheFeedsDefaultViewOnceThenOnTheLastChoice() throws Exception {
        // The first open lands on the list, the feed's default view.
        Activity screen = open("Categories", false);
        assertEquals(OutAndAboutCategoriesActivity.class, screen.getClass());
        assertEquals(2, shownChild(screen));
        assertEquals(List.of("Restaurants", "Museums"), titles(screen, R.id.locationListView, R.id.categoryRowTitle, 0));
        click(screen, R.id.titleRight);
        assertEquals(0, shownChild(screen));
        assertEquals(4, map(screen).getMarkers().size());

        // After the map was chosen, reopening the tab comes back on the map with all four pins.
        Activity again = openTab(screen, "Categories");
        assertTrue(waitFor(() -> map(again).getMarkers().size() == 4, 10000));
        assertEquals(0, shownChild(again));
    }

    @Test
    public void chosenCategoriesNarrowTheLocations() throws Exception {
        Activity screen = open("Categories", false);
        click(screen, R.id.titleLeft);
        assertEquals(1, shownChild(screen));
        // With no category chosen, the label prompts for one and the count is hidden.
        assertEquals("Please select a category", text(screen, R.id.matchingResultsLabel));
        assertEquals(View.GONE, screen.findViewById(R.id.matchingResults).getVisibility());
        refineToggle(screen, 0).setChecked(true);
        assertEquals("Matching results:", text(screen, R.id.matchingResultsLabel));
        assertEquals("2", text(screen, R.id.matchingResults));
        refineToggle(screen, 0).setChecked(false);
        refineToggle(screen, 1).setChecked(true);
        // With only row 1 chosen one location matches, against two for row 0 alone.
        assertEquals("1", text(screen, R.id.matchingResults));
        assertEquals("ON", SharedPreferenceUtil.getInstance(screen).getString("Categoriescategory_20", null));

        click(screen, R.id.titleLeft);
        assertEquals(2, shownChild(screen));
        // Closing refine returns to the list, narrowed to the chosen category.
        assertEquals(List.of("Museums"), titles(screen, R.id.locationListView, R.id.categoryRowTitle, 0));
    }

    @Test
    public void categoriesDrillDownThroughSubCategoriesToTheDetailAndMap() throws Exception {
        Activity screen = open("Categories", false);
        // Tapping a category opens its sub-category list at child 3, headed by a Show All row.
        tapRow(screen, R.id.locationListView, 0);
        assertEquals(3, shownChild(screen));
        assertEquals("Restaurants", text(screen, R.id.titleCenter));
        assertEquals(List.of("Show All", "Seafood", "Other"),
                titles(screen, R.id.outAndAboutCategoryListView, R.id.categoryRowTitle, 0));
        tapRow(screen, R.id.outAndAboutCategoryListView, 1);
        assertEquals(4, shownChild(screen));
        assertEquals(List.of("Fish Bar"), titles(screen, R.id.outAndAboutSubCategoryListView, R.id.categoryRowTitle, 0));
        // Back steps one level, from the entries at 4 to the sub-categories at 3.
        screen.onBackPressed();
        assertEquals(3, shownChild(screen));

        tapRow(screen, R.id.outAndAboutCategoryListView, 2);
        assertEquals(List.of("Noodle Hut"), titles(screen, R.id.outAndAboutSubCategoryListView, R.id.categoryRowTitle, 0));
        // Choosing an entry opens its detail at child 5 with the entry's name as the title.
        tapRow(screen, R.id.outAndAboutSubCategoryListView, 0);
        assertEquals(5, shownChild(screen));
        assertEquals("Noodle Hut", text(screen, R.id.titleCenter));

        click(screen, R.id.mapButton);
        assertEquals(0, shownChild(screen));
        // The map button shows the map with this entry's pin opened.
        assertTrue(marker(map(screen), "Noodle Hut").isInfoWindowShown());

        // Coming back from another app (route, contacts) keeps the detail.
        map(screen).clickInfoWindow(marker(map(screen), "Fish Bar"));
        assertEquals(5, shownChild(screen));
        // A pause and resume, as when returning from another app, must not reset the flipper.
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        assertEquals(5, shownChild(screen));
    }

    @Test
    public void aDrillDownListStaysWhenTheUserComesBackToTheApp() throws Exception {
        Activity screen = open("Categories", false);
        // Two taps switch to the map and back to the list, so the row tap runs from a list reached
        // through the toggle.
        click(screen, R.id.titleRight);
        click(screen, R.id.titleRight);
        tapRow(screen, R.id.locationListView, 0);
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        assertEquals(3, shownChild(screen));
        assertEquals("Restaurants", text(screen, R.id.titleCenter));
        screen.onBackPressed();
        // Back from the category returns to the top list and restores its title.
        assertEquals(2, shownChild(screen));
        assertEquals("Categories", text(screen, R.id.titleCenter));
    }
}
