/*
 * Tests the gallery screen against the media content set: the thumbnail strip and the large
 * picture, menu actions for information, email and Facebook, the videos page, and galleries
 * without videos or without pictures. Pictures are told apart by their top-left pixel, compared
 * with the PNG files in the test resources, so p1 and p2 must differ there. openGallery turns push
 * off, starts the app and waits for the strip's adapter before any check. leave finishes and
 * destroys the screen so tests can check work that ends after the user has gone.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The Gallery tab: pictures, their menu actions and the videos page. */
public class GalleryTest extends AppTestSupport {

    /**
     * Folder of the picture files the server serves, read directly for the pixel comparison.
     */
    private static final String IMG = "src/test/resources/content/media/123/img/";

    @Override
    protected String content() {
        return "media";
    }

    private Activity openGallery(String tab) throws Exception {
        setProperty("allow.push.notifications", "false");
        Activity gallery = openTab(startApp(), tab);
        assertEquals(GalleryActivity.class, gallery.getClass());
        // Until the strip has an adapter there is nothing to check.
        assertTrue(waitFor(() -> strip(gallery).getAdapter() != null, 10000));
        return gallery;
    }

    private static Gallery strip(Activity gallery) {
        return (Gallery) gallery.findViewById(R.id.galleryLayout);
    }

    private static int shownPixel(Activity gallery) {
        Drawable shown = ((ImageView) gallery.findViewById(R.id.selectedGalleryImage)).getDrawable();
        // Expects a BitmapDrawable; the cast fails if the image view holds anything else.
        return ((BitmapDrawable) shown).getBitmap().getPixel(0, 0);
    }

    private static int filePixel(String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(IMG + name);
        return bitmap.getPixel(0, 0);
    }

