/*
 * Robolectric tests of the ranking tab, comparing whole screens with rankings computed from the
 * current calendar, so they hold on any run date. lastMonth and thisMonth give each user's tasks
 * and income in cents. byIncome drops users with no tasks and orders the rest, and board and award
 * turn a ranking into the exact text sequence texts() should read. Tests reshape the seed with
 * restart before openRanking, which blanks the token, signs in and opens the tab. openLastMonth
 * then switches to a five-page pager whose labels show their selection by colour and bold.
 */
package com.solrolio.lvorderreceiver;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ranking tab, this month and last month, against what the seed implies
 * (stubs/server/seed.json: its completed tasks, "bulk" rows on every past day, award settings).
 */
public class RankingTest extends AppTestBase {

    /**
     * LABELS and LISTS are indexed by pager page; the last three pages share
     * last_month_recyclerview, so lists are looked up inside each page view.
     */
    private static final int[] LABELS = {R.id.last_month_rank_money, R.id.last_month_positive,
            R.id.last_month_attendance, R.id.last_month_excellent, R.id.last_month_vip};
    private static final int[] LISTS = {R.id.this_rank_recyclerview_last, R.id.last_month_recyclerview_positive,
            R.id.last_month_recyclerview, R.id.last_month_recyclerview, R.id.last_month_recyclerview};
    private static final String ATTENDANCE_RULE =
            "条件：每天任务量超过90条即可获得。缺勤1天-50元，缺勤2天-100元，缺勤3天-150元，缺勤4天无。";
    /** Last month's days: the seed's bulk rows fill each of them. */
    private final int d = LocalDate.now().minusMonths(1).lengthOfMonth();
    /** Last month by the seed, by income: name, tasks, income in cents. */
    private final Object[][] last = lastMonth(150).toArray(new Object[0][]);

    /** Last month by the seed, task 1004 (王五's daily task) at that price in cents. */
    private List<Object[]> lastMonth(int price1004) {
        // With d = 30 and 150 cents the rows are 2548 tasks/25480, 1200/12000, 62/6240, 30/4500
        // and 2/360. At 900 cents the fourth row earns 27000 and moves to first.
        return byIncome(new Object[]{"李四", 91 * (d - 2), 910 * (d - 2)}, new Object[]{"赵六", 40 * d, 400 * d},
                new Object[]{"张三", 2 * d + 2, 200 * d + 240}, new Object[]{"王五", d, price1004 * d}, new Object[]{"钱七", 2, 360});
    }

    /** This month by the seed (bulk rows on each past day), task 1004 at that price in cents. */
    private static List<Object[]> thisMonth(int price1004) {
        // p counts this month's past days; on the first of the month p = 0, so the first row has 0
        // tasks and byIncome drops it.
        int p = LocalDate.now().getDayOfMonth() - 1;
        return byIncome(new Object[]{"李四", 91 * p, 910 * p}, new Object[]{"张三", 3 + p, price1004 + 370 + 40 * p},
                new Object[]{"赵六", 3, 450}, new Object[]{"王五", 2, price1004 + 30});
    }

    /** Those with tasks, by income. */
    private static List<Object[]> byIncome(Object[]... stats) {
        List<Object[]> rows = new ArrayList<>(Arrays.asList(stats));
        // Users with no tasks are not ranked at all, so they appear neither on the podium nor in
        // the list.
        rows.removeIf(r -> (int) r[1] == 0);
        // Highest income first; List.sort is stable, so equal incomes keep the order given.
        rows.sort((x, y) -> (int) y[2] - (int) x[2]);
        return rows;
    }

    private static String yuan(Object cents) {
        // Splits cents into yuan and two-digit cents: 6240 gives 62.40 and 5 gives 0.05.
        return String.format("%d.%02d", (int) cents / 100, (int) cents % 100);
    }

