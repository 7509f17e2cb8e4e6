package ie.velvinor.lx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.activities.ActivityController;
import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.LXListActivity;
import ie.velvinor.lx.activities.LXMapActivity;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.model.travelbee.TravelBeeLocation;
import ie.velvinor.lx.util.CacheUtils;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.LXLocationManager;
import ie.velvinor.lx.util.LXPropertiesUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.FeedServer;

/**
 * Runs the app as Android would: starts the stand-in feed server on a test content folder,
 * resets the app's process-wide state, and starts each activity that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** The port lx.properties points lx.server and travelbee.server at. */
    public static final int PORT = 8080;

    protected FeedServer server;

    /** The folder under src/test/resources/content that this test serves; null serves none. */
    protected abstract String content();

    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so no test sees statics left by an earlier test in the
        // same JVM.
        resetAppState();
        if (content() != null) {
            // The port is fixed, so only one server can run at a time. Tests using it cannot
            // overlap in one JVM.
            server = FeedServer.start(new File("src/test/resources/content/" + content()), PORT);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The statics that live for the process on a device, cleared as a new process would. */
    public static void resetAppState() throws Exception {
        // Reflection reaches private statics. A renamed field fails here with
        // NoSuchFieldException.
        setStatic(LXPropertiesUtil.class, "lxProperties", null);
        setStatic(LXFeedManager.class, "instance", null);
        setStatic(LXFeedManager.class, "configurationFeed", null);
        setStatic(LXFeedManager.class, "initialLaunchActivity", null);
        setStatic(LXFeedManager.class, "initialFeedLinkKey", null);
        setStatic(LXFeedManager.class, "clientKey", null);
        // These collections are emptied in place rather than replaced.
        LXFeedManager.feedLinkMap.clear();
        LXFeedManager.useAlternativeMapping = false;
        ((Map<?, ?>) getStatic(ActivityController.class, "gxObservables")).clear();
        ((Map<?, ?>) getStatic(ActivityController.class, "activityMenus")).clear();
        setStatic(ActivityController.class, "currentActivityTitle", null);
        LXActivity.feedMessageShown = false;
        LXListActivity.feedMessageShown = false;
        LXMapActivity.feedMessageShown = false;
        setStatic(CacheUtils.class, "cacheDir", null);
        setStatic(DrawableManager.class, "drawableManager", null);
        for (Class<?> outAndAbout : new Class<?>[] {OutAndAboutActivity.class,
                OutAndAboutFeaturesActivity.class, OutAndAboutCategoriesActivity.class}) {
            // Back to the values of a first launch: ask for the location, with none allowed yet.
            setStatic(outAndAbout, "askForLocation", true);
            setStatic(outAndAbout, "allowLocation", false);
        }
        setStatic(LXLauncher.class, "splashLoaded", false);
        setStatic(TravelBeeLocation.class, "travelBeeLocation", null);
        // The next getInstance builds a new manager with no location and no listener registered.
        setStatic(LXLocationManager.class, "lxLocationManager", null);
    }

    /** Overrides one app property (lx.properties) for this test. */
    public static void setProperty(String key, String value) throws Exception {
        // Called only so LXPropertiesUtil loads lxProperties. The cast below needs the field
        // non-null.
        LXPropertiesUtil.getProperty(key, RuntimeEnvironment.getApplication());
        Properties properties = (Properties) getStatic(LXPropertiesUtil.class, "lxProperties");
        // Changes the loaded Properties in place; resetAppState drops them before the next test.
        properties.setProperty(key, value);
    }

    public static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // null is the receiver because the field is static; an instance field would throw
        // NullPointerException.
        return field.get(null);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // setAccessible lets private fields be set, but setting a static final field still throws
        // IllegalAccessException.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app from its launcher and returns the first screen it opens. */
    public static Activity startApp() {
        Robolectric.buildActivity(LandingActivity.class).setup();
        // Returns null if no activity starts within 20 s.
        return nextActivity(20000);
    }

    /** Runs the main looper and background tasks until the condition holds or the time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Runs every task already due on the main looper before the condition is checked.
            looper.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked at least once, even when millis is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep lets background threads and the feed server make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
            // Advances the looper clock by the same 20 ms, so delayed posts become due.
            looper.idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Runs the app until it starts an activity, then builds and shows that activity as Android would. */
    public static Activity nextActivity(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each started activity is built only once.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        // An intent without a component, such as a link opened in a browser, gives null.
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, as a launch would.
            Activity activity = Robolectric.buildActivity(cls, started[0]).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending UI work and background loads finish for a moment. */
    public static void idle() {
        // The condition never holds, so this always waits the full 300 ms.
        waitFor(() -> false, 300);
    }

    /** Builds the activity's options menu as the framework does and returns it. */
    public static Menu optionsMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Chooses the options-menu item with this title, as a user would, and returns the screen it opens. */
    public static Activity openTab(Activity activity, String label) {
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles must match exactly, case included, and the first match wins.
            if (label.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                // Returns null if the item starts no activity within 10 s.
                return nextActivity(10000);
            }
        }
        throw new AssertionError("No menu item " + label);
    }

    /** The alert shown, other than the screens' loading dialogs. */
    public static AlertDialog messageAlert() {
        return messageAlert(null);
    }

    /** The alert shown on this screen (any screen when null), other than its loading dialogs. */
    public static AlertDialog messageAlert(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps the dialog's context until it reaches the screen or a context that is not a
            // wrapper. With screen null, it unwraps fully.
            while (context != screen && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // ProgressDialog extends AlertDialog, so it is excluded explicitly.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && (screen == null || context == screen)) {
                // The first match in the order the dialogs were shown.
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** From now on the app's background tasks wait in the returned list until the test runs them. */
    public static List<Runnable> holdBackgroundTasks() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // AsyncTasks executed after this call go into the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /** Opens the tab, closes it while its feed is loading, then lets the load run; returns the alert it shows after, or null. */
    public static AlertDialog closeWhileLoading(Activity activity, String label) {
        List<Runnable> loads = holdBackgroundTasks();
        Activity tab = openTab(activity, label);
        // Finished before any load runs, so the load completes for a screen that is already
        // closed.
        tab.finish();
        // Runs the held loads on this thread, in the order they were queued.
        loads.forEach(Runnable::run);
        idle();
        // Only dialogs belonging to the closed screen are considered.
        return messageAlert(tab);
    }
}
