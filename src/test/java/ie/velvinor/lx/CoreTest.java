/*
 * Exercises app-wide behaviour against the core content set: the options menu built from the tab
 * config, moving between tabs, the feed message counted in the lx.db database, Settings for
 * language, push, distance unit and client switching, incoming push messages, page-view tracking,
 * the landing screen's powered-by page and the file cache. Tests drive real activities through
 * startApp, openTab and nextActivity, and read screens through the texts and titles helpers. A
 * language or client change restarts the app, which shows as a LandingActivity followed by the
 * first tab, so those tests read two activities in that order.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.gcm.LXGCMBroadcastReceiver;
import ie.velvinor.lx.gcm.LXGCMIntentService;
import ie.velvinor.lx.util.CacheUtils;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Moving between tabs, the feed message, Settings, push notifications, page views and the powered-by page. */
public class CoreTest extends AppTestSupport {

    /**
     * Robolectric's application; preferences, started services, notifications and the database
     * path are all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected String content() {
        return "core";
    }

    /** The language and push questions of a first start, answered before. */
    @Before
    public void answeredPrompts() {
        // Written through the app's own preference helper, the same one the Settings test later
        // reads the distance unit from.
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(app);
        prefs.putString("LANGUAGE", "en");
        prefs.putBoolean("allow.push.notifications", false);
    }

    @Test
    public void menuListsTheShownTabsAndSettingsAndOpensEachWithItsOwnFeed() {
        Activity first = startApp();
        assertEquals(WelcomeActivity.class, first.getClass());
        // Welcome adds its own Email item after the tabs.
        assertEquals(Arrays.asList("Welcome", "News", "Press", "Settings", "Email"), titles(optionsMenu(first)));

        // Press is a News-format tab with its own feed, so it opens NewsActivity but shows items
        // different from the News tab's.
        Activity press = openTab(first, "Press");
        assertEquals(NewsActivity.class, press.getClass());
        assertTrue(texts(press), texts(press).contains("A new spa opens in May"));
        Activity news = openTab(press, "News");
        assertTrue(texts(news), texts(news).contains("Spring menu now available"));
    }

    @Test
    public void menuItemIdIsTheFormatIdPlusTheLabelHash() {
        Menu menu = optionsMenu(startApp());
        // The id is the format's menuOptionId plus the label's hashCode, so tabs sharing a format,
        // such as News at index 1 and Press at index 2, still get distinct ids.
        assertEquals(FormatEnum.Welcome.menuOptionId + "Welcome".hashCode(), menu.getItem(0).getItemId());
        assertEquals(FormatEnum.News.menuOptionId + "Press".hashCode(), menu.getItem(2).getItemId());
        assertEquals(FormatEnum.Settings.menuOptionId + "Settings".hashCode(), menu.getItem(3).getItemId());
        // The tab's own icon comes from the tabs' base URL + "ad_" + im.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("/123/img/ad_w.png")));
    }

    @Test
    public void fallbackMenuWhenTheConfigCannotBeHad() {
        // With no server the config cannot be downloaded, so the app falls back to a menu of its
        // own.
        server.stop();
        server = null;
        Activity first = startApp();
        Menu menu = optionsMenu(first);
        // The fallback's last item carries the fixed settingsMenuOption id, not a hashed one, and
        // still opens PreferencesActivity.
        assertEquals(R.id.settingsMenuOption, menu.getItem(menu.size() - 1).getItemId());
        assertEquals(PreferencesActivity.class, openTab(first, "Settings").getClass());
    }

