/*
 * Covers the Relax sound tab, the default custom page and the browser tab against the custom
 * content set, in which the browser tab is the first screen. Before each test the audio service is
 * created directly and registered as the binder that a bindService for AudioService receives, and
 * media players get default media info so they can play. Started services are only recorded, so
 * the sound test finds the AudioService start intent and delivers it to the service itself.
 * Playing state is then checked on the service and on a screen bound to it.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ie.velvinor.lx.service.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The sounds tab, the default custom page and the in-app browser tab. */
public class CustomTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one service instance screens bind to; tests call onStartCommand on it by hand.
     */
    private AudioService audio;

    @Override
    protected String content() {
        return "custom";
    }

    @Before
    public void setUpHost() throws Exception {
        setProperty("allow.push.notifications", "false");
        // The host's part: bindService hands the screen the service's own binder, and the player plays.
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Maps the AudioService component to audio's binder, so a screen that binds to the service
        // gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(null));
        // Every data source gets default media info, so ShadowMediaPlayer accepts any sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleCenter)).getText().toString();
    }

    @Test
    public void soundPagesPlayAndStopThroughTheAudioService() {
        CustomActivity custom = (CustomActivity) openTab(startApp(), "Relax");
        assertEquals("Relax", title(custom));
        ViewPager pager = (ViewPager) custom.findViewById(R.id.pager);
        // Four sound pages; page 1 is the Bubbling Stream sound.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // idle runs the page change before the toggle is looked up.
        idle();

        ToggleButton toggle = (ToggleButton) custom.findViewById(R.id.btnMediaControl);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals("Playing Bubbling Stream", ShadowToast.getTextOfLatestToast());
        Intent play = null;
        // Drains every started service and keeps the last AudioService intent, since other
        // services may have started along the way.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(started.getComponent().getClassName())) {
                play = started;
            }
        }
        // The sound is named by raw resource id; handing the intent to the service is what starts
        // playback.
        assertEquals(R.raw.stream, play.getIntExtra("ie.velvinor.lx.service.AudioService.AUDIO_RESOURCE_ID", 0));
        audio.onStartCommand(play, 0, 1);
        assertTrue(audio.isPlaying());

        // Opened again, the screen shows the playing state it reads from the bound service.
        CustomActivity again = (CustomActivity) openTab(custom, "Relax");
        ToggleButton againToggle = (ToggleButton) again.findViewById(R.id.btnMediaControl);
        assertTrue(againToggle.isChecked());
        // Toggling off on the second screen stops the shared service.
        againToggle.performClick();
        assertFalse(audio.isPlaying());
    }

    @Test
    public void defaultCustomPageShowsItsFeedsTitle() {
        openTab(startApp(), "Relax");
        // Built straight from an intent instead of from the menu; its title comes from the feed.
        Activity page = Robolectric.buildActivity(DefaultCustomActivity.class,
                new Intent(app, DefaultCustomActivity.class)).setup().get();
        idle();
        assertEquals("Relax", title(page));
        // Only progress dialogs have shown, so no error came up.
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
        // The page fetched its own feed, custom.xml, from the local server.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("custom.xml")));
    }

    @Test
    public void browserTabLoadsItsFeedsUrlAndReportsAFeedThatFails() {
        Activity browser = startApp();
        assertEquals(InAppBrowserActivity.class, browser.getClass());
        // The page loads asynchronously, from the address the feed gives on the local server.
        assertTrue(waitFor(() -> shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl() != null, 5000));
        assertEquals("http://127.0.0.1:8080/123/site.html",
                shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Browser", title(browser));

        Activity broken = openTab(browser, "Broken");
        // The failing feed puts up an error alert; confirming it finishes the tab.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(broken.isFinishing());
    }

    @Test
    public void browserTabClosedWhileLoadingAFeedThatFailsShowsNoErrorAfter() {
        // Null here means no error dialog appeared after the tab was closed mid-load.
        assertNull(closeWhileLoading(startApp(), "Broken"));
    }
}
