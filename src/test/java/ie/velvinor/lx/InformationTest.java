/*
 * Tests the Information and Guide tabs of the "screens" content. Setup opens Information and waits
 * for its nine rows. Helpers build rows through the adapter, find a row by title, find a detail
 * page by its text, read action icons and take the next started intent. Tests act through item
 * clicks, back presses and raw carousel touches. They assert on the title bar, the flipper's child
 * (0 list, 1 detail pager), the pager's page and the intents started. openGuide reassigns info and
 * list, so every helper then works on the Guide tab.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Information tab: item list with carousel, detail pager, nested lists and item actions. */
public class InformationTest extends AppTestSupport {

    /**
     * The activity and list the helpers act on; openGuide replaces both.
     */
    private Activity info;
    private ListView list;

    @Override
    protected String content() {
        return "screens";
    }

    @Before
    public void openInformation() throws Exception {
        setProperty("allow.push.notifications", "false");
        info = openTab(startApp(), "Information");
        list = info.findViewById(android.R.id.list);
        // Every test depends on the full nine rows; if they do not arrive within ten seconds,
        // setup fails.
        assertTrue(waitFor(() -> list.getCount() == 9, 10000));
    }

    /** The row as the list shows it; the adapter builds rows in order, as scrolling does. */
    private View row(int i) {
        // The earlier rows are built and thrown away, only for what building them does. So row(i)
        // costs i + 1 getView calls each time it is called.
        for (int j = 0; j < i; j++) {
            list.getAdapter().getView(j, null, list);
        }
        return list.getAdapter().getView(i, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String title() {
        // The title is read from the window's decor view, so it works whether the list or the
        // detail pager is shown.
        return text(info.getWindow().getDecorView(), R.id.infoTitleCenter);
    }

    /**
     * Scans rows from the top and clicks the first one whose title matches, passing the position
     * as the id too. The matching row is built twice, once to compare and once for the click.
     * idle() lets the resulting screen change run.
     */
    private void tap(String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(text(row(i), R.id.infoTitle))) {
                list.performItemClick(row(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * Searches only the page views the pager currently holds as children, matching on the full
     * detail text.
     */
    private View page(ViewPager pager, String detail) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (detail.equals(text(pager.getChildAt(i), R.id.infoDetail))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page " + detail);
    }

    /**
     * Gives the resource id the row's action drawable was created from, so it can be compared with
     * R.drawable ids.
     */
    private int icon(int i) {
        return shadowOf(((ImageView) row(i).findViewById(R.id.actionImage)).getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        // Takes the next started activity's intent off the application, or null when none was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listShowsItemsWithCutDescriptionExtraInfoIconsAndCarousel() {
        assertEquals("Information", title());
        View about = row(0);
        assertEquals("About us", text(about, R.id.infoTitle));
        assertEquals("A family-run hotel on the quay, with forty rooms a...", text(about, R.id.infoSummary));
        assertEquals("Since 1901", text(about, R.id.extraInfo));
        assertEquals(View.VISIBLE, about.findViewById(R.id.extraInfo).getVisibility());
        assertEquals(View.INVISIBLE, row(8).findViewById(R.id.extraInfo).getVisibility());
        assertEquals("Open late.", text(row(8), R.id.infoSummary));
        assertEquals(R.drawable.action_arrow, icon(0));
        assertEquals(R.drawable.action_call, icon(1));
        assertEquals(R.drawable.action_url, icon(2));
        assertEquals(R.drawable.action_email, icon(3));
        assertEquals(R.drawable.action_arrow, icon(4));
        ViewFlipper carousel = info.findViewById(R.id.infoImageCarousel);
        assertTrue(waitFor(() -> carousel.getChildCount() == 1, 5000));
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertTrue(carousel.isFlipping());
        assertEquals(R.drawable.appicon, shadowOf(((ImageView) row(8).findViewById(R.id.infoThumbnail)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAPlainItemOrThePictureOpensItsDetailAndBackReturnsToTheList() {
        ViewFlipper flipper = info.findViewById(R.id.informationFlipper);
        ViewPager pager = (ViewPager) flipper.getChildAt(1);
        tap("About us");
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("About us", title());
        assertEquals(0, pager.getCurrentItem());
        View page = page(pager, "A family-run hotel on the quay, with forty rooms and a bar.");
        assertNotNull(((ImageView) page.findViewById(R.id.informationDetailImage)).getDrawable());
        // Moving the pager retitles the screen, so the title follows the page shown.
        pager.setCurrentItem(1);
        assertEquals("Bar", title());
        info.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("Information", title());

        tap("Bar");
        // Tapping Bar opens the pager directly at Bar's page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Bar", title());
        info.onBackPressed();

        ViewFlipper carousel = info.findViewById(R.id.infoImageCarousel);
        assertTrue(waitFor(() -> carousel.getChildCount() == 1, 5000));
        // A single down event at (5, 5) on the carousel opens the detail page of the item whose
        // picture it shows.
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("About us", title());
    }

    @Test
    public void thePictureOpensItsPageTitledWithItsOwnItem() {
        tap("Rooms");
        ViewFlipper carousel = info.findViewById(R.id.infoImageCarousel);
        assertTrue(waitFor(() -> carousel.getChildCount() == 1, 5000));
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Inside Rooms, the carousel picture belongs to the nested item "Single", and the page is
        // titled with that item, not with Rooms.
        assertEquals("Single", title());
    }

    /** The Guide tab: an item without a picture before one with, a picture the server lacks, a secure address. */
    private void openGuide() {
        info = openTab(info, "Guide");
        list = info.findViewById(android.R.id.list);
        // Guide has four rows: an item without a picture, one with, one whose picture the server
        // lacks, and a secure address.
        assertTrue(waitFor(() -> list.getCount() == 4, 10000));
    }

    @Test
    public void thePictureOfAnItemAfterOneWithoutAPictureOpensItsOwnPage() {
        openGuide();
        // Building rows 0 and 1 puts only Library's picture in the carousel. The pager opens at 1,
        // Library's list position, which counts the picture-less item before it.
        row(1);
        ViewFlipper carousel = info.findViewById(R.id.infoImageCarousel);
        assertTrue(waitFor(() -> carousel.getChildCount() == 1, 5000));
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("Library", title());
        assertEquals(1, ((ViewPager) ((ViewFlipper) info.findViewById(R.id.informationFlipper)).getChildAt(1)).getCurrentItem());
    }

    @Test
    public void aPictureTheServerLacksLeavesTheRowItsPlaceholder() {
        openGuide();
        ImageView garden = row(2).findViewById(R.id.infoThumbnail);
        // Building rows 0 to 2 starts the garden picture's load, and idle() lets it finish. The
        // failed load leaves the placeholder.
        idle();
        assertEquals(R.drawable.appicon, shadowOf(garden.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nestedListsOpenAndBackUnwindsLevelByLevel() {
        tap("Rooms");
        assertEquals("Rooms", title());
        assertEquals(3, list.getCount());
        tap("Suites");
        assertEquals("Suites", title());
        tap("Penthouse");
        assertEquals("Penthouse", title());
        info.onBackPressed();
        assertEquals("Suites", title());
        assertEquals(1, list.getCount());
        info.onBackPressed();
        assertEquals("Rooms", title());
        assertEquals(3, list.getCount());
        info.onBackPressed();
        assertEquals("Information", title());
        assertEquals(9, list.getCount());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void itemActionsDialBrowseEmailAndOpenATab() {
        tap("Call reception");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+35310000000", dial.getDataString());
        tap("Website");
        assertEquals("http://www.example.com/stay", started().getDataString());
        tap("Email us");
        // The email goes out wrapped in a chooser, so the ACTION_SEND intent is read from
        // EXTRA_INTENT.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("stay@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        tap("Brand");
        // "Brand" names a tab, and tapping it starts that tab's activity.
        assertEquals(BrandedActivity.class, nextActivity(5000).getClass());
    }

    @Test
    public void webAddressesGetHttpOnlyWhenMissingAndAnUnknownTabLabelOpensNothing() {
        tap("Blog");
        assertEquals("http://blog.example.com", started().getDataString());
        tap("Spa");
        assertNull(started());
        assertTrue(!info.isFinishing());
    }

    @Test
    public void aSecureWebAddressOpensAsItIs() {
        openGuide();
        tap("Secure site");
        // An address that already has https is passed on unchanged.
        assertEquals("https://secure.example.com/stay", started().getDataString());
    }

    @Test
    public void aFeedThatCannotBeReadShowsTheConnectionErrorAndOkClosesTheScreen() {
        Activity leaflet = openTab(info, "Leaflet");
        // Waits until the progress dialog has given way to the next dialog, here the connection
        // error. Pressing its OK button finishes the Leaflet screen.
        assertTrue(waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection error", shadowOf(error).getTitle().toString());
        error.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(leaflet.isFinishing());
    }
}
