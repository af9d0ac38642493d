/*
 * Checks the guide screen. It has three pages, and its start button stays hidden until the last
 * page is reached. The button then starts the login screen and finishes the guide. swipeLeft is
 * also used by FinishedTaskTest.
 */
package com.solrolio.lvorderreceiver;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.solrolio.lvorderreceiver.Activity.GuidePageActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The guide pages swipe by, and the last one's button opens the login screen. */
public class GuideTest extends AppTestBase {

    /** Drags a finger from the right edge to the left, as a user swipes to the next page. */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves in eight 10% steps, 20 ms apart, to
        // 10%, then lifts at 180 ms. That is an 80% drag, enough for the pager to turn one page.
        float y = view.getHeight() / 2f, w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    }

    @Test
    public void pagesSwipeToTheButtonThatOpensLogin() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        View start = guide.findViewById(R.id.guide_start);
        assertEquals(3, pager.getAdapter().getCount());
        // Two swipes reach page 2, the last; the button must stay gone before each swipe and show
        // only after the second.
        for (int page = 1; page < 3; page++) {
            assertEquals(View.GONE, start.getVisibility());
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        launchNext(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }
}
