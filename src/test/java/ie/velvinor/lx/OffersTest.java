/*
 * Drives the Offers and Competition screens of the app against the "offers" content, checking what
 * each screen shows, what its card reveals when tapped and which outside intents its email, call,
 * book-now and share controls start. Most tests begin with start(), which turns push notifications
 * off and waits for the offer title to load; open() then switches tabs and waits until an alert or
 * card text appears. Helpers read text and visibility by view id. tap() hands back the next
 * activity recorded on the application, so each tap removes one intent from that record. Facebook
 * sharing is judged only by the toast it leaves.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;

import ie.velvinor.lx.util.FacebookJsonUtil;
import ie.velvinor.lx.util.FacebookUtil;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Offers (PromotionActivity) and Competition screens, reached from the app's start. */
public class OffersTest extends AppTestSupport {

    /**
     * Base-class hook, answered with "offers"; every expected title, code and address below comes
     * from that content.
     */
    @Override
    protected String content() {
        return "offers";
    }

    /** Starts the app; its first tab is Offers. */
    private Activity start() throws Exception {
        // Set before startApp so the property is already in place when the app launches.
        setProperty("allow.push.notifications", "false");
        Activity offers = startApp();
        // The first screen after launch must be PromotionActivity; every other screen in these
        // tests is reached through open().
        assertEquals(PromotionActivity.class, offers.getClass());
        // The offer text fills in after the feed loads, so waiting for a non-empty title stops
        // later assertions from racing the load.
        waitFor(() -> text(offers, R.id.offerTitle).length() > 0, 5000);
        return offers;
    }

    /**
     * Unchecked cast: the id must name a TextView or a ClassCastException is thrown, and an id
     * missing from the layout gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the card and lets the flip and its delayed message run. */
    private static void tapCard(Activity activity) {
        // The click goes to the front image; idle() then runs the queued work, including the
        // delayed message, so callers can assert straight after.
        activity.findViewById(R.id.giftImageFront).performClick();
        idle();
    }

