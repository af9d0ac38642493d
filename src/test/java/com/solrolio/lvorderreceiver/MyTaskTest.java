/*
 * Robolectric tests of the my tasks screen. It has four tabs, each paging a list of one task
 * status, with counts in their titles. The tests cover pull-up paging, empty placeholders and
 * recovery from error pages, lost network and expired tokens. The package-visible helpers open,
 * text, tab and openRow let other tests reach the same screens. tab taps a label and returns that
 * page's view from the pager adapter. Row view holders are read only after the main looper idles,
 * so RecyclerView has laid the rows out. Date-shaped data comes from twelveTimedOut, applied with
 * restart before sign-in.
 */
package com.solrolio.lvorderreceiver;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.MyTaskActivity;
import com.solrolio.lvorderreceiver.Activity.TaskOverAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tasks — four tab titles with counts, a list per status, a row opens the task. */
public class MyTaskTest extends AppTestBase {

    /**
     * TABS and LISTS run in parallel by tab index; the last tab reuses stocks_RecyclerView, so
     * lists are looked up inside the page view returned by tab, never the activity.
     */
    static final int[] TABS = {R.id.in_review, R.id.stocks, R.id.not_qualified, R.id.miss_timeout};
    static final int[] LISTS = {R.id.inreviewRecyclerView, R.id.stocks_RecyclerView, R.id.not_qualified_RecyclerView, R.id.stocks_RecyclerView};

    /** Signs in and opens my tasks as the Mine menu's first item does. */
    static MyTaskActivity open(String phone) {
        signIn(phone);
        return Robolectric.buildActivity(MyTaskActivity.class).setup().get();
    }

    static String text(Object screen, int id) {
        // Accepts either a view or an activity; for an activity the search starts at the window's
        // decor view.
        View root = screen instanceof View ? (View) screen : ((android.app.Activity) screen).getWindow().getDecorView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the tab and returns its page. */
    static View tab(MyTaskActivity screen, int i) {
        screen.findViewById(TABS[i]).performClick();
        ViewPager pager = screen.findViewById(R.id.mytask_viewpager);
        // The page is taken from the pager's adapter at the same index as the tapped label.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Taps the tab, then the row of the given task number, and shows the task's screen once loaded. */
    static TaskOverAcitvity openRow(MyTaskActivity screen, int tab, String releaseTaskId) {
        RecyclerView rows = tab(screen, tab).findViewById(LISTS[tab]);
        // The list fills from a request, so the scan waits for at least one row.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows past the first screen have no view holder until scrolled to and laid out;
            // scrolling then idling makes findViewHolderForAdapterPosition return row i.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains(releaseTaskId)) {
                row.performClick();
                TaskOverAcitvity over = launchNext(screen, TaskOverAcitvity.class);
                // The price line ending in the currency sign is the sign that the task screen's
                // details have loaded.
                waitFor(() -> text(over, R.id.price_tasking_over).endsWith("元"));
                return over;
            }
        }
        // Reached only when no row of the list shows the task number.
        throw new AssertionError("no row " + releaseTaskId);
    }

    @Test
    public void tabsShowCountsAndTheirListsAndARowOpensTheTask() {
        MyTaskActivity screen = open("13800000001");
        // The counts come from a request; once the first title shows its count the other three are
        // asserted at once.
        waitFor(() -> text(screen, R.id.in_review).equals("审核中(3)"));
        // The completed count has at least two digits, since that tab holds a full first page of
        // ten plus a further page.
        assertTrue(text(screen, R.id.stocks).matches("已完成\\(\\d{2,}\\)"));
        assertEquals("未达标(1)", text(screen, R.id.not_qualified));
        assertEquals("已超时(2)", text(screen, R.id.miss_timeout));

        // Expected per tab: the row count and, in newest, the task number that must sit in row 0.
        int[] rows = {3, 10, 1, 2};
        String[] newest = {"1002", "1004", "1012", "1010"};
        String[] titles = {"审核中任务", "已完成任务", "未达标任务", "已超时任务"};
        for (int i = 0; i < 4; i++) {
            RecyclerView list = tab(screen, i).findViewById(LISTS[i]);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(rows[i], list.getAdapter().getItemCount());
            shadowOf(Looper.getMainLooper()).idle();
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            assertTrue(texts(first).contains(newest[i]));
            first.performClick();
            assertEquals(titles[i], text(launchNext(screen, TaskOverAcitvity.class), R.id.task_over_title));
        }
    }

