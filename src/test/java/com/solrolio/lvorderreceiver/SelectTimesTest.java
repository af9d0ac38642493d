/*
 * Tests the period statement screen opened from the statement's time button, and the separate
 * year-month-day picker screen. query picks day, month or year in the spinner, sets the date
 * picker and waits until a new bill-list request was made, at most ten rows show and the total
 * text matches the expected one, which each test works out from the seeded amounts. pullUpTo
 * scrolls to the bottom and pulls to load the next page of the same period. The wheel tests tap
 * below a wheel's middle and step the clock until its scroll settles one entry on.
 */
package com.solrolio.lvorderreceiver;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.SelectTimeActivity;
import com.solrolio.lvorderreceiver.Activity.SelectTimesActivity;
import com.solrolio.lvorderreceiver.Activity.StatementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statement by day, month or year, and the year-month-day screen. */
public class SelectTimesTest extends AppTestBase {

    /**
     * Spinner item indexes, in the order the spinner lists the query kinds.
     */
    private static final int DAY = 0, MONTH = 1, YEAR = 2;
    /**
     * A whole month in the past, so a month query's rows and total come from the seed's daily
     * amounts whatever today's date is.
     */
    private final LocalDate lastMonth = LocalDate.now().minusMonths(1);
    private SelectTimesActivity screen;
    private RecyclerView list;

    private void open() {
        signIn("13800000001");
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        statement.findViewById(R.id.select_time).performClick();
        screen = launchNext(statement, SelectTimesActivity.class);
        list = screen.findViewById(R.id.select_recyclerView);
    }

    private int queries() {
        int n = 0;
        // Iterates a copy, since requests may still be recorded while the test counts them.
        for (String path : new ArrayList<>(server.requests)) if (path.endsWith("/ReceiverBill/getBillList")) n++;
        return n;
    }

    /** Chooses the kind of query in the spinner, taps 查询 and picks the date; waits for the answer's first page and total. */
    private void query(int kind, LocalDate date, String total) {
        // Taken before the taps so the wait below can tell this query's answer from earlier ones.
        int asked = queries();
        screen.findViewById(R.id.nice_spinner).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        screen.findViewById(R.id.select_ss).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // DatePickerDialog months count from zero, so May, month value 5, is passed as 4.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Together the three conditions mean this query's first page has arrived: a newer request,
        // no more than one page of ten rows, and the expected total.
        waitFor(() -> queries() > asked && list.getAdapter().getItemCount() <= 10
                && ((TextView) screen.findViewById(R.id.statement_leiji)).getText().toString().equals(total));
    }

    private List<String> rowDates() {
        List<String> dates = new ArrayList<>();
        // Binds each row afresh through StatementTest.rowDate, so rows scrolled out of view are
        // read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) dates.add(StatementTest.rowDate(list, i));
        return dates;
    }

    private static void assertAllStartWith(String prefix, List<String> dates) {
        for (String date : dates) assertTrue(date + " not in " + prefix, date.startsWith(prefix));
    }

    private void pullUpTo(int rows) {
        // Brings the last row into view first, as a user reaches the bottom before pulling up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        StatementTest.pullUp(screen.findViewById(R.id.select_refreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Runs the main looper past 1.1 seconds so delayed work queued after loading has finished
        // before the next pull or query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void dayMonthAndYearQueriesShowThatPeriodsCompletedTasks() {
        open();
        // seed: last month 2.00 a day plus 0.60 on the 5th and 1.80 on the 12th; this month 5.20 plus 0.40 a past day
        BigDecimal lastMonthTotal = BigDecimal.valueOf(2L * lastMonth.lengthOfMonth()).add(new BigDecimal("2.40"));
        // This month's total is 5.20 plus 0.40 for each day before today; on the 11th that is 5.20
        // + 4.00 = 9.20.
        BigDecimal thisMonthTotal = new BigDecimal("5.20").add(new BigDecimal("0.40").multiply(BigDecimal.valueOf(LocalDate.now().getDayOfMonth() - 1)));

        // The 5th of last month has its 2.00 plus the 0.60, so 2.60, spread over the three rows
        // expected below.
        query(DAY, lastMonth.withDayOfMonth(5), "2.60");
        assertEquals(3, list.getAdapter().getItemCount());
        assertAllStartWith(lastMonth.withDayOfMonth(5).toString(), rowDates());

        query(MONTH, lastMonth, lastMonthTotal.toPlainString());
        // A month has more rows than one page, so exactly ten show.
        assertEquals(10, list.getAdapter().getItemCount());
        // The first seven characters of an ISO date are yyyy-MM.
        assertAllStartWith(lastMonth.toString().substring(0, 7), rowDates());

        LocalDate today = LocalDate.now();
        // In January last month belongs to the previous year, so the year total is this month
        // alone.
        BigDecimal yearTotal = lastMonth.getYear() == today.getYear() ? thisMonthTotal.add(lastMonthTotal) : thisMonthTotal;
        query(YEAR, today.withDayOfYear(1), yearTotal.toPlainString());
        assertAllStartWith("" + today.getYear(), rowDates());
    }