    /** Taps a view and returns the intent it started outside the app. */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // Null when the tap started nothing, which the Stay booking case relies on; otherwise the
        // intent is taken off the record, so the next read sees a later one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity open(Activity from, String tab) {
        Activity screen = openTab(from, tab);
        // Parsed as (real alert and not a ProgressDialog) or (code panel has text): a progress
        // spinner alone does not end the wait, but an error alert or loaded card text does.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || ((TextView) screen.findViewById(R.id.codePanel)).length() > 0, 5000);
        // The waitFor result is ignored here, so the screen is returned even when neither
        // condition came true in time.
        return screen;
    }

    @Test
    public void offersTabShowsBannerTitleCardAndMessage() throws Exception {
        Activity offers = start();
        assertEquals("Summer Offer", text(offers, R.id.offerTitle));
        assertEquals("10% off two nights", text(offers, R.id.status_text));
        assertEquals("Tap to reveal", text(offers, R.id.codePanel));
        // Both images arrive from the server after the text, so they are polled; the server's
        // request log must then include the image path.
        assertTrue(waitFor(() -> ((ImageView) offers.findViewById(R.id.promotionBanner)).getDrawable() != null
                && ((ImageView) offers.findViewById(R.id.giftImageFront)).getDrawable() != null, 5000));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("/123/img/i.png")));
        // Before the card is flipped the action buttons stay hidden.
        assertFalse(visible(offers, R.id.emailBtnLayout));
        assertFalse(visible(offers, R.id.bookNowBtnLayout));
    }

    @Test
    public void tappingTheCardRevealsTheCodeWithEmailCallAndBookNow() throws Exception {
        Activity offers = start();
        // First tap reveals the code, hides the status line and shows all three action buttons.
        tapCard(offers);
        assertEquals("SUMMER10", text(offers, R.id.codePanel));
        assertFalse(visible(offers, R.id.status_text));
        assertTrue(visible(offers, R.id.emailBtnLayout));
        assertTrue(visible(offers, R.id.callBtnLayout));
        assertTrue(visible(offers, R.id.bookNowBtnLayout));

        // A second tap flips the card back, restoring the prompt and hiding every button again, so
        // the card toggles on each tap.
        tapCard(offers);
        assertEquals("Tap to reveal", text(offers, R.id.codePanel));
        assertTrue(visible(offers, R.id.status_text));
        assertFalse(visible(offers, R.id.emailBtnLayout));
        assertFalse(visible(offers, R.id.callBtnLayout));
        assertFalse(visible(offers, R.id.bookNowBtnLayout));
    }

    @Test
    public void emailSendsTheCodeToTheVenue() throws Exception {
        Activity offers = start();
        tapCard(offers);
        // Email goes through a chooser, so the actual send intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = tap(offers, R.id.emailBtnLayout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("offers@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("SUMMER10"));
    }

    @Test
    public void callDialsTheVenue() throws Exception {
        Activity offers = start();
        tapCard(offers);
        Intent dial = tap(offers, R.id.callBtnLayout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+35310000000", dial.getDataString());
    }

    @Test
    public void bookNowOpensTheBookingEngineWithHotelAndPromoCode() throws Exception {
        Activity offers = start();
        tapCard(offers);
        Intent view = tap(offers, R.id.bookNowBtnLayout);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The booking URL carries the hotel id and the revealed code as query parameters.
        assertEquals("http://book.example.com/b?hotel=42&promo=SUMMER10", view.getDataString());
    }

    @Test
    public void bookingUrlSkipsAnUnsetHotelAndRemindsOfTheCodeWithoutACouponParameter() throws Exception {
        Activity offers = start();
        // On the Deals tab no hotel is set, so only the promo parameter reaches the URL.
        Activity deals = open(offers, "Deals");
        tapCard(deals);
        assertEquals("http://book.example.com/b?promo=DEAL5", tap(deals, R.id.bookNowBtnLayout).getDataString());

        // The Stay offer starts nothing directly from book now: it shows a reminder holding the
        // code, and only its positive button opens the booking page, with no query parameters at
        // all.
        Activity stay = open(deals, "Stay");
        tapCard(stay);
        assertNull(tap(stay, R.id.bookNowBtnLayout));
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(reminder).getMessage().toString().contains("STAY7"));
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://book.example.com/b", view.getDataString());
    }

    @Test
    public void shareOffersEmailAndFacebookInAPopUp() throws Exception {
        Activity offers = start();
        // The popup lists two rows, Email first and Facebook second.
        PopupWindow popup = openSharePopup(offers);
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
        assertEquals(2, items.getChildCount());
        assertEquals("Email", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText());
        items.getChildAt(0).performClick();
        idle();
        // Choosing a row dismisses the popup before the share starts.
        assertFalse(popup.isShowing());
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("An offer from Harbour Hotel", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("SUMMER10"));

        // Reopened because the previous choice closed it; child 1 is the Facebook row.
        popup = openSharePopup(offers);
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals("Successfully shared message on Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookShareWithoutAnAppIdOnlySaysSo() throws Exception {
        // Blanked before start, so the share has no app id from the outset and ends with the
        // failure toast.
        setProperty("lx.facebookappid", "");
        Activity offers = start();
        ((ViewGroup) openSharePopup(offers).getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
        idle();
        assertEquals("Unable to share to Facebook at this time.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfferWithoutABookingEngineIsStillSharedOnFacebook() throws Exception {
        // The Gift tab's offer still reaches a successful Facebook share.
        Activity deals = open(start(), "Gift");
        ((ViewGroup) openSharePopup(deals).getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
        idle();
        assertEquals("Successfully shared message on Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAfterAFacebookLogoutLogsInAgainAndPosts() throws Exception {
        Activity offers = start();
        ((ViewGroup) openSharePopup(offers).getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
        // The listener is a dynamic proxy whose handler returns null for every call, so logout's
        // callbacks are ignored; the second share must then log in again before posting.
        FacebookUtil.logout(offers, LXPropertiesUtil.getProperty("lx.facebookappid", offers),
                (AsyncFacebookRunner.RequestListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {AsyncFacebookRunner.RequestListener.class}, (proxy, method, args) -> null));
        ((ViewGroup) openSharePopup(offers).getContentView().findViewById(R.id.tracks)).getChildAt(1).performClick();
        idle();
        assertEquals("Successfully shared message on Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookConnectEncodesTheUsersNameAndEmailForTheQuery() throws Exception {
        // Expected output is form-encoded: "@" becomes %40, the space becomes "+", "female"
        // becomes "f", and the keys follow email, facebookid, firstname, lastname, gender rather
        // than the JSON order.
        assertEquals("email=mary.ann%40example.com&facebookid=7&firstname=Mary+Ann&lastname=Byrne&gender=f",
                FacebookJsonUtil.parseUserAccountResponse("{\"id\":\"7\",\"first_name\":\"Mary Ann\","
                        + "\"last_name\":\"Byrne\",\"gender\":\"female\",\"email\":\"mary.ann@example.com\"}"));
    }

    /**
     * Taps the share control and returns the latest popup, failing at once if none exists or it is
     * not showing.
     */
    private static PopupWindow openSharePopup(Activity activity) {
        activity.findViewById(R.id.shareNowButtonLayout).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void competitionTabRevealsTheCodeWithEmailCallAndBookNow() throws Exception {
        // Reached from the Offers screen through the tab menu; the class check confirms a
        // different activity serves this tab.
        Activity competition = open(start(), "Competition");
        assertEquals(CompetitionActivity.class, competition.getClass());
        assertEquals("Win a Weekend", text(competition, R.id.competitionTitle));
        assertEquals("Enter today", text(competition, R.id.status_text));
        assertEquals("Tap for your entry code", text(competition, R.id.codePanel));

        tapCard(competition);
        // The revealed entry code replaces the prompt and book now becomes visible.
        assertEquals("WIN2014", text(competition, R.id.codePanel));
        assertTrue(visible(competition, R.id.bookNowBtnLayout));
        // Email, call and book now use this competition's own address, number and booking path
        // rather than the offer's.
        Intent send = tap(competition, R.id.emailBtnLayout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("win@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("tel:+35320000000", tap(competition, R.id.callBtnLayout).getDataString());
        // UC="no": the hotel parameter only, no code.
        assertEquals("http://book.example.com/c?hotel=42", tap(competition, R.id.bookNowBtnLayout).getDataString());
    }

    @Test
    public void aCompetitionThatCannotLoadIgnoresTapsOnItsCard() throws Exception {
        Activity lost = open(start(), "Lost");
        // Cancelling, rather than pressing OK, leaves the failed screen open so a card tap can be
        // tried on it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        tapCard(lost);
        // With no loaded competition the tap reveals nothing, so the email button stays hidden.
        assertFalse(visible(lost, R.id.emailBtnLayout));
    }

    @Test
    public void onlineCompetitionHidesTheCodeAndStampsItRedeemedFromTheSecondView() throws Exception {
        Activity online = open(start(), "Online");
        View stamp = online.findViewById(R.id.redeemedTextView);
        tapCard(online);
        // The online draw shows an empty code panel and hides call and book now even after the
        // reveal.
        assertEquals("", text(online, R.id.codePanel));
        assertFalse(visible(online, R.id.callBtnLayout));
        assertFalse(visible(online, R.id.bookNowBtnLayout));
        // The first reveal records this key in shared preferences while the stamp stays still.
        assertTrue(SharedPreferenceUtil.getInstance(online).contains("OnlineOnline DrawONL1"));
        assertNull(stamp.getAnimation());

        // Second tap flips back, third reveals again; that second reveal is the one expected to
        // animate the stamp.
        tapCard(online);
        tapCard(online);
        assertNotNull(stamp.getAnimation());

        // With competition.redeemed off the code stays hidden but is never stamped.
        setProperty("competition.redeemed", "false");
        Activity again = open(online, "Online");
        tapCard(again);
        assertEquals("", text(again, R.id.codePanel));
        assertNull(again.findViewById(R.id.redeemedTextView).getAnimation());
    }

    @Test
    public void bookNowFollowsTheCompetitionOnScreen() throws Exception {
        Activity competition = open(start(), "Competition");
        // Opens Online on top and backs out; the Competition screen is expected to show the Online
        // Draw afterwards, and its card then hides book now.
        open(competition, "Online").onBackPressed();
        assertTrue(waitFor(() -> text(competition, R.id.competitionTitle).equals("Online Draw"), 5000));
        tapCard(competition);
        assertFalse(visible(competition, R.id.bookNowBtnLayout));
    }

    @Test
    public void bothScreensReloadWhenTheirTabIsChosenAgain() throws Exception {
        Activity offers = start();
        tapCard(offers);
        // Counts feed requests before reselecting the tab, so the check can ask for at least two
        // more afterwards.
        long loads = server.getRequests().stream().filter(r -> r.contains("offers.xml")).count();
        open(offers, "Offers");
        // Reselecting reloads the screen, which resets a revealed card to its prompt and hides the
        // buttons.
        assertTrue(waitFor(() -> text(offers, R.id.codePanel).equals("Tap to reveal"), 5000));
        assertFalse(visible(offers, R.id.emailBtnLayout));
        assertTrue(server.getRequests().stream().filter(r -> r.contains("offers.xml")).count() >= loads + 2);

        Activity competition = open(offers, "Competition");
        tapCard(competition);
        // The same reload on the Competition tab resets its card and hides book now.
        open(competition, "Competition");
        assertTrue(waitFor(() -> text(competition, R.id.codePanel).equals("Tap for your entry code"), 5000));
        assertFalse(visible(competition, R.id.bookNowBtnLayout));
    }

    @Test
    public void aFeedThatCannotLoadShowsTheErrorDialogWhoseOkClosesTheScreen() throws Exception {
        Activity offers = start();
        // Both tabs fail to load and must give the same "Connection error" dialog.
        for (String tab : new String[] {"Broken", "Lost"}) {
            Activity broken = open(offers, tab);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(tab, dialog);
            assertEquals("Connection error", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Pressing OK finishes the activity whose feed failed.
            assertTrue(broken.isFinishing());
            // Clears the latest dialog so the next tab's wait cannot be satisfied by this one.
            ShadowAlertDialog.reset();
        }
    }
}