    /**
     * Drags from y 300 to y 100 within 100 ms, then advances the clock 1100 ms so the refresh
     * layout's animation and load callback run.
     */
    private static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void pullingUpLoadsTheNextPageOnlyWhileThereIsOne() {
        MyTaskActivity screen = open("13800000001");
        View done = tab(screen, 1);
        RecyclerView list = done.findViewById(R.id.stocks_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the tenth row puts the list at its end before the pull-up.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(done.findViewById(R.id.stock_refreshLayout));
        // Twenty rows show the second page was appended, not swapped in for the first.
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        View review = tab(screen, 0);
        // In review holds three rows, less than a page, so a pull-up there must send no request
        // and leave the three rows alone.
        int asked = server.requests.size();
        pullUp(review.findViewById(R.id.review_refreshLayout));
        assertEquals(asked, server.requests.size());
        assertEquals(3, ((RecyclerView) review.findViewById(R.id.inreviewRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void emptyStatusesShowTheirPlaceholders() {
        // A user with no tasks in these statuses, so each list shows its placeholder and the title
        // count is 0.
        MyTaskActivity screen = open("13800000003");
        View review = tab(screen, 0);
        waitFor(() -> text(review, R.id.review_null).equals("暂无审核中任务"));
        assertEquals("审核中(0)", text(screen, R.id.in_review));
        View notQualified = tab(screen, 2);
        View timedOut = tab(screen, 3);
        waitFor(() -> text(notQualified, R.id.not_null).equals("暂无未达标任务") && text(timedOut, R.id.stocks_null).equals("暂无超时任务"));
    }

    @Test
    public void errorPageCrashesNeitherTheCountsNorAnyList() throws Exception {
        signIn("13800000001");
        // From here on every request gets an error page; crashes returns what was thrown inside
        // the block, and an empty list is required while all four tabs load.
        serveErrorPage();
        assertEquals(Collections.emptyList(), crashes(() -> {
            MyTaskActivity screen = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
            for (int i = 0; i < TABS.length; i++) tab(screen, i);
        }));
    }

    @Test
    public void expiredSessionGoesToLoginWithTheTokenBlanked() {
        signIn("13800000001");
        // The token is spoiled before the screen is built, so its very first requests fail.
        prefs().edit().putString("token", "expired").commit();
        MyTaskActivity screen = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        waitFor(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("token", null));
    }

    /** Twelve timed-out tasks for 王五 (two pages), the first on day 5 of last month, the second on the given day, the rest on day 2. */
    private static Consumer<JsonObject> twelveTimedOut(int secondDay, int secondHour) {
        // Each row is for user 3 on task 1004 with status 5 and m -1; d and h set the day and
        // hour. For rows 2 to 11 the hour 22 - i runs 20 down to 11, keeping the day-2 rows
        // distinct. Twelve rows fill one page of ten and two on the next.
        return seed -> {
            for (int i = 0; i < 12; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", "3");
                row.addProperty("taskId", "1004");
                row.addProperty("status", 5);
                row.addProperty("m", -1);
                row.addProperty("d", i == 0 ? 5 : i == 1 ? secondDay : 2);
                row.addProperty("h", i == 0 ? 10 : i == 1 ? secondHour : 22 - i);
                seed.getAsJsonArray("received").add(row);
            }
        };
    }

    /**
     * Scrolls to the last row and idles before dragging, so the list is at its end when the pull
     * arrives.
     */
    private static void pullUpAtTheEnd(RecyclerView list, View layout) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        pullUp(layout);
    }

    /** The height of the date header (or plain divider) drawn above a row. */
    private static int above(RecyclerView list, int row) {
        // Top decoration height tells a row under a date header from one with only a divider;
        // tests compare two rows, so neither height is hard-coded.
        return list.getLayoutManager().getTopDecorationHeight(list.findViewHolderForAdapterPosition(row).itemView);
    }

    @Test
    public void timedOutListRecoversFromFailuresAndRedrawsItsDateHeadersOnPullDown() throws Exception {
        restart(twelveTimedOut(3, 10));
        MyTaskActivity screen = open("13800000003");
        View timedOut = tab(screen, 3);
        RecyclerView list = timedOut.findViewById(R.id.stocks_RecyclerView);
        View layout = timedOut.findViewById(R.id.stock_refreshLayout);
        // Only the first page of ten arrives at first.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(above(list, 2), above(list, 1)); // day 3 and day 2 each start under a header

        offline();
        // Offline, the pull-up for the second page fails; the toast is the only sign, and the list
        // keeps its ten rows.
        pullUpAtTheEnd(list, layout);
        waitForToast("请检查网络");
        // the second task has moved to day 5 when the network is back; the failed page is asked again
        restartSignedIn("13800000003", twelveTimedOut(5, 9));
        // The second pull-up asks for the failed page again; twelve rows show its two rows were
        // appended to the ten.
        pullUpAtTheEnd(list, layout);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        synchronized (server) { // the stand-in answers only after the pull down
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // The refresh and a scroll happen together; holding the server's monitor keeps the
            // reply back until both are done.
            pullDownAndScrollAtOnce(layout, list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        // The refresh replaces the twelve rows with the new seed's first page of ten.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(above(list, 1) < above(list, 2)); // no header left over the second task, now on day 5

        // With a stale token the pull-up gets the expired-session toast and appends nothing.
        prefs().edit().putString("token", "stale").commit();
        pullUpAtTheEnd(list, layout);
        waitForToast("登录验证已过期");
        assertEquals(10, list.getAdapter().getItemCount());

        // pulling down another list with no network says so too
        offline();
        View notQualified = tab(screen, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The toast count is taken first, so the wait below needs a new network toast, not the
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        long t = SystemClock.uptimeMillis();
        View pull = notQualified.findViewById(R.id.not_refreshLayout);
        // Drags downward from y 50 to y 300, the pull-down gesture on the not-qualified tab's
        // layout.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 175, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> ShadowToast.shownToastCount() > shown && "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWhileAPageLoadsDoesNotCrash() throws Exception {
        restart(twelveTimedOut(3, 10));
        signIn("13800000003");
        ActivityController<MyTaskActivity> controller = Robolectric.buildActivity(MyTaskActivity.class).setup();
        View timedOut = tab(controller.get(), 3);
        RecyclerView list = timedOut.findViewById(R.id.stocks_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Only taskList requests are counted, so the wait below needs exactly one more of them.
        long asked = server.requests.stream().filter(p -> p.endsWith("/ReceiveTask/taskList")).count();
        assertEquals(Collections.emptyList(), crashes(() -> {
            synchronized (server) { // the stand-in answers only once the screen is gone
                pullUpAtTheEnd(list, timedOut.findViewById(R.id.stock_refreshLayout));
                // The screen is destroyed inside the synchronized block, so the pending page's
                // reply is handled only after the screen is gone.
                controller.pause().stop().destroy();
            }
            // Waiting for the recorded request keeps the block running until the page request has
            // been made, so a crash on its reply is caught.
            waitFor(() -> server.requests.stream().filter(p -> p.endsWith("/ReceiveTask/taskList")).count() == asked + 1);
        }));
    }
}