    @Test
    public void pullingUpLoadsTheQueriedPeriodsNextPage() {
        open();
        String month = lastMonth.toString().substring(0, 7);
        String total = BigDecimal.valueOf(2L * lastMonth.lengthOfMonth()).add(new BigDecimal("2.40")).toPlainString();
        query(MONTH, lastMonth, total);
        // Two pages of ten, all still inside the queried month.
        pullUpTo(20);
        List<String> twoPages = rowDates();
        assertAllStartWith(month, twoPages);

        // Querying again must restart paging, so pulling up again brings page 2 and the rows match
        // the first run.
        query(MONTH, lastMonth, total); // asked again: its second page follows its first again
        pullUpTo(20);
        assertEquals(twoPages, rowDates());
    }

    @Test
    public void staleSessionQueryGoesToLogin() {
        open();
        // Set after the screen opened, so only the query meets the stale session.
        prefs().edit().putString("token", "stale").commit();
        screen.findViewById(R.id.select_ss).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepts the picker's initial date, since only the session reply matters here.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("token", null));
    }

    @Test
    public void selectTimeSwitchesItsViewsAndShowsTheChosenYear() {
        SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class).setup().get();
        View years = select.findViewById(R.id.year_wheel), months = select.findViewById(R.id.month_wheel), days = select.findViewById(R.id.day_wheel);
        select.findViewById(R.id.select_month).performClick();
        assertEquals("month", shown(years, months, days));
        select.findViewById(R.id.select_day).performClick();
        assertEquals("day", shown(years, months, days));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();
        select.findViewById(R.id.select_year).performClick();
        assertEquals("year", shown(years, months, days));

        WheelView wheel = select.findViewById(R.id.wheelview);
        // The year wheel opens on 2019.
        assertEquals("2019", wheel.getDisplayedValues()[wheel.getValue()]);
        long t = SystemClock.uptimeMillis(); // a tap below the middle turns the wheel one year on
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() - 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() - 10, 0));
        // Three half-second steps, each followed by computeScroll, let the wheel's scroll run to
        // its end and settle.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            wheel.computeScroll();
            }
        assertEquals("2020", wheel.getDisplayedValues()[wheel.getValue()]);
        select.findViewById(R.id.select_button).performClick();
        // The confirm button toasts the value the wheel shows.
        assertEquals("2020", ShadowToast.getTextOfLatestToast());
    }

    /** A tap below the middle turns the wheel one entry on. */
    private static void turn(WheelView wheel) {
        // Idles first so any pending layout or scroll from an earlier step finishes before the tap
        // is placed.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() - 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() - 10, 0));
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            wheel.computeScroll();
        }
    }

    @Test
    public void selectTimeShowsTheMonthTheWheelsShowAndKeepsTheYearChosen() {
        SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class).setup().get();
        turn(select.findViewById(R.id.wheelview));
        select.findViewById(R.id.select_button).performClick();
        assertEquals("2020", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.select_month).performClick();
        // The month view's toast joins the year and month shown by its wheels, and the year reads
        // 2020 from the turn above.
        turn(select.findViewById(R.id.month_wheel_1));
        select.findViewById(R.id.select_button).performClick();
        assertEquals("2020-1", ShadowToast.getTextOfLatestToast());
        turn(select.findViewById(R.id.month_wheel_2));
        select.findViewById(R.id.select_button).performClick();
        assertEquals("2020-2", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.select_year).performClick(); // the year wheel still shows 2020
        select.findViewById(R.id.select_button).performClick();
        assertEquals("2020", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPullUpSaysSoAndTheNextPullAsksForTheSamePage() throws Exception {
        open();
        String total = BigDecimal.valueOf(2L * lastMonth.lengthOfMonth()).add(new BigDecimal("2.40")).toPlainString();
        query(MONTH, lastMonth, total);
        offline();
        // Row 9 is the last row of the first page.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        StatementTest.pullUp(screen.findViewById(R.id.select_refreshLayout));
        waitForToast("请检查网络");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The failed page added no rows.
        assertEquals(10, list.getAdapter().getItemCount());

        restartSignedIn("13800000001", seed -> { }); // the network is back
        pullUpTo(20);
        List<String> twoPages = rowDates();
        // A new query resets paging to page 1, then page 2; had the failed pull advanced the page,
        // the recovered pull would have fetched page 3 and the lists would differ.
        query(MONTH, lastMonth, total);
        pullUpTo(20);
        assertEquals(rowDates(), twoPages); // page 2 followed page 1, not page 3
    }

    /**
     * Joins the names of the visible views in year, month, day order, so exactly one visible view
     * gives a single word and two would run together.
     */
    private static String shown(View years, View months, View days) {
        String out = "";
        if (years.getVisibility() == View.VISIBLE) out += "year";
        if (months.getVisibility() == View.VISIBLE) out += "month";
        if (days.getVisibility() == View.VISIBLE) out += "day";
        return out;
    }
}
