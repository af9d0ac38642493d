/*
 * Drives the task-platform screens through Robolectric against the local server.
 * TaskAccountActivity lists the platforms, and a tapped row starts AccountListActivity; that
 * screen's add button, or one of its rows, starts AddAccountActivity for a new or an existing
 * account. The helpers chain these steps: platforms() waits for all 20 platform rows, and
 * openPlatform() taps a row and builds the next screen from the intent that tap recorded. Once the
 * add screen finishes, backTo() walks the list screen through the calls of a return to it. Each
 * test signs in first. Within a test the server keeps every account edit, so later assertions
 * depend on the edits made before them.
 */
package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Activity.AccountListActivity;
import com.solrolio.lvorderreceiver.Activity.AddAccountActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.TaskAccountActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task platforms, their accounts, adding and editing an account, the platform's limit. */
public class TaskAccountTest extends AppTestBase {

    /**
     * Builds the platform screen and blocks until its adapter holds exactly 20 rows. The adapter
     * is checked for null first, since waitFor may poll before the list has one.
     */
    private TaskAccountActivity platforms() {
        TaskAccountActivity activity = Robolectric.buildActivity(TaskAccountActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.task_RecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        return activity;
    }

    /**
     * Sleeps 1.1 seconds of real time before clicking, so successive taps in one test, such as
     * platforms() followed by openPlatform, fall past the one-second gap. The row at position must
     * already be bound, or findViewHolderForAdapterPosition returns null and the click throws.
     */
    private void tapRow(RecyclerView list, int position) {
        try {
            Thread.sleep(1100); // the platform list ignores a tap within a second of the last one
        } catch (InterruptedException e) {
            // An interrupt becomes an assertion failure, so the test stops rather than tapping too
            // early.
            throw new AssertionError(e);
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the platform's account list as TaskAccountActivity starts it, with its controller to come back to it. */
    private ActivityController<AccountListActivity> openPlatform(TaskAccountActivity platforms, int position) {
        tapRow(platforms.findViewById(R.id.task_RecyclerView), position);
        // getNextStartedActivity removes the intent the tap recorded, so later checks on this
        // screen see only intents started after it.
        Intent next = shadowOf(platforms).getNextStartedActivity();
        assertEquals(AccountListActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands the list screen the platform's extras exactly as
        // the platform screen set them. setup() runs create through resume.
        return Robolectric.buildActivity(AccountListActivity.class, next).setup();
    }

    /**
     * Waits until the add screen finishes itself after saving. It then gives the list screen the
     * pause, stop, restart, start and resume calls that a real return from the add screen would
     * bring.
     */
    private static void backTo(ActivityController<AccountListActivity> list, AddAccountActivity add) {
        waitFor(add::isFinishing);
        list.pause().stop().restart().start().resume();
    }

    @Test
    public void addsAndEditsAnAccountUpToThePlatformsLimit() {
        signIn("13800000001");
        TaskAccountActivity platforms = platforms();
        assertTrue(texts(platforms.findViewById(R.id.task_RecyclerView)).containsAll(Arrays.asList("微博", "豆瓣", "微信", "抖音")));
        ActivityController<AccountListActivity> controller = openPlatform(platforms, 0);
        AccountListActivity accounts = controller.get();
        RecyclerView rows = accounts.findViewById(R.id.account_RecyclerView);
        // Row 0's platform starts with two accounts. Waiting on the exact list also fixes their
        // order for the positions used below.
        waitFor(() -> texts(rows).equals(Arrays.asList("zhangsan_weibo", "zhangsan_weibo2")));
        assertEquals("我的微博", ((TextView) accounts.findViewById(R.id.list_account)).getText().toString());

        accounts.findViewById(R.id.list_add).performClick();
        AddAccountActivity add = launchNext(accounts, AddAccountActivity.class);
        EditText input = add.findViewById(R.id.add_account_number);
        assertEquals("添加微博", ((TextView) add.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("请添加账号UID", input.getHint().toString());
        // Saving with an empty field must only toast 请输入正确账号.
        add.findViewById(R.id.add_account).performClick();
        assertEquals("请输入正确账号", ShadowToast.getTextOfLatestToast());
        input.setText("zs_new");
        add.findViewById(R.id.add_account).performClick();
        backTo(controller, add);
        // With zs_new the platform holds three accounts, which is the limit of 3, so the next add
        // has to be refused.
        waitFor(() -> texts(rows).equals(Arrays.asList("zhangsan_weibo", "zhangsan_weibo2", "zs_new")));

        accounts.findViewById(R.id.list_add).performClick();
        // At the limit the add button only toasts, and assertNull proves that no
        // AddAccountActivity was started.
        assertEquals("最多只能同时存在3个账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accounts).getNextStartedActivity());

        // Tapping a row instead of the add button opens the same screen in edit mode, prefilled
        // with that row's account; row 1 is zhangsan_weibo2.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        add = launchNext(accounts, AddAccountActivity.class);
        input = add.findViewById(R.id.add_account_number);
        assertEquals("修改微博", ((TextView) add.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("zhangsan_weibo2", input.getText().toString());
        input.setText("zs_edited");
        add.findViewById(R.id.add_account).performClick();
        backTo(controller, add);
        // The edited account keeps its place while zs_new stays last, so an edit replaces the
        // account in place rather than appending it.
        waitFor(() -> texts(rows).equals(Arrays.asList("zhangsan_weibo", "zs_edited", "zs_new")));
    }

    @Test
    public void lockedPlatformSaysSoAndEmptyPlatformAsksForAUserName() {
        signIn("13800000001");
        TaskAccountActivity platforms = platforms();
        tapRow(platforms.findViewById(R.id.task_RecyclerView), 2); // 微信, editStatus 0
        // A platform whose edit status forbids changes answers the tap with a toast and starts
        // nothing.
        assertEquals("此平台下账号不可修改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(platforms).getNextStartedActivity());

        AccountListActivity accounts = openPlatform(platforms, 1).get(); // 豆瓣, no account, type 2
        // With no accounts, the list shows its empty-state text in account_list_null.
        waitFor(() -> texts(accounts.findViewById(R.id.account_list_null)).contains("该平台下暂无账号"));
        accounts.findViewById(R.id.list_add).performClick();
        AddAccountActivity add = launchNext(accounts, AddAccountActivity.class);
        // The platform's account type sets the input hint. Type 2 asks for a user name, where row
        // 0's platform asked for a UID.
        assertEquals("请添加账号用户名", ((EditText) add.findViewById(R.id.add_account_number)).getHint().toString());
    }

    @Test
    public void staleSessionGoesToLoginWithTheTokenBlanked() {
        signIn("13800000001");
        // The token is overwritten after sign-in, so the platform request carries a session the
        // server rejects.
        prefs().edit().putString("token", "stale").commit();
        TaskAccountActivity platforms = Robolectric.buildActivity(TaskAccountActivity.class).setup().get();
        // The screen finishes itself and starts LoginActivity. The stored token is left as an
        // empty string rather than removed, and getString with a null default tells those two
        // cases apart.
        waitFor(platforms::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(platforms).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("token", null));
    }

    @Test
    public void platformsNotShownStayBlankOnRecycledRows() throws Exception {
        // platforms 13 to 20 are not to be shown: their rows come last, below the first screenful
        restart(seed -> seed.getAsJsonArray("platforms").forEach(p -> {
            // pid is kept as a string, hence parseInt. Pids 13 to 20 get showStatus "0" in the
            // seed before the server restarts from it.
            if (Integer.parseInt(p.getAsJsonObject().get("pid").getAsString()) > 12) p.getAsJsonObject().addProperty("showStatus", "0");
        }));
        signIn("13800000001");
        TaskAccountActivity platforms = platforms();
        RecyclerView list = platforms.findViewById(R.id.task_RecyclerView);
        while (list.findViewHolderForAdapterPosition(19) == null) { // row by row, as a finger scrolls
            // Scrolling 40 pixels at a time, and idling the main looper after each step, lets
            // RecyclerView recycle holders that leave the screen and rebind them to the later
            // rows, which is where stale content would show.
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only rows still attached are checked. A hidden row must show no text and no platform
        // image, even when its holder last showed a visible platform.
        for (int p = 12; p < 20; p++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
            if (row == null) continue;
            assertEquals("row " + p, Arrays.asList(), texts(row.itemView));
            assertNull("row " + p, ((ImageView) row.itemView.findViewById(R.id.task_imageView)).getDrawable());
        }
        // Tapping the last hidden row must neither start a screen nor show any toast during this
        // test.
        tapRow(list, 19);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(platforms).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    /** The signed-in user's account on the platform as the server keeps it: "member/with_photo". */
    private static String flags(String platformId, String account) throws IOException {
        // Builds the searchAccount URL from the app's apiUrl, lvorder and version string
        // resources. It posts the signed-in userId and token read back from prefs, and asks for
        // page 1 only.
        String url = app().getString(R.string.apiUrl) + app().getString(R.string.lvorder) + app().getString(R.string.version) + "/TaskAccount/searchAccount";
        FormBody form = new FormBody.Builder().add("userId", prefs().getString("userId", "")).add("token", prefs().getString("token", ""))
                .add("platformId", platformId).add("page", "1").build();
        // try-with-resources closes the response. The body is parsed as an object whose tlist
        // array holds one object per account.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form).build()).execute()) {
            JsonArray list = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonArray("tlist");
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                // The first account whose taccount matches is returned as member and with_photo
                // joined by a slash; for example, member 1 and with_photo 0 give "1/0".
                if (a.get("taccount").getAsString().equals(account)) return a.get("member").getAsString() + "/" + a.get("with_photo").getAsString();
            }
        }
        // null when no account on page 1 matches, so an account beyond page 1 also reads as
        // absent.
        return null;
    }

    @Test
    public void weiboOffersMembershipAndCommentsAndSavesThem() throws Exception {
        signIn("13800000001");
        TaskAccountActivity platforms = platforms();
        ActivityController<AccountListActivity> controller = openPlatform(platforms, 0); // 微博, pid 1
        AccountListActivity accounts = controller.get();
        RecyclerView rows = accounts.findViewById(R.id.account_RecyclerView);
        waitFor(() -> texts(rows).equals(Arrays.asList("zhangsan_weibo", "zhangsan_weibo2")));

        accounts.findViewById(R.id.list_add).performClick();
        AddAccountActivity add = launchNext(accounts, AddAccountActivity.class);
        // For this platform, both option labels must be on screen and both check boxes visible.
        assertTrue(texts(add.getWindow().getDecorView()).containsAll(Arrays.asList("会员", "评论")));
        CheckBox member = add.findViewById(R.id.add_member), comments = add.findViewById(R.id.add_comments);
        assertEquals(View.VISIBLE, member.getVisibility());
        assertEquals(View.VISIBLE, comments.getVisibility());
        // Each click turns an unchecked box on, so the new account is saved with member 1 and
        // with_photo 1, which flags reads back as "1/1".
        member.performClick();
        comments.performClick();
        ((EditText) add.findViewById(R.id.add_account_number)).setText("zs_vip");
        add.findViewById(R.id.add_account).performClick();
        backTo(controller, add);
        waitFor(() -> texts(rows).contains("zs_vip"));
        assertEquals("1/1", flags("1", "zs_vip"));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick(); // zhangsan_weibo, a member who comments with photos
        add = launchNext(accounts, AddAccountActivity.class);
        member = add.findViewById(R.id.add_member);
        // The edit screen restores both boxes from the saved flags. Clicking member once clears
        // it, so after the rename the server holds "0/1" while with_photo stays 1.
        assertTrue(member.isChecked());
        assertTrue(((CheckBox) add.findViewById(R.id.add_comments)).isChecked());
        member.performClick();
        ((EditText) add.findViewById(R.id.add_account_number)).setText("zs_renamed");
        add.findViewById(R.id.add_account).performClick();
        backTo(controller, add);
        waitFor(() -> texts(rows).contains("zs_renamed"));
        assertEquals("0/1", flags("1", "zs_renamed"));
    }

    @Test
    public void networkFailureSaysSoAndAnErrorPageCrashesNothing() throws Exception {
        signIn("13800000001");
        // The extras repeat what the platform screen passes, all as strings: pid, pname, account
        // type and limit. That lets the list be opened directly.
        Intent weibo = new Intent(app(), AccountListActivity.class).putExtra("pid", "1").putExtra("pname", "微博")
                .putExtra("taskAccountType", "1").putExtra("taskAccountLimit", "3");
        // Both screens load during setup, so each reports the failed request with a toast.
        // Resetting ShadowToast in between keeps the second wait from matching the first screen's
        // toast.
        offline();
        Robolectric.buildActivity(TaskAccountActivity.class).setup();
        waitForToast("请检查网络");
        ShadowToast.reset();
        Robolectric.buildActivity(AccountListActivity.class, weibo).setup();
        waitForToast("请检查网络");

        // While the error page is served, building both screens must throw nothing that crashes
        // collects, and neither screen may finish itself.
        serveErrorPage();
        List<Activity> screens = new ArrayList<>();
        assertEquals(new ArrayList<Throwable>(), crashes(() -> {
            screens.add(Robolectric.buildActivity(TaskAccountActivity.class).setup().get());
            screens.add(Robolectric.buildActivity(AccountListActivity.class, weibo).setup().get());
        }));
        for (Activity screen : screens) assertFalse(screen.isFinishing());
    }
}
