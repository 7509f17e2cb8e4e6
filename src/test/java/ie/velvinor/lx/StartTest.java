/*
 * Robolectric tests that start the app through its two entry activities, LandingActivity and
 * LXLauncher, and check which first screen each one reaches, what it stores and what it asks the
 * fake server for. Each test sets properties or the stored LANGUAGE preference before building an
 * activity. It then polls through the inherited helpers for a dialog or for the next started
 * activity within a time limit. Side effects are read back from the application's preferences and
 * from the server's request log. Tests that stop the server also clear the field afterwards.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ie.velvinor.lx.util.SharedPreferenceUtil;
import ie.velvinor.lx.widgets.PanView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app: from its launcher, from the old splash, and with the server out of reach. */
public class StartTest extends AppTestSupport {

    /**
     * Gives the support class the name of the content these start tests run against.
     */
    @Override
    protected String content() {
        return "start";
    }

    /**
     * Preferences of the Robolectric application: tests put a LANGUAGE here before setup and read
     * back what the app stored.
     */
    private static SharedPreferenceUtil prefs() {
        return SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * True only when the latest alert exists, is still showing and is titled Connection error. A
     * dismissed earlier error therefore fails the check, so waitFor keeps polling until a fresh
     * dialog comes up.
     */
    private static boolean connectErrorShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && "Connection error".contentEquals(shadowOf(dialog).getTitle());
    }

    @Test
    public void launcherAsksTheLanguageThenOpensTheFirstTab() throws Exception {
        // Push notifications are turned off for this run, as in most tests here, before any
        // activity is built.
        setProperty("allow.push.notifications", "false");
        org.robolectric.Robolectric.buildActivity(LandingActivity.class).setup();
        // The language list comes up asynchronously, so its appearance is polled for up to five
        // seconds rather than read at once.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly two languages must be offered; position 1 below is the second of them and is
        // expected to store fr.
        assertEquals(2, dialog.getListView().getCount());
        // performItemClick with a null view still selects position 1. The positive button then
        // confirms that choice.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Twenty seconds cover the content load that follows the confirmed choice before the first
        // tab is started.
        Activity first = nextActivity(20000);
        assertNotNull(first);
        assertEquals(WelcomeActivity.class, first.getClass());
        assertEquals("fr", SharedPreferenceUtil.getInstance(first).getString("LANGUAGE", null));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("welcome.xml")));
    }

    @Test
    public void aSingleLanguageIsStoredWithoutAsking() throws Exception {
        setProperty("allow.push.notifications", "false");
        setProperty("client.key", "124");
        Activity first = startApp();
        assertEquals(WelcomeActivity.class, first.getClass());
        // Any dialog shown must be a progress dialog, which proves that no language list was
        // offered for this client key.
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
        assertEquals("ga", prefs().getString("LANGUAGE", null));
        // The stored language must also reach the server, as the ln=ga parameter of the welcome
        // request.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("welcome.xml") && r.contains("ln=ga")));
    }

    @Test
    public void swipeEffectOpensTheFirstTabOnlyAfterTheSwipe() throws Exception {
        setProperty("allow.push.notifications", "false");
        setProperty("loading.effect", "1");
        prefs().putString("LANGUAGE", "en");
        // The spinner and arrow animate forever: frames then come only as the host's clock moves on.
        ShadowChoreographer.setPaused(true);
        // setup runs the whole lifecycle. With frames paused the pan view stays visible, and the
        // swipe view is polled until it has a touch listener.
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.panView).getVisibility());
        View swipe = landing.findViewById(R.id.landingSwipe);
        assertTrue(waitFor(() -> shadowOf(swipe).getOnTouchListener() != null, 20000));
        // Nothing may be started before the gesture. peek leaves the start queue as it is.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // One gesture, with every event sharing downTime t and spaced ten ms apart. x goes 300,
        // 250, 150, 100 at y 20, a 200-pixel drag to the left: DOWN first, UP last, MOVE in
        // between.
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 250, 150, 100};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], 20, 0);
            swipe.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
        Activity first = nextActivity(10000);
        assertNotNull(first);
        assertEquals(WelcomeActivity.class, first.getClass());
    }

    @Test
    public void oldSplashShowsThenTheFirstTab() throws Exception {
        // No push property is set here. The Splash view must be visible straight after setup, and
        // only later does the first tab follow.
        prefs().putString("LANGUAGE", "en");
        Activity launcher = Robolectric.buildActivity(LXLauncher.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.Splash).getVisibility());
        Activity first = nextActivity(20000);
        assertNotNull(first);
        assertEquals(WelcomeActivity.class, first.getClass());
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("welcome.xml")));
    }

    @Test
    public void withTheServerStoppedBothStartsShowTheConnectError() throws Exception {
        // The server is stopped and the field cleared, so both starts below fail to load.
        server.stop();
        server = null;
        setProperty("allow.push.notifications", "false");
        prefs().putString("LANGUAGE", "en");

        // Landing goes on to its fallback screen whatever the load status; that screen reports the error.
        Robolectric.buildActivity(LandingActivity.class).setup();
        Activity fallback = nextActivity(20000);
        // The fallback screen, not the first tab, is what follows, and it must go on to show the
        // error.
        assertEquals(PromotionActivity.class, fallback.getClass());
        assertTrue(waitFor(StartTest::connectErrorShown, 10000));
        // After dismissing, connectErrorShown stays false until the launcher raises its own error.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        Activity launcher = Robolectric.buildActivity(LXLauncher.class).setup().get();
        assertTrue(waitFor(StartTest::connectErrorShown, 20000));
        // Confirming the launcher's error must finish it and start nothing, unlike the landing
        // path, which moved on to a fallback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted before the finishing state is checked.
        idle();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void backOnTheLandingScreenClosesIt() throws Exception {
        setProperty("allow.push.notifications", "false");
        prefs().putString("LANGUAGE", "en");
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Back on the landing screen finishes it directly; no dialog or next screen is awaited.
        landing.onBackPressed();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aFirstStartWithTheServerStoppedShowsTheConnectError() throws Exception {
        server.stop();
        server = null;
        setProperty("allow.push.notifications", "false");
        // With no language stored and no server, the connect error comes up in place of the
        // language list.
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(waitFor(StartTest::connectErrorShown, 20000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Its OK finishes the landing screen rather than leaving it waiting.
        assertTrue(landing.isFinishing());
    }

    @Test
    @Config(qualifiers = "de")
    public void okWithNoLanguageChosenTakesTheFirst() throws Exception {
        setProperty("allow.push.notifications", "false");
        Robolectric.buildActivity(LandingActivity.class).setup();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeActivity.class, nextActivity(20000).getClass());
        assertEquals("en", prefs().getString("LANGUAGE", null));
    }

    @Test
    public void aConfigWithNoLanguagesStartsBothWaysWithoutAsking() throws Exception {
        setProperty("allow.push.notifications", "false");
        setProperty("client.key", "125");
        // With this client key both startApp and a separate LXLauncher start reach the welcome
        // tab, with no dialog step asked for in between.
        assertEquals(WelcomeActivity.class, startApp().getClass());
        Robolectric.buildActivity(LXLauncher.class).setup();
        assertEquals(WelcomeActivity.class, nextActivity(20000).getClass());
    }

    @Test
    public void panViewDrawsTheImageItsLayoutNames() {
        // The view is built from an attribute set alone, with no layout inflation.
        PanView pan = new PanView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.panImageResource, "@drawable/landing_original").build());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pan.draw(canvas);
        // The shadow canvas records draw calls as text; the assert message prints that text when
        // the drawable name is missing.
        assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains("landing_original"));
    }
}