    /**
     * Found by the title's string resource id, so the menu's item ids are those same ids.
     */
    private static void chooseMenu(Activity activity, int titleRes) {
        Menu menu = optionsMenu(activity);
        MenuItem item = menu.findItem(titleRes);
        assertNotNull(item);
        // Called directly on the activity, then idle runs any work it posted.
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** The user leaves the screen: it finishes and Android destroys it. */
    private static void leave(Activity activity) {
        activity.finish();
        // finish alone does not destroy the activity here; this runs its onDestroy.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleCenter)).getText().toString();
    }

    @Test
    public void showsThumbnailsAndFirstPictureThenTheTappedOne() throws Exception {
        Activity gallery = openGallery("Gallery");
        assertEquals(2, strip(gallery).getAdapter().getCount());
        assertEquals(filePixel("p1.png"), shownPixel(gallery));
        // Without distinct pixels the tap check below would pass even if the picture never
        // changed.
        assertTrue(filePixel("p1.png") != filePixel("p2.png"));

        // Position 1 with id 1 is the second thumbnail.
        strip(gallery).performItemClick(null, 1, 1);
        // The full picture loads asynchronously.
        assertTrue(waitFor(() -> shownPixel(gallery) == filePixel("p2.png"), 5000));
        View thumb = strip(gallery).getAdapter().getView(1, null, strip(gallery));
        assertNotNull(((ImageView) thumb).getDrawable());
    }

    @Test
    public void leavingBeforeTheTappedPictureArrivesIsQuiet() throws Exception {
        Activity gallery = openGallery("Gallery");
        strip(gallery).performItemClick(null, 1, 1);
        // Leaving right after the tap: the test passes if nothing throws when the load ends.
        leave(gallery);
        idle();
    }

    @Test
    public void leavingBeforeTheThumbnailsFinishShowsNoError() throws Exception {
        Activity gallery = openGallery("Gallery");
        ((GalleryActivity) gallery).resetContents();
        leave(gallery);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void informationShowsTheSelectedPictureTitleAndText() throws Exception {
        Activity gallery = openGallery("Gallery");
        strip(gallery).performItemClick(null, 1, 1);
        idle();
        // The information shown is the tapped picture's, not the first one's.
        chooseMenu(gallery, R.string.galleryMenuInformationTitle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pool", shadowOf(dialog).getTitle().toString());
        assertEquals("Heated pool",
                ((TextView) dialog.findViewById(R.id.galleryImageInfoText)).getText().toString());
    }

    @Test
    public void emailSendsThePictureAsAPostcard() throws Exception {
        Activity gallery = openGallery("Gallery");
        chooseMenu(gallery, R.string.galleryMenuEmailTitle);
        // A chooser wraps the send intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The subject is the postcard string formatted with the hotel name.
        assertEquals(gallery.getString(R.string.virtualPostCardSubject, "Harbour Hotel"),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Lobby"));
        // With the server up the picture goes along as an attached stream.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void emailWithoutTheServerSendsThePostcardAsTextLinkingThePicture() throws Exception {
        Activity gallery = openGallery("Gallery");
        // Stopped after the gallery has loaded, so the email has to do without fetching the
        // picture.
        server.stop();
        server = null;
        chooseMenu(gallery, R.string.galleryMenuEmailTitle);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        Spanned text = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // With nothing attached, the first link in the text points at the first picture, p1.png.
        assertTrue(text.getSpans(0, text.length(), URLSpan.class)[0].getURL().endsWith("/p1.png"));
    }

    @Test
    public void shareOnFacebookPostsThePicture() throws Exception {
        Activity gallery = openGallery("Gallery");
        chooseMenu(gallery, R.string.galleryMenuShareByFacebook);
        assertEquals("Successfully shared message on Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosPageListsVideosOpensOneAndGoesBack() throws Exception {
        // Sends HTTP through the local server, so the YouTube thumbnail request reaches it and is
        // recorded; cleared in finally so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        try {
            Activity gallery = openGallery("Gallery");
            Button video = (Button) gallery.findViewById(R.id.titleRight);
            assertEquals(View.VISIBLE, video.getVisibility());
            // The title's right button flips to the videos list and changes the title.
            video.performClick();
            idle();
            assertEquals(gallery.getString(R.string.videoGalleryTitle), title(gallery));
            ListView list = (ListView) gallery.findViewById(android.R.id.list);
            // The feed holds a single video.
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Hotel tour", ((TextView) row.findViewById(R.id.videoTitle)).getText().toString());
            assertEquals("A short tour of the hotel",
                    ((TextView) row.findViewById(R.id.videoSummary)).getText().toString());
            ImageView thumb = (ImageView) row.findViewById(R.id.videoClipImg);
            assertNotNull(thumb.getDrawable());
            assertTrue(server.getRequests().stream()
                    .anyMatch(r -> r.contains("img.youtube.com/vi/abc123XYZ/default.jpg")));

            // Tapping the thumbnail opens the video's watch URL built from its id.
            thumb.performClick();
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("http://www.youtube.com/watch?v=abc123XYZ"), view.getData());

            ((Button) gallery.findViewById(R.id.titleLeft)).performClick();
            assertEquals("Gallery", title(gallery));
            assertEquals(0, ((ViewFlipper) gallery.findViewById(R.id.galleryFlipper)).getDisplayedChild());
            assertEquals(View.VISIBLE, video.getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void galleryWithoutVideosHasNoVideoButton() throws Exception {
        Activity gallery = openGallery("Pictures");
        // A gallery whose feed has no videos hides the button completely.
        assertEquals(View.GONE, gallery.findViewById(R.id.titleRight).getVisibility());
    }

    @Test
    public void galleryWithoutPicturesLeavesNoLoadingDialogUp() throws Exception {
        setProperty("allow.push.notifications", "false");
        Activity films = openTab(startApp(), "Films");
        assertEquals(GalleryActivity.class, films.getClass());
        // Passes unless the last dialog is a progress dialog still showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emailInAGalleryWithoutPicturesSendsNothing() throws Exception {
        setProperty("allow.push.notifications", "false");
        Activity films = openTab(startApp(), "Films");
        chooseMenu(films, R.string.galleryMenuEmailTitle);
        // With no picture to send, no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
