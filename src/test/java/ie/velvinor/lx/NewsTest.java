/*
 * Tests the News tab of the "media" content. openNews turns push notifications off, starts the
 * app, opens the tab and waits for the list's adapter. It can be called a second time in one test
 * to reopen the tab. Rows are built straight from the adapter, and icons are compared by the
 * resource id they were created from. The pager helpers wait for smooth scrolling to settle and
 * fake a finger swipe. The chosen source filter is asserted to last across the reopened tab.
 */
package ie.velvinor.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The News tab: list, source filter, detail pager and a failed load. */
public class NewsTest extends AppTestSupport {

    @Override
    protected String content() {
        return "media";
    }

    private Activity openNews() throws Exception {
        setProperty("allow.push.notifications", "false");
        Activity news = openTab(startApp(), "News");
        assertEquals(NewsActivity.class, news.getClass());
        // The adapter is set once the feed has loaded; a slower load fails here after five
        // seconds.
        assertTrue(waitFor(() -> list(news).getAdapter() != null, 5000));
        return news;
    }

    private static ListView list(Activity news) {
        return (ListView) news.findViewById(R.id.newsList);
    }

    /**
     * Builds a fresh row view from the adapter for the position, not the ListView's on-screen
     * child.
     */
    private static View row(Activity news, int position) {
        ListView list = list(news);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.newsImg)).getDrawable()).getCreatedFromResId();
    }

    private static ToggleButton button(Activity news, int id) {
        return (ToggleButton) news.findViewById(id);
    }

    @Test
    public void listShowsSourceIconDateAndShortenedText() throws Exception {
        Activity news = openNews();
        assertEquals(4, list(news).getAdapter().getCount());
        View first = row(news, 0);
        assertEquals("Spring menu now available in the restaurant, with local fish and lamb ...",
                text(first, R.id.newsContent));
        assertEquals("4/24/14", text(first, R.id.newsDate));
        View second = row(news, 1);
        assertEquals("Live music in the bar tonight", text(second, R.id.newsContent));
        assertEquals(R.drawable.twitter_feed, iconOf(second));
        assertEquals(R.drawable.appicon, iconOf(row(news, 2)));
        assertTrue(button(news, R.id.allNewsButton).isChecked());
    }

    @Test
    public void filterShowsOneSourceAndIsKeptForTheTab() throws Exception {
        Activity news = openNews();
        ToggleButton twitter = button(news, R.id.twitterButton);
        twitter.performClick();
        assertEquals(2, list(news).getAdapter().getCount());
        assertEquals("Quiz night on Friday", text(row(news, 1), R.id.newsContent));
        // The detail pager holds the same filtered items, so a tap opens the tapped one.
        list(news).performItemClick(row(news, 1), 1, 1);
        idle();
        ViewPager pager = (ViewPager) ((ViewFlipper) news.findViewById(R.id.newsFlipper)).getChildAt(1);
        assertEquals("Quiz night on Friday", text(shownPage(pager), R.id.newsDetail));
        news.onBackPressed();
        assertFalse(button(news, R.id.allNewsButton).isChecked());
        // A checked button swallows touches, so it cannot be unchecked.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(twitter.dispatchTouchEvent(touch));
        assertTrue(twitter.isChecked());

        // Choosing Hotel leaves one item and unchecks Twitter, so only one filter button stays
        // checked.
        button(news, R.id.hotelButton).performClick();
        assertEquals(1, list(news).getAdapter().getCount());
        assertEquals("The pool is closed this morning", text(row(news, 0), R.id.newsContent));
        assertFalse(twitter.isChecked());

        // Opened again, the tab shows the Hotel filter it was left with.
        Activity again = openNews();
        assertTrue(button(again, R.id.hotelButton).isChecked());
        // The reopened tab has "All" unchecked and the list already filtered, so the filter is
        // restored, not just the button state.
        assertFalse(button(again, R.id.allNewsButton).isChecked());
        assertEquals(1, list(again).getAdapter().getCount());
    }

    @Test
    public void tapOpensTheItemSwipeShowsTheNextAndBackReturns() throws Exception {
        Activity news = openNews();
        ListView list = list(news);
        list.performItemClick(row(news, 1), 1, 1);
        idle();
        ViewFlipper flipper = (ViewFlipper) news.findViewById(R.id.newsFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        ViewPager pager = (ViewPager) flipper.getChildAt(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Live music in the bar tonight", text(shownPage(pager), R.id.newsDetail));

        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("The pool is closed this morning", text(shownPage(pager), R.id.newsDetail));

        news.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(news.isFinishing());
    }

    private static View shownPage(ViewPager pager) {
        // The pager scrolls smoothly to its page, a step per drawn frame; let it settle.
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() % pager.getWidth() == 0;
        }, 3000);
        // The shown page is the child whose left edge equals the scroll offset. For example, with
        // a width of 480, page 2 starts at 960 and the scroll settles at 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Puts the finger down 10 px from the right edge and makes ten moves, each width/12 further
     * left, then lifts it at width/6 after 110 ms. With a width of 480 this is down at 470, moves
     * down to 70 and up at 80. i * width is multiplied before dividing by 12, so each step is
     * truncated once.
     */
    private static void swipeLeft(ViewPager pager) {
        int y = pager.getHeight() / 2;
        int width = pager.getWidth();
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width - 10 - i * width / 12, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, width / 6, y, 0));
        idle();
    }

    @Test
    public void closedWhileLoadingAFeedThatFailsShowsNoErrorAfter() throws Exception {
        setProperty("allow.push.notifications", "false");
        // Closing the screen while the failing Old News feed loads must leave closeWhileLoading
        // with a null result.
        assertNull(closeWhileLoading(startApp(), "Old News"));
    }

    @Test
    public void feedThatCannotLoadShowsAnErrorThatClosesTheScreen() throws Exception {
        setProperty("allow.push.notifications", "false");
        Activity news = openTab(startApp(), "Old News");
        // The failing feed's error dialog is titled with the server connection error string. Its
        // positive button finishes the News screen.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(news.getString(R.string.connectToServerErrorTitle), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(news.isFinishing());
    }
}
