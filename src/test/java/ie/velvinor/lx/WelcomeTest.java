/*
 * Robolectric tests that start the app on the "screens" content and wait until the Welcome card
 * shows a client name. They check the card's texts, its rounded image and its table background.
 * They check the email that the forward menu item builds, and that a tab which fails to load
 * starts no activity from that item.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Welcome tab (here the first screen): the client's card and "forward to a friend". */
public class WelcomeTest extends AppTestSupport {

    private Activity welcome;

    @Override
    protected String content() {
        return "screens";
    }

    @Before
    public void start() throws Exception {
        setProperty("allow.push.notifications", "false");
        welcome = startApp();
        // Every test reads the card's views, so setup blocks until clientNameText has text, giving
        // up at the 10000 limit; the assertTrue then fails the test instead of letting the checks
        // run against an empty card.
        assertTrue(waitFor(() -> text(R.id.clientNameText).length() > 0, 10000));
    }

    private String text(int id) {
        // Casts without a check, so an id that is not a TextView throws ClassCastException, and an
        // id absent from the screen gives a NullPointerException.
        return ((TextView) welcome.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCardWithTitleRoundedImageAndContactRows() {
        assertEquals("Harbour Hotel", text(R.id.titleCenter));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) welcome.findViewById(R.id.clientImage)).getDrawable();
        // Shifting the ARGB pixel right by 24 with >>> leaves only its alpha byte. Alpha 0 at
        // corner (0, 0) means that corner is fully transparent, which is how the test detects the
        // rounded corners.
        assertEquals(0, image.getBitmap().getPixel(0, 0) >>> 24);
        assertEquals("Name", text(R.id.clientNameLabel));
        assertEquals("Harbour Hotel", text(R.id.clientNameText));
        assertEquals("stay@example.com", text(R.id.clientEmailText));
        assertEquals("http://www.example.com", text(R.id.clientWebsiteText));
        assertEquals("+35310000000", text(R.id.clientPhoneText));
        assertEquals("1 Quay Street, Dublin", text(R.id.clientAddressText));
        assertEquals("Address", text(R.id.clientAddressLabel));
        assertNotNull(welcome.findViewById(R.id.clientInformationTable).getBackground());
    }

    @Test
    public void forwardToAFriendStartsAnEmailWithTheAppLabel() {
        Menu menu = optionsMenu(welcome);
        welcome.onOptionsItemSelected(menu.findItem(R.string.galleryMenuEmailTitle));
        // The app sends the email through a chooser, so the started activity is the chooser and
        // the email itself is unwrapped from its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("image/png", email.getType());
        assertEquals("Have a look at LX", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the body is fixed, so text that follows the client name can change
        // without breaking this test.
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Harbour Hotel"));
    }

    @Test
    public void welcomeThatCannotLoadHasNothingToForward() {
        Activity broken = openTab(welcome, "Old Welcome");
        // The tab that cannot load shows an alert, which is dismissed before its menu is used so
        // the menu item acts on the broken tab.
        assertTrue(waitFor(() -> messageAlert() != null, 5000));
        messageAlert().cancel();
        broken.onOptionsItemSelected(optionsMenu(broken).findItem(R.string.galleryMenuEmailTitle));
        // A null next started activity means selecting the item on the broken tab started neither
        // a chooser nor an email.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
