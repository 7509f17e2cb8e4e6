/*
 * Drives the Branding tab's grid layouts through a started app. Each test opens a tab by its menu
 * label from the welcome screen saved in start, waits for its image cells, then clicks them or
 * checks the error shown. start runs before every test, so open and each test can rely on welcome
 * being set. Cell clicks are checked through the next activity the application recorded as
 * started, which started reads once per click, so clicks and reads must stay paired in order.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Branding tab: a grid of 1 to 4 images whose cells open a tab, dial, browse or email. */
public class BrandingTest extends AppTestSupport {

    /**
     * Screen returned by startApp in start; every tab in these tests is opened from it.
     */
    private Activity welcome;

    @Override
    protected String content() {
        return "screens";
    }

    @Before
    public void start() throws Exception {
        // Turned off before startApp, so the start runs with push notifications disabled.
        setProperty("allow.push.notifications", "false");
        welcome = startApp();
    }

    /** Opens the tab and returns its cells, once laid out, in the controller's order. */
    private ImageView[] open(String label, int... ids) {
        Activity brand = openTab(welcome, label);
        // Only the first id is waited for, and the rest are looked up as soon as it appears, so
        // all ids must belong to one layout. An empty ids array fails at ids[0].
        assertTrue(waitFor(() -> brand.findViewById(ids[0]) != null, 10000));
        ImageView[] cells = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            cells[i] = brand.findViewById(ids[i]);
            // A cell without a drawable means its image never arrived; the label and index name
            // the failing cell in the message.
            assertNotNull(label + " cell " + i, cells[i].getDrawable());
        }
        return cells;
    }

    private Intent started() {
        // Each call removes the intent it returns from Robolectric's recorded queue and returns
        // null when none is left, so one call after each click reads exactly that click's intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void cellsOpenATabDialBrowseAndEmail() {
        // Cells come back in the order of the ids given: top left, top right, bottom left, bottom
        // right, and the feed gives them a tab, a phone number, a web page and an email.
        ImageView[] cells = open("Branding", R.id.brandedSquaredTopLeftImage, R.id.brandedSquaredTopRightImage,
                R.id.brandedSquaredBottomLeftImage, R.id.brandedSquaredBottomRightImage);
        cells[1].performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+35310000000", dial.getDataString());
        cells[2].performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/", web.getDataString());
        cells[3].performClick();
        // The email cell starts a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("stay@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dear hotel,", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // The tab cell is clicked last because it leaves the branding screen; its result is read
        // with nextActivity, not started.
        cells[0].performClick();
        assertEquals(InformationActivity.class, nextActivity(10000).getClass());
    }

    @Test
    public void eachSupportedGridSizeLaysOutItsImagesAndOtherSizesShowAnError() {
        open("B11", R.id.brandedSingleImage);
        open("B12", R.id.brandedVerticalLeftImage, R.id.brandedVerticalRightImage);
        open("B21", R.id.brandedHorizontalTopImage, R.id.brandedHorizontalBottomImage);
        open("B41", R.id.brandedFourHorizontalOneImage, R.id.brandedFourHorizontalTwoImage,
                R.id.brandedFourHorizontalThreeImage, R.id.brandedFourHorizontalFourImage);

        Activity grid = openTab(welcome, "B33");
        // Waits until the latest dialog is no longer the loading progress dialog, which is when
        // the unsupported B33 size has put up its error in its place.
        assertTrue(waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Connection error", shadowOf((android.app.AlertDialog) error).getTitle().toString());
        // No grid was laid out for the rejected size.
        assertNull(grid.findViewById(R.id.brandedSingleImage));
        ((android.app.AlertDialog) error).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the error closes the tab.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void closedWhileLoadingAFeedThatFailsShowsNoErrorAfter() {
        // Null here means no error dialog appeared after the tab was closed mid-load.
        assertNull(closeWhileLoading(welcome, "Old Branding"));
    }
}
