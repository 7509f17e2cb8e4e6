package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import ie.velvinor.lx.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starting the app: from its launcher, from the old splash, and with the server out of reach. */
public class StartTest extends AppTestSupport {

    @Override
    protected String content() {
        return "start";
    }

    @Test
    public void launcherAsksTheLanguageThenOpensTheFirstTab() throws Exception {
        setProperty("allow.push.notifications", "false");
        org.robolectric.Robolectric.buildActivity(LandingActivity.class).setup();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity first = nextActivity(20000);
        assertNotNull(first);
        assertEquals(WelcomeActivity.class, first.getClass());
        assertEquals("fr", SharedPreferenceUtil.getInstance(first).getString("LANGUAGE", null));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("welcome.xml")));
    }
}
