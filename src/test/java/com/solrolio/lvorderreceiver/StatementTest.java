/*
 * Tests the wallet balances, the statement list and a statement row's detail, with static helpers
 * that SelectTimesTest also uses. rowDate binds a fresh view holder so any position's date can be
 * read, headers records the text the list's first item decoration draws, and assertDayHeaders
 * rebuilds the expected titles from the row dates and compares the two. pullUp and the reverse
 * drag trigger paging and refresh. Totals are worked out from the seeded amounts, and the failure
 * cases check that paging resumes at the right page and that an error page closes only the detail
 * screen.
 */
package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.PhotoActivity;
import com.solrolio.lvorderreceiver.Activity.StatementActivity;
import com.solrolio.lvorderreceiver.Activity.StatementDetailActivity;
import com.solrolio.lvorderreceiver.Activity.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet balances, the statement (newest first, day headers, paging) and a statement row's detail. */
public class StatementTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The date text ("yyyy-MM-dd HH:mm") the statement adapter binds at a position. */
    static String rowDate(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of view type 0 and binds it directly, so a row's date can be read
        // without it being on screen; every row is read as type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView, R.id.state_date);
    }

    /** The section titles the list's decoration draws above its visible rows, blanks collapsed. */
    static List<String> headers(RecyclerView list) {
        List<String> drawn = new ArrayList<>();
        // A canvas that records text instead of painting it, with whitespace runs collapsed so
        // titles compare whatever their padding.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text.trim().replaceAll("\\s+", " "));
            }
        };
        // Calls the first decoration's onDraw directly, so the titles reflect only the rows
        // currently laid out as children.
        list.getItemDecorationAt(0).onDraw(canvas, list, new RecyclerView.State());
        return drawn;
    }

    /** Rows newest first; a title above each visible row whose day differs from the row before, the first with the day's total. */
    static void assertDayHeaders(RecyclerView list, String total) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // Dates in yyyy-MM-dd HH:mm order correctly as strings, so each row must be no later
            // than the one above.
            assertTrue(rowDate(list, i - 1).compareTo(rowDate(list, i)) >= 0);
        }
        List<String> expected = new ArrayList<>();
        // Only laid-out children get titles: position 0 with its day total, and any row whose
        // first ten characters, its day, differ from the previous position's; for example
        // positions 3 and 4 on different days give a bare title for position 4's day.
        for (int c = 0; c < list.getChildCount(); c++) {
            int p = list.getChildAdapterPosition(list.getChildAt(c));
            String day = rowDate(list, p).substring(0, 10);
            if (p == 0) expected.add(day + " 当日总量：" + total);
            else if (!day.equals(rowDate(list, p - 1).substring(0, 10))) expected.add(day);
        }
        assertEquals(expected, headers(list));
    }

    static void pullUp(View layout) {
        // Drags from 300 to 100, the opposite of the 100 to 300 pull-down used for refreshing
        // below.
        drag(layout, 300, 100);
    }

    /** The number of rows among the first ten on the first row's day. */
    private static int firstDayTotal(RecyclerView list) {
        // The result is passed as the first header's day total, so that total is a row count, and
        // rows of the same day beyond the first ten are not counted.
        String day0 = rowDate(list, 0).substring(0, 10);
        int total = 0;
        for (int i = 0; i < 10; i++) if (rowDate(list, i).startsWith(day0)) total++;
        return total;
    }

    @Test
    public void walletStatementPagesAndDetail() {
        signIn("13800000001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // seed: 5.20 this month in single tasks plus 0.40 each past day; 2.40 last month plus 2.00 each day
        LocalDate today = LocalDate.now();
        // The balance is this month: 5.20 plus 0.40 for each day before today, e.g. 5.20 + 0.40 ×
        // 9 = 8.80 on the 10th.
        BigDecimal month = new BigDecimal("5.20").add(new BigDecimal("0.40").multiply(BigDecimal.valueOf(today.getDayOfMonth() - 1)));
        // The remaining amount adds last month, 2.40 plus 2.00 a day, which is 64.40 for a 31-day
        // month.
        BigDecimal all = month.add(new BigDecimal("2.40")).add(BigDecimal.valueOf(2L * today.minusMonths(1).lengthOfMonth()));
        waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.wa_balance).equals(month.toPlainString()));
        assertEquals(all.toPlainString(), text(wallet.getWindow().getDecorView(), R.id.remaining));

        wallet.findViewById(R.id.account).performClick();
        StatementActivity statement = launchNext(wallet, StatementActivity.class);
        RecyclerView list = statement.findViewById(R.id.statement_recyclerView);
        // Waits for the first page of ten and at least one laid-out child, which the header check
        // needs.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        int total = firstDayTotal(list);
        assertDayHeaders(list, "" + total);
        // The newest row's amount is 1.50.
        assertEquals("1.50", text(list.getChildAt(0), R.id.state_amount));

        // The last row of page one must be in view before the pull loads page two, making 20 rows.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(statement.findViewById(R.id.statement_refreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        // Scrolled to the bottom, the title check now covers rows from the second page as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertDayHeaders(list, "" + total);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is bound again after scrolling back, so its holder exists to tap.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StatementDetailActivity detail = launchNext(statement, StatementDetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.platform_tasking_over).equals("豆瓣"));
        assertEquals("评分", text(detail.getWindow().getDecorView(), R.id.type_tasking_over));
        assertEquals("https://movie.douban.com/review/1/", text(detail.getWindow().getDecorView(), R.id.link_text_back));
        RecyclerView shots = detail.findViewById(R.id.p2_recyclerview_tasking_over);
        assertEquals(1, shots.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        shots.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoActivity photos = launchNext(detail, PhotoActivity.class);
        // The photo screen gets the screenshot path exactly as the detail received it, and its
        // pager holds that one picture.
        assertEquals("shots/s2.png", photos.getIntent().getStringExtra("url"));
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.ViewPager_big)).getAdapter().getCount());
    }

    @Test
    public void pullDownRedrawsTheDayHeadersOverTheNewRows() throws Exception {
        signIn("13800000001");
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        RecyclerView list = statement.findViewById(R.id.statement_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // The newest date before the refresh; the added task must come out later than it.
        String first = rowDate(list, 0);
        // one more task of 张三's, completed just now, comes first and moves the others one place down
        restartSignedIn("13800000001", seed -> seed.getAsJsonArray("received").add(new JsonParser().parse(
                "{\"userId\": \"1\", \"taskId\": \"1002\", \"status\": 2, \"m\": 0, \"ago\": 0}")));
        // Pulling down refreshes from the first page, bringing the newly completed task to the
        // top.
        drag(statement.findViewById(R.id.statement_refreshLayout), 100, 300);
        // String comparison of the dates shows the new first row is later than the old one.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && rowDate(list, 0).compareTo(first) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertDayHeaders(list, "" + firstDayTotal(list));
    }

    @Test
    public void staleSessionLeavesWalletAndStatementForLogin() {
        signIn("13800000001");
        // Set before either screen opens, so each one's first request meets the stale session.
        prefs().edit().putString("token", "stale").commit();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitFor(wallet::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("token", null));

        // With the token already blanked by the wallet step, the statement screen also leaves for
        // login.
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        waitFor(statement::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(statement).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> rowDates(RecyclerView list, int from, int to) {
        List<String> dates = new ArrayList<>();
        for (int i = from; i < to; i++) dates.add(rowDate(list, i));
        return dates;
    }

    private static void loadSecondPage(StatementActivity statement, RecyclerView list) {
        // Does not wait; callers wait on the toast or the row count that follows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(statement.findViewById(R.id.statement_refreshLayout));
    }

    @Test
    public void networkFailureKeepsThePageToAskAgainAndPullDownEmptiesTheRowsAtOnce() throws Exception {
        signIn("13800000001");
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        RecyclerView list = statement.findViewById(R.id.statement_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);

        offline();
        loadSecondPage(statement, list);
        waitForToast("请检查网络");
        // Lets the delayed work after the failed load run out before the row count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The failed page leaves the first ten rows as they were.
        assertEquals(10, list.getAdapter().getItemCount());

        restartSignedIn("13800000001", seed -> { }); // the network is back
        loadSecondPage(statement, list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // A second screen loads pages one and two with no failure in between, giving the rows the
        // recovered list's second page must match.
        StatementActivity fresh = Robolectric.buildActivity(StatementActivity.class).setup().get();
        RecyclerView freshList = fresh.findViewById(R.id.statement_recyclerView);
        waitFor(() -> freshList.getAdapter().getItemCount() == 10 && freshList.getChildCount() > 0);
        loadSecondPage(fresh, freshList);
        waitFor(() -> freshList.getAdapter().getItemCount() == 20);
        assertEquals(rowDates(freshList, 10, 20), rowDates(list, 10, 20)); // page 2, not page 3

        // Reset so the next wait needs the refresh's own toast.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        offline();
        // The refresh is pulled with the network off.
        drag(statement.findViewById(R.id.statement_refreshLayout), 100, 300);
        list.scrollBy(0, list.getHeight()); // the user scrolls on while the refresh waits for its reply
        waitForToast("请检查网络");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the failed refresh both the adapter and the laid-out children are empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount()); // no row left to tap
    }

    @Test
    public void errorPageCrashesNoScreenAndClosesTheDetail() throws Exception {
        signIn("13800000001");
        // Every request from here on gets an error page.
        serveErrorPage();
        List<Activity> screens = new ArrayList<>();
        // Comparing with an empty list puts any thrown errors in the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes(() -> {
            screens.add(Robolectric.buildActivity(StatementActivity.class).setup().get());
            screens.add(Robolectric.buildActivity(WalletActivity.class).setup().get());
            // Opened directly with the receivedTask extra the detail screen reads.
            StatementDetailActivity detail = Robolectric.buildActivity(StatementDetailActivity.class,
                    new Intent(app(), StatementDetailActivity.class).putExtra("receivedTask", "1")).setup().get();
            // Only the detail closes on an error page; the two list screens must stay open, as
            // checked below.
            waitFor(detail::isFinishing);
        }));
        assertTrue(ShadowToast.showedToast("请检查网络"));
        for (Activity screen : screens) assertFalse(screen.isFinishing());
    }
}