    @Test
    public void feedMessageShowsAsManyTimesAsItAsksCountedInTheDatabase() throws Exception {
        // Message m1 is shown on runs 1 and 2; by run 3 the count stored in the database stops it,
        // which is why the loop breaks there.
        for (int run = 1; run <= 3; run++) {
            // Whatever resetAppState clears, the message count must survive it, since run 3
            // depends on the count from the runs before.
            resetAppState();
            // Clears dialogs from the run before, so messageAlert can only find this run's alert.
            ShadowDialog.reset();
            startApp();
            AlertDialog alert = messageAlert();
            if (run == 3) {
                assertNull(alert);
                break;
            }
            assertTrue(alert.isShowing());
            assertEquals("The pool is closed today", shadowOf(alert).getMessage().toString());
            // idle runs the work the button posts before the next restart reads the count.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Opened read-only straight from the app's database file: one count per showing gives 2
        // after runs 1 and 2.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lx.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT count FROM messages WHERE msg_id = ?", new String[] {"m1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void settingsLanguageChangeReloadsAndRestartsInThatLanguage() {
        PreferenceActivity prefs = (PreferenceActivity) openTab(startApp(), "Settings");
        ListPreference language = (ListPreference) prefs.findPreference("LANGUAGE");
        assertArrayEquals(new CharSequence[] {"English", "Francais"}, language.getEntries());
        // Setting the value is enough to reload: a LandingActivity comes first, then the first tab
        // in French.
        language.setValue("fr");

        assertEquals(LandingActivity.class, nextActivity(10000).getClass());
        Activity first = nextActivity(20000);
        // Only the tab labels change language; Settings and Email keep their English titles.
        assertEquals(Arrays.asList("Accueil", "Actualites", "Settings", "Email"), titles(optionsMenu(first)));
    }

    @Test
    public void settingsRegisterAndUnregisterPushAndStoreTheDistanceUnit() {
        PreferenceActivity prefs = (PreferenceActivity) openTab(startApp(), "Settings");
        // Drops services started during startup, so the next read is the one the checkbox started.
        shadowOf(app).clearStartedServices();
        CheckBoxPreference push = (CheckBoxPreference) prefs.findPreference("allow.push.notifications");
        push.setChecked(true);
        Intent register = shadowOf(app).getNextStartedService();
        // Checking the box starts a C2DM REGISTER with the sender id; unchecking starts
        // UNREGISTER.
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("123456789012", register.getStringExtra("sender"));
        push.setChecked(false);
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());

        ListPreference unit = (ListPreference) prefs.findPreference("DISTANCE_METRIC");
        // The unit is mls until changed, and the new value lands in shared preferences at once.
        assertEquals("mls", unit.getValue());
        unit.setValue("kms");
        assertEquals("kms", SharedPreferenceUtil.getInstance(app).getString("DISTANCE_METRIC", null));
    }