    /** The podium, the rows from rank 4 and my place, as the ranking screens show them. */
    private static List<String> board(List<Object[]> ranked, String me, boolean header) {
        List<String> out = new ArrayList<>();
        // The podium reads left to right as second, first, third, so k = 0, 1, 2 picks ranks at
        // indexes 1, 0, 2.
        String[] places = {"第二名", "第一名", "第三名"};
        for (int k = 0; k < 3; k++) {
            int at = new int[]{1, 0, 2}[k];
            out.add(places[k]);
            if (at >= ranked.size()) continue; // fewer than three ranked: that place stays empty
            Object[] r = ranked.get(at);
            out.addAll(Arrays.asList((String) r[0], r[1] + "单", yuan(r[2]) + "元"));
        }
        // Only the this-month board has the column header.
        if (header) out.addAll(Arrays.asList("排名", "姓名", "任务量", "收入"));
        // Rows below the podium start at index 3 and show the 1-based rank i + 1.
        for (int i = 3; i < ranked.size(); i++) {
            Object[] r = ranked.get(i);
            out.addAll(Arrays.asList(String.valueOf(i + 1), (String) r[0], r[1] + "单", yuan(r[2]) + "元"));
        }
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i)[0].equals(me)) {
                return add(out, "排名：" + (i + 1) + "名", "收入：" + yuan(ranked.get(i)[2]) + "元");
            }
        }
        // A user absent from the ranking, including one dropped for having no tasks, sees the
        // unranked text and no income.
        return add(out, "未上榜", "收入：无");
    }

    private static List<String> add(List<String> list, String... more) {
        list.addAll(Arrays.asList(more));
        return list;
    }

    /** An award page: its head texts, the list header, then name, tasks, income (no units) of each row. */
    private static List<String> award(String head, Object[]... ranked) {
        // The head is one comma-separated string of the page's texts in order; award rows show
        // income without the currency suffix.
        List<String> out = new ArrayList<>(Arrays.asList((head + ",姓名,任务量,收入").split(",")));
        for (Object[] r : ranked) out.addAll(Arrays.asList((String) r[0], String.valueOf(r[1]), yuan(r[2])));
        return out;
    }

    private static int color(int id) {
        return app().getResources().getColor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View frame(HomePageMainActivity home) {
        return home.findViewById(R.id.rank_frameLayout);
    }

    private static HomePageMainActivity openRanking(String phone) {
        prefs().edit().putString("token", "").commit();
        signIn(phone);
        HomePageMainActivity home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        home.findViewById(R.id.home_tab_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static ViewPager openLastMonth(HomePageMainActivity home) {
        home.findViewById(R.id.last_month_rank_txt).performClick();
        waitFor(() -> home.findViewById(R.id.rank_viewpager) != null);
        return home.findViewById(R.id.rank_viewpager);
    }

    private static View page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The last-month tab labels shown selected (white and bold). */
    private static List<Integer> selected(ViewPager pager) {
        List<Integer> out = new ArrayList<>();
        // The labels sit in the pager's parent, not inside any page.
        View root = (View) pager.getParent();
        for (int k = 0; k < LABELS.length; k++) {
            TextView label = root.findViewById(LABELS[k]);
            // A label counts as selected only when it is both white and bold.
            if (label.getCurrentTextColor() == color(R.color.white) && label.getTypeface().getStyle() == Typeface.BOLD) {
                out.add(k);
            }
        }
        return out;
    }

    /** The positive award's bar: the user's tasks over the next quantity (full once past the last). */
    private static void assertBar(View page, String text, int tasks, int quantity) {
        int width = page.findViewById(R.id.positive_gradual_view).getWidth();
        assertTrue(width > 0);
        assertEquals(text, text(page, R.id.positive_gradual_view_text));
        // Expected width is tasks over quantity of the full bar, truncated; quantity 0 means full
        // width. For example 62 of 100 on a 300-pixel bar gives 186.
        assertEquals(quantity == 0 ? width : (int) (tasks * width / (double) quantity),
                page.findViewById(R.id.positive_gradual_view_top).getLayoutParams().width);
    }

    @Test
    public void thisMonthShowsTopThreeListAndMyPlace_andComesBackFromLastMonth() {
        HomePageMainActivity home = openRanking("13800000003");
        // The podium name fills from a request; an empty name means the answer has not arrived.
        waitFor(() -> text(frame(home), R.id.rank_first_name).length() > 0);
        List<Object[]> ranked = thisMonth(150);
        List<String> expected = board(ranked, "王五", true);
        assertEquals(expected, texts(frame(home)));
        int place = ranked.size() - 1; // 王五 comes last: below the top three once 李四 has a past day
        // When the first row has been dropped the ranking has three rows, the user sits on the
        // podium and the highlighted-row check does not apply.
        if (place >= 3) {
            RecyclerView list = home.findViewById(R.id.this_rank_recyclerview);
            // The list starts at rank four, so a place is shifted down by three to find its
            // position.
            View row = list.findViewHolderForAdapterPosition(place - 3).itemView;
            assertEquals(color(R.color.color_f0), ((ColorDrawable) row.getBackground()).getColor());
        }

        openLastMonth(home);
        TextView thisTab = home.findViewById(R.id.this_month_rank_txt);
        // While last month shows, the this-month label takes the dimmer colour.
        assertEquals(color(R.color.color_4d), thisTab.getCurrentTextColor());
        thisTab.performClick();
        // Coming back, the pager must be gone and the podium refilled before the board is compared
        // again.
        waitFor(() -> home.findViewById(R.id.rank_viewpager) == null && home.findViewById(R.id.rank_first_name) != null
                && text(frame(home), R.id.rank_first_name).length() > 0);
        assertEquals(expected, texts(frame(home)));
        assertEquals(color(R.color.colorAccent), thisTab.getCurrentTextColor());
    }

    @Test
    public void bothMonthsRankByIncomeNotTaskCount_andAnUnrankedUserHasNoPlace() throws Exception {
        // 王五's task at 9.00 puts him above those with more but cheaper tasks
        restart(seed -> seed.getAsJsonArray("tasks").forEach(t -> {
            // 9.00 yuan per task is 900 cents, the price given to thisMonth and lastMonth below.
            if (t.getAsJsonObject().get("taskId").getAsString().equals("1004")) t.getAsJsonObject().addProperty("unitPrice", "9.00");
        }));
        HomePageMainActivity home = openRanking("13800000005"); // 钱七: nothing done this month
        waitFor(() -> text(frame(home), R.id.rank_first_name).length() > 0);
        assertEquals(board(thisMonth(900), "钱七", true), texts(frame(home)));

        View page = page(openLastMonth(home), 0);
        waitFor(() -> text(page, R.id.rank_first_name_last).length() > 0);
        // The last-month first page has no column header.
        assertEquals(board(lastMonth(900), "钱七", false), texts(page));
    }

    @Test
    public void lastMonthTabsShowListsAndRules_selectedByLabelOrSwipe() {
        ViewPager pager = openLastMonth(openRanking("13800000001"));
        // Every page's list is awaited first, so each page is loaded before its texts are
        // compared.
        for (int i = 0; i < 5; i++) {
            View page = page(pager, i);
            int list = LISTS[i];
            waitFor(() -> ((RecyclerView) page.findViewById(list)).getAdapter().getItemCount() > 0);
        }
        assertEquals(board(Arrays.asList(last), "张三", false), texts(page(pager, 0)));

        // positive: all by tasks, my bar toward 100; attendance: at most 3 absent days; excellent: the top 2;
        // member award: members among the top 3
        List<List<String>> pages = Arrays.asList(null, award("第1档,奖金：20元,条件：每月任务量超过50条即可获得,第2档,奖金：50元,"
                        + "条件：每月任务量超过100条即可获得,第3档,奖金：100元,条件：每月任务量超过500条即可获得,我的完成度,"
                        + (2 * d + 2) + "/100,积极奖名单", last),
                award("奖金：300元," + ATTENDANCE_RULE + ",符合天数：0/" + d + ",获得奖金：0.00元,全勤奖名单", last[0]),
                award("奖金：200元,条件：每月收入排名前2位。,优秀奖名单", last[0], last[1]),
                award("奖金：100元,条件：每月收入排名前3位。,会员奖名单", last[2]));
        // Each label click must move the pager to that page and leave only its label styled as
        // selected.
        for (int i = 1; i < 5; i++) {
            pager.getRootView().findViewById(LABELS[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(Collections.singletonList(i), selected(pager));
            assertEquals(pages.get(i), texts(page(pager, i)));
        }
        // The bar runs toward the 100-task tier, with 2d + 2 tasks done.
        assertBar(page(pager, 1), (2 * d + 2) + "/100", 2 * d + 2, 100);

        // The loop leaves the pager on page 4, and a rightward drag goes back one page.
        swipeRight(pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Collections.singletonList(3), selected(pager));
    }

    @Test
    public void positiveBarGoesTowardTheFirstQuantity_andIsFullPastTheLast() {
        View page = page(openLastMonth(openRanking("13800000003")), 1); // 王五: d tasks, under 50
        waitFor(() -> text(page, R.id.positive_gradual_view_text).length() > 0);
        assertBar(page, d + "/50", d, 50);

        View li = page(openLastMonth(openRanking("13800000002")), 1); // 李四: past 500
        waitFor(() -> text(li, R.id.positive_gradual_view_text).length() > 0);
        // Past the last tier the text is a single space and the bar is full, which assertBar
        // expects when quantity is 0.
        assertBar(li, " ", 0, 0);
    }

    @Test
    public void attendanceAwardLessOneTwoOrThreeDays_andNoneAfterFourAbsentDays() throws Exception {
        // Award shown for 1 to 4 absent days: 300 less 50 per day, and nothing from the fourth
        // day.
        String[] award = {"250.00", "200.00", "150.00", "0.00"};
        for (int absent = 1; absent <= 4; absent++) {
            // The first n days of a fixed list are skipped; each run restarts the seed, so only
            // this run's skips apply.
            List<Integer> skip = Arrays.asList(7, 18, 20, 21).subList(0, absent);
            restart(seed -> seed.getAsJsonArray("bulk").forEach(b -> {
                if (b.getAsJsonObject().get("userId").getAsString().equals("2") && b.getAsJsonObject().get("m").getAsInt() == -1) {
                    b.getAsJsonObject().add("skipDays", new Gson().toJsonTree(skip)); // 李四 absent on these days
                }
            }));
            View page = page(openLastMonth(openRanking("13800000002")), 2);
            waitFor(() -> text(page, R.id.last_month_rank_days).length() > 0);
            // 91 tasks and 910 cents for each day attended, d minus the absent days.
            Object[] li = {"李四", 91 * (d - absent), 910 * (d - absent)};
            // From four absences on, the award list is empty.
            assertEquals(award("奖金：300元," + ATTENDANCE_RULE + ",符合天数：" + (d - absent) + "/" + d + ",获得奖金："
                    + award[absent - 1] + "元,全勤奖名单", absent < 4 ? new Object[][]{li} : new Object[0][]), texts(page));
        }
    }

    @Test
    public void oneOrTwoRankedShowOnThePodium_andTheBottomButtonKeepsTheScreen() throws Exception {
        for (List<String> kept : Arrays.asList(Arrays.asList("1", "3"), Collections.singletonList("3"))) {
            // only these users have done tasks, in both months
            restart(seed -> {
                for (String rows : new String[]{"received", "bulk"}) {
                    JsonArray left = new JsonArray();
                    seed.getAsJsonArray(rows).forEach(r -> {
                        // Only rows whose userId is in kept survive, in both the received and bulk
                        // arrays.
                        if (kept.contains(r.getAsJsonObject().get("userId").getAsString())) left.add(r);
                    });
                    seed.add(rows, left);
                }
            });
            List<String> names = kept.size() == 2 ? Arrays.asList("张三", "王五") : Collections.singletonList("王五");
            HomePageMainActivity home = openRanking("13800000003"); // 王五
            waitFor(() -> text(frame(home), R.id.rank_first_name).length() > 0);
            List<Object[]> now = thisMonth(150);
            // The expected rankings keep the same users by name, leaving two or one on the podium
            // with empty places.
            now.removeIf(r -> !names.contains(r[0]));
            assertEquals(board(now, "王五", true), texts(frame(home)));

            View page = page(openLastMonth(home), 0);
            waitFor(() -> text(page, R.id.rank_first_name_last).length() > 0);
            List<Object[]> last = lastMonth(150);
            last.removeIf(r -> !names.contains(r[0]));
            assertEquals(board(last, "王五", false), texts(page));
            page.findViewById(R.id.rank_bottom_this).performClick(); // nothing below the podium to go to
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(board(last, "王五", false), texts(page));
        }
    }

    @Test
    public void errorPageCrashesNoRankingPage() throws Exception {
        signIn("13800000001");
        serveErrorPage();
        assertEquals(Collections.emptyList(), crashes(() -> {
            HomePageMainActivity home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
            home.findViewById(R.id.home_tab_ranking).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            openLastMonth(home);
        }));
    }

    /**
     * Presses at 10% of the width, moves eight times by 10% each and lifts at 90%, a rightward
     * drag across 80% of the pager within 90 ms.
     */
    private static void swipeRight(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int k = 1; k <= 8; k++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, w * (0.1f + 0.1f * k), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
