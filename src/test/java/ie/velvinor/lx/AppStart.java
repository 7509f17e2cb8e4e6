/*
 * Starts the app from LandingActivity against the sample feed server on stubs/server/content,
 * answers any start-up dialogs with OK, then prints and screenshots the first screen. The test
 * method first applies the optional property file, then runs the launch loop, then opens the
 * optional tab. Helpers from AppTestSupport drive the looper and build each started activity.
 * NATIVE graphics mode lets draw paint real pixels for the screenshot.
 */
package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.FeedServer;

/**
 * The start command (README, "Start"): runs the app from LandingActivity against the stand-in feed
 * server and its sample content, prints the first screen's title and texts and writes a screenshot
 * to target/screen-*.png. -Dtab=LABEL then opens that tab through the options menu; -Dprops=NAME
 * applies src/test/resources/NAME.properties over lx.properties. Left out of the normal test run:
 * mvn -B -q test -Dtest=AppStart [-Dtab=News] [-Dprops=gx]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    /**
     * Returning null stops AppTestSupport.startServer from starting a server; startSampleServer
     * starts one on the sample content instead.
     */
    @Override
    protected String content() {
        return null;
    }

    @Before
    public void startSampleServer() throws Exception {
        server = FeedServer.start(new File("stubs/server/content"), PORT);
    }

    @Test
    public void start() throws Exception {
        String props = System.getProperty("props");
        File propsFile = new File("src/test/resources/" + props + ".properties");
        // Without -Dprops, or when the named file is missing, lx.properties is used unchanged.
        if (props != null && propsFile.isFile()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(propsFile)) {
                properties.load(in);
            }
            // setProperty loads lx.properties before overriding, so the file only replaces the
            // keys it lists.
            for (String key : properties.stringPropertyNames()) {
                setProperty(key, properties.getProperty(key));
            }
        }

        Robolectric.buildActivity(LandingActivity.class).setup();
        Activity screen = null;
        // The start may ask the user first (language, push notifications): answer OK as a user would.
        for (int i = 0; i < 5 && screen == null; i++) {
            final AlertDialog[] asked = new AlertDialog[1];
            screen = nextActivityOrDialog(asked);
            if (screen == null && asked[0] != null) {
                System.out.println("Dialog: " + shadowTitle(asked[0]) + " -> OK");
                asked[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (screen == null) {
                break;
            }
        }
        if (screen == null) {
            throw new AssertionError("The app opened no screen");
        }
        show(screen);

        String tab = System.getProperty("tab");
        if (tab != null && tab.length() > 0) {
            Activity tabScreen = openTab(screen, tab);
            if (tabScreen == null) {
                throw new AssertionError("Tab " + tab + " opened no screen");
            }
            show(tabScreen);
        }
    }

    /**
     * Waits up to 20 s for a showing alert or a started activity. peek leaves the intent queued,
     * so nextActivity can still take and build it. A dialog wins: asked[0] is set and null is
     * returned.
     */
    private static Activity nextActivityOrDialog(AlertDialog[] asked) {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication());
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing()) {
                asked[0] = latest;
            }
            return asked[0] != null || app.peekNextStartedActivity() != null;
        }, 20000);
        return asked[0] == null ? nextActivity(1000) : null;
    }

    private static String shadowTitle(AlertDialog dialog) {
        CharSequence title = org.robolectric.Shadows.shadowOf(dialog).getTitle();
        return title == null ? "" : title.toString();
    }

    /** Prints the screen's title and visible texts and writes its screenshot. */
    private static void show(Activity activity) throws Exception {
        // The condition is never true, so this just runs the looper and background loads for 2 s
        // before the views are read.
        waitFor(() -> false, 2000);
        View decor = activity.getWindow().getDecorView();
        // The custom title bar's text is used when it is shown; otherwise the activity title is
        // used.
        View titleCenter = activity.findViewById(R.id.titleCenter);
        CharSequence title = titleCenter instanceof TextView && titleCenter.isShown()
                ? ((TextView) titleCenter).getText() : activity.getTitle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + title);
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
        // Reports a dialog still open over the screen, such as a feed error.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowTitle(dialog));
        }
    }

    /**
     * Walks the view tree depth first. A hidden view skips its whole subtree, and blank texts are
     * left out. Each text is trimmed and its newlines become spaces, so each view prints on one
     * line.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