    @Test
    public void appCompanionValidClientRestartsAsThatClient() {
        PreferenceActivity prefs = (PreferenceActivity) openTab(startApp(), "Settings");
        // The companion dialog takes a client id, a user name and a password.
        AlertDialog dialog = openCompanion(prefs);
        fill(dialog, "456", "ann", "secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Valid credentials restart the app as client 456, whose first tab is a News tab named
        // Bulletin, and the id is kept as ALT_APP_ID.
        assertEquals(LandingActivity.class, nextActivity(10000).getClass());
        Activity first = nextActivity(20000);
        assertEquals(NewsActivity.class, first.getClass());
        assertEquals(Arrays.asList("Bulletin", "Settings"), titles(optionsMenu(first)));
        assertEquals(456, SharedPreferenceUtil.getInstance(app).getInt("ALT_APP_ID", 0));
    }

    @Test
    public void appCompanionRejectsWrongCredentialsAndResetRestoresTheClient() {
        PreferenceActivity prefs = (PreferenceActivity) openTab(startApp(), "Settings");
        AlertDialog dialog = openCompanion(prefs);
        fill(dialog, "456", "ann", "wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The credentials are checked off the main thread, so the toast is waited for.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Valid client data cannot be found"));
        // A rejected login starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog = openCompanion(prefs);
        // The dialog opens again with the client id typed last, even after a rejected login.
        assertEquals("456", ((EditText) dialog.findViewById(R.id.acClientId)).getText().toString());
        // A client id too long for a number is refused as well.
        fill(dialog, "12345678901", "ann", "secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Eleven digits are more than an int holds, so this fails with a different message from
        // wrong credentials; the earlier toast is still the latest until then, so the wait keys on
        // the new text.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("An error occurred retrieving client data"), 5000));
        dialog = openCompanion(prefs);
        // Reset removes ALT_APP_ID and restarts as the default client, whose first tab is Welcome.
        dialog.findViewById(R.id.acResetBtn).performClick();
        assertFalse(SharedPreferenceUtil.getInstance(app).contains("ALT_APP_ID"));
        assertEquals(LandingActivity.class, nextActivity(10000).getClass());
        assertEquals(WelcomeActivity.class, nextActivity(20000).getClass());
    }

    @Test
    public void openingAPushNotificationOpensTheTabItNames() {
        startApp();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Meant for within 5 km of a place, with the device's location unknown: not shown.
        push(new Intent().putExtra("ms", "Nearby").putExtra("lt", "53.3").putExtra("lg", "-6.2").putExtra("rd", "5"));
        // push waits for the service to stop itself, so by now nothing more will be posted for
        // this message.
        assertEquals(0, shadowOf(notifications).size());

        // An earlier message names another tab; the later message's tap opens its own.
        push(new Intent().putExtra("tl", "Hotel").putExtra("ms", "Press day").putExtra("tb", "13"));
        // Both messages share a title, and the first notification listed carries the later text.
        push(new Intent().putExtra("tl", "Hotel").putExtra("ms", "Live music tonight").putExtra("tb", "12"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Live music tonight", shadowOf(notification).getContentText().toString());

        // The tap's PendingIntent keeps the intent it was made with; starting LandingActivity with
        // it leads to tab 12, a NewsActivity showing the News feed.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(LandingActivity.class, tap).setup();
        Activity tab = nextActivity(20000);
        assertEquals(NewsActivity.class, tab.getClass());
        assertTrue(texts(tab), texts(tab).contains("Spring menu now available"));
    }

    @Test
    public void pageViewsReachTheAnalyticsStandIn() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // The tracker comes from getInstance, so views from earlier tests are cleared first.
        tracker.getTrackedPageViews().clear();
        openTab(startApp(), "News");
        // Views arrive asynchronously; Welcome's is first, then /News once the tab opens.
        assertTrue(waitFor(() -> tracker.getTrackedPageViews().contains("/News"), 5000));
        assertEquals("/Welcome", tracker.getTrackedPageViews().get(0));
        assertEquals("UA-00000000-1", tracker.getAccountId());
    }

    @Test
    public void poweredByPageFromTheLandingScreen() throws Exception {
        // The landing animations repeat forever: frames run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        setProperty("loading.effect", "3");
        setProperty("poweredby.twitter", "x");
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        View icon = landing.findViewById(R.id.poweredByIcon);
        // The icon shows only after the landing effect has run, so its visibility is polled.
        assertTrue(waitFor(() -> icon.getVisibility() == View.VISIBLE, 20000));

        // A touch down on the icon flips to child 1, the powered-by page; back then returns to
        // child 0 instead of leaving.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ViewFlipper flipper = landing.findViewById(R.id.landingScreenFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("LX Stand-in", ((TextView) landing.findViewById(R.id.poweredByName)).getText().toString());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.poweredByEmailLayout).getVisibility());
        // The Twitter row stays hidden even though poweredby.twitter was set before the screen
        // started.
        assertEquals(View.GONE, landing.findViewById(R.id.poweredByTwitterLayout).getVisibility());
        landing.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void withNowhereToCacheTheDownloadedFeedsStillShow() throws Exception {
        // A file where the cache folder should be: no feed can be saved.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/ie.velvinor.lx/cache");
        // Only the parents are made; the cache path itself has to end up a plain file.
        cache.getParentFile().mkdirs();
        // A feed still loading from the test before may already have made the folder here.
        try (Stream<Path> made = Files.walk(cache.toPath())) {
            // Reverse order deletes children before their folder, so each folder is empty when its
            // turn comes.
            made.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (NoSuchFileException none) {
        }
        // Fails if the deletion left anything at the path.
        assertTrue(cache.createNewFile());
        Activity news = openTab(startApp(), "News");
        // The feed is shown from the download even though it cannot be saved.
        assertTrue(texts(news), texts(news).contains("Spring menu now available"));
    }

    @Test
    public void aDownloadBrokenOffIsNotKeptAsTheCachedCopy() {
        // Yields 10 bytes of 'x' while n goes 0 to 9, then throws on the 11th read, as a
        // connection dropped mid-download would.
        InputStream broken = new InputStream() {
            int n;
            @Override
            public int read() throws IOException {
                if (n++ < 10) {
                    return 'x';
                }
                throw new IOException("Connection reset");
            }
        };
        String url = "http://127.0.0.1:8080/123/news.xml";
        // saveFileToCache reports the failure as false, and nothing can be read back for that URL.
        assertFalse(CacheUtils.saveFileToCache(broken, url, app));
        assertNull(CacheUtils.readFileFromCache(url, app));
    }

    /** A push message arriving: the receiver hands it to the app's service, which handles it. */
    private void push(Intent message) {
        // Cleared so the next started service is the one the receiver starts.
        shadowOf(app).clearStartedServices();
        new LXGCMBroadcastReceiver().onReceive(app, message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // The receiver only starts the service, so the test builds it from that intent and
        // delivers one start command itself.
        Service service = Robolectric.buildService(LXGCMIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Handling runs asynchronously; the service stopping itself marks the message done.
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000));
    }

    private static AlertDialog openCompanion(PreferenceActivity prefs) {
        // The change.client.id entry is a DialogPreference whose dialog holds the companion form.
        DialogPreference companion = (DialogPreference) prefs.findPreference("change.client.id");
        companion.performClick(prefs.getPreferenceScreen());
        return (AlertDialog) companion.getDialog();
    }

    private static void fill(AlertDialog dialog, String clientId, String user, String password) {
        ((EditText) dialog.findViewById(R.id.acClientId)).setText(clientId);
        ((EditText) dialog.findViewById(R.id.acUsername)).setText(user);
        ((EditText) dialog.findViewById(R.id.acPassword)).setText(password);
    }

    /**
     * Titles in menu order, since the assertions compare ordered lists.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Every text the screen shows. */
    private static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Depth-first in child order; any TextView, Buttons and EditTexts included, is read and not
     * descended into.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
