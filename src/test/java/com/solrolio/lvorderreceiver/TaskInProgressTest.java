/*
 * Drives the in-progress tab and the task-in-progress screen under Robolectric against a seeded
 * server: time-left rows, screenshot submission, cancelling with each reason, expired sessions,
 * offline upload, error pages and paging. The helpers share fields. openInProgress fills
 * homeScreen, home and rows, and open fills task and shots. So a test opens the tab, directly or
 * through tasksInProgress, before it taps a row, and calls open before pick, cancelWith or reading
 * the task screen. Every test signs in first, except the error-page one.
 */
package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.TaskDetailActivity;
import com.solrolio.lvorderreceiver.Activity.TaskGoingAcitvity;
import com.solrolio.lvorderreceiver.Activity.TaskOverAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tasks in progress with their time left, and doing one: screenshots, submit, cancel. */
public class TaskInProgressTest extends AppTestBase {

    private ActivityController<HomePageMainActivity> homeScreen;
    private HomePageMainActivity home;
    private RecyclerView rows;
    private TaskGoingAcitvity task;
    private RecyclerView shots;

    /**
     * Runs the main-looper work due in the next 100 ms of the paused clock, so posted layouts and
     * adapter updates land before a view holder is looked up; without it
     * findViewHolderForAdapterPosition can give null.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The id must name a TextView on that screen; an id that is absent there makes findViewById
     * give null and this line throw.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds, starts and resumes the home screen, then switches tab. It returns only once the list
     * holds exactly count rows, so count must match what the server serves for the signed-in user.
     */
    private void openInProgress(int count) {
        homeScreen = Robolectric.buildActivity(HomePageMainActivity.class).setup();
        home = homeScreen.get();
        home.findViewById(R.id.home_tab_underway).performClick();
        // The list is looked up only after the tab click, so this waits until the tab has put it
        // in the view tree.
        waitFor(() -> home.findViewById(R.id.underway_recyclerView) != null);
        rows = home.findViewById(R.id.underway_recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        settle();
    }

    /** What a tap on each row of the in-progress tab starts. */
    private List<Intent> tasksInProgress(int count) {
        openInProgress(count);
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity removes the intent it returns from the queue, so entry i is
            // the intent that row i's tap started.
            intents.add(shadowOf(home).getNextStartedActivity());
        }
        return intents;
    }

    private void open(Intent intent) {
        // setup runs create, start and resume. The price ending in 元 marks that the task's details
        // have come back from the server and been shown.
        task = Robolectric.buildActivity(TaskGoingAcitvity.class, intent).setup().get();
        shots = task.findViewById(R.id.p3_recyclerview);
        waitFor(() -> text(task, R.id.price_tasking).endsWith("元"));
    }

    /** Taps the add cell and answers the system picker with copies of seeded screenshots. */
    private List<File> pick(String... names) throws Exception {
        settle();
        // The add cell is the grid's last item; it has to be on screen, which is why settle runs
        // first.
        shots.findViewHolderForAdapterPosition(shots.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent picker = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        List<File> files = new ArrayList<>();
        ClipData clip = null;
        for (String name : names) {
            File file = new File(task.getCacheDir(), name);
            // Files.copy without a replace option throws if a name is picked twice in one test,
            // because the copy already sits in the cache directory.
            Files.copy(new File("stubs/server/files/shots/" + name).toPath(), file.toPath());
            files.add(file);
            // The first file creates the clip and the rest are added as items, so three names give
            // one clip of three URIs; with no names the answer carries no clip.
            if (clip == null) clip = ClipData.newRawUri("", Uri.fromFile(file));
            else clip.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        Intent answer = new Intent();
        answer.setClipData(clip);
        // Delivers RESULT_OK to the task screen's onActivityResult as the system picker would,
        // with the picker's own intent as the request.
        shadowOf(task).receiveResult(picker, Activity.RESULT_OK, answer);
        settle();
        return files;
    }

    /**
     * reason is the id of a choice in the cancel dialog; typed goes into the free-text field only
     * when it is not null. The helper then confirms, waits for the screen to close and checks the
     * success toast.
     */
    private void cancelWith(int reason, String typed) {
        task.findViewById(R.id.not_finish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(reason).performClick();
        if (typed != null) ((EditText) dialog.findViewById(R.id.qita_edit)).setText(typed);
        dialog.findViewById(R.id.cancel_true).performClick();
        waitFor(() -> task.isFinishing());
        assertEquals("任务取消成功", ShadowToast.getTextOfLatestToast());
    }

    /** The task as my task lists open it. */
    private TaskOverAcitvity over(Intent going, String status) {
        // Copies the in-progress intent's extras, retargets it at TaskOverAcitvity and adds
        // taskStatus; below, "1" opens the under-review view and "5" the cancelled one.
        return Robolectric.buildActivity(TaskOverAcitvity.class, new Intent(going).setClass(app(), TaskOverAcitvity.class)
                .putExtra("taskStatus", status)).setup().get();
    }

    @Test
    public void tasksInProgressShowTimeLeftAndOpen() {
        signIn("13800000001");
        openInProgress(2);
        // seeded with 100 and 30 minutes left, the latest accepted first
        assertEquals(Arrays.asList("微博", "编号：", "1001", "转发", "剩余：", "1", "小时", "39", "分钟"), texts(rows.findViewHolderForAdapterPosition(0).itemView));
        // The time shown is one minute under the seeded value: 100 minutes reads 1 hour 39 and 30
        // reads 29, which these exact lists pin down.
        assertEquals(Arrays.asList("抖音", "编号：", "1003", "点赞", "剩余：", "29", "分钟"), texts(rows.findViewHolderForAdapterPosition(1).itemView));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        open(shadowOf(home).getNextStartedActivity());
        // The price is shown with two decimals and the 元 suffix, as 1.00元.
        assertEquals(Arrays.asList("微博", "转发", "1.00元", "转发这条微博，并配一句正面评论"), Arrays.asList(text(task, R.id.platform_tasking),
                text(task, R.id.type_tasking), text(task, R.id.price_tasking), text(task, R.id.fangxiang_tasking)));
    }

    @Test
    public void nothingInProgressSaysSoUntilATaskIsTaken() {
        // This account has nothing in progress, so the list is empty and the empty message is
        // shown.
        signIn("13800000003");
        openInProgress(0);
        waitFor(() -> text(home, R.id.under_null).equals("暂无任务"));
        // Opens the hall's detail screen for task 1004 directly, with the extras a hall row would
        // pass.
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app(), TaskDetailActivity.class)
                .putExtra("taskId", "1004").putExtra("platform", "豆瓣").putExtra("TypeName", "评分").putExtra("detailId", "0")).setup().get();
        detail.findViewById(R.id.task_canorder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_true).performClick();
        waitForToast("接单成功");
        // Cycling the same controller through stop and restart reloads the tab into the same rows
        // list, and the empty message is then cleared to "".
        homeScreen.pause().stop().restart().start().resume(); // back from the detail screen
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("", text(home, R.id.under_null));
    }

    @Test
    public void screenshotsAreUploadedAndTheTaskGoesToReview() throws Exception {
        signIn("13800000001");
        Intent going = tasksInProgress(2).get(0);
        open(going);
        task.findViewById(R.id.tasking).performClick();
        // Submitting before any screenshot is picked gives a toast and no confirm dialog.
        waitForToast("请添加图片");

        List<File> files = pick("s1.png", "s2.png", "s3.png");
        // Three screenshots plus the add cell make 4 items.
        assertEquals(4, shots.getAdapter().getItemCount());
        // Deleting item 1 removes s2.png, leaving s1.png, s3.png and the add cell.
        shots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.grid_delete).performClick();
        settle();
        assertEquals(3, shots.getAdapter().getItemCount());

        task.findViewById(R.id.tasking).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定提交任务吗？"));
        confirm.findViewById(R.id.dialog_true_sub).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(texts(progress.getWindow().getDecorView()).contains("正在上传"));
        waitForToast("任务提交成功");
        // By the success toast the progress text has reached 100 %.
        assertEquals("100 %", ((TextView) progress.findViewById(R.id.uploadInfo)).getText().toString());
        waitFor(() -> task.isFinishing() && !progress.isShowing());

        TaskOverAcitvity review = over(going, "1");
        // The review screen lists exactly the two screenshots that remain.
        waitFor(() -> review.list2.size() == 2);
        assertEquals("审核中任务", text(review, R.id.task_over_title));
        // Each list2 entry is a path under the server base in R.string.Uri. The second one holds
        // the bytes of s3.png, so the deleted s2.png was not uploaded and the order was kept.
        assertArrayEquals(Files.readAllBytes(files.get(2).toPath()), Okio.buffer(Okio.source(new URL(app().getString(R.string.Uri) + review.list2.get(1)).openStream())).readByteArray());
    }

    @Test
    public void cancellingWithEachReasonGivesTheSlotBack() throws Exception {
        signIn("13800000001");
        // a copywriting task taken from the hall joins the two seeded ones
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app(), TaskDetailActivity.class)
                .putExtra("taskId", "1008").putExtra("platform", "文案撰写").putExtra("TypeName", "撰写").putExtra("detailId", "0")).setup().get();
        detail.findViewById(R.id.task_canorder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_true).performClick();
        waitForToast("接单成功");
        // The new task makes three rows, read in row order.
        List<Intent> going = tasksInProgress(3);

        open(going.get(0));
        pick("s1.png");
        task.findViewById(R.id.tasking).performClick();
        // For this task a lone picture is refused with a toast that asks for pictures or copy
        // text, so the task stays open to be cancelled.
        waitForToast("请添加图片或文案");
        // cancel_item3 is the choice that carries typed text, and that text becomes the stored
        // reason.
        cancelWith(R.id.cancel_item3, "任务已下架");
        open(going.get(1));
        cancelWith(R.id.cancel_item2, null);
        open(going.get(2));
        cancelWith(R.id.cancel_item1, null);

        // The order follows the cancels above: the typed text, then the labels of cancel_item2 and
        // cancel_item1 as the cancelled view shows them.
        String[] reasons = {"任务已下架", "无法查看任务内容", "链接已被删除"};
        for (int i = 0; i < 3; i++) {
            TaskOverAcitvity over = over(going.get(i), "5");
            waitFor(() -> text(over, R.id.kehu_back_text).equals("已取消"));
            assertEquals(reasons[i], text(over, R.id.guanli_back_text));
        }
        home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        RecyclerView hall = home.findViewById(R.id.canorder_recyclerView);
        // A fresh home screen opens on the hall, whose first page holds 10 rows.
        waitFor(() -> hall.getAdapter().getItemCount() == 10);
        settle();
        // The remaining counts shown in the hall include the slots the three cancels gave back.
        assertTrue(texts(hall).containsAll(Arrays.asList("余量：21", "余量：31")));
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        signIn("13800000001");
        Intent going = tasksInProgress(2).get(0);
        // The stale token is written before the task screen opens, so its first request is
        // rejected.
        prefs().edit().putString("token", "stale").commit();
        task = Robolectric.buildActivity(TaskGoingAcitvity.class, going).setup().get();
        waitForToast("登录验证已过期");
        assertEquals(LoginActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        // After the rejection the stored token is an empty string, not absent, and the login
        // screen is queued.
        assertEquals("", prefs().getString("token", null));
        assertTrue(task.isFinishing());
    }

    @Test
    public void pictureAfterAVideoPreviewsItselfAndOnlyARealLinkOpens() throws Exception {
        // Reseeds the server with the hall's video-among-pictures data, then points the two
        // received rows at other tasks.
        restart(seed -> {
            TaskHallTest.videoAmongThePictures(seed);
            // the two tasks in progress become 1009 and 1008, which has no link
            seed.getAsJsonArray("received").get(0).getAsJsonObject().addProperty("taskId", "1009");
            seed.getAsJsonArray("received").get(1).getAsJsonObject().addProperty("taskId", "1008");
        });
        signIn("13800000001");
        List<Intent> going = tasksInProgress(2);
        open(going.get(0));
        settle();
        ((RecyclerView) task.findViewById(R.id.p1_recyclerview_taskings)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent preview = shadowOf(task).getNextStartedActivity();
        assertEquals(Arrays.asList(FinishedTaskTest.FILES + "media/copy1.png", FinishedTaskTest.FILES + "media/copy2.png"),
                preview.getStringArrayListExtra("cc.shinichi.library.images"));
        assertEquals(1, preview.getIntExtra("cc.shinichi.library.index", -1));

        // as on a phone, a link opens only in an app that takes it: here a browser for the task's link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // Only this exact URL resolves, to a made-up browser.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.xiaohongshu.com/")), browser);
        task.findViewById(R.id.link_tasking).performClick();
        assertEquals("https://www.xiaohongshu.com/", shadowOf(task).getNextStartedActivity().getDataString());
        open(going.get(1));
        task.findViewById(R.id.link_tasking).performClick();
        // Task 1008 has no link, so the tap starts nothing and leaves the screen open.
        assertNull(shadowOf(task).getNextStartedActivity());
        assertFalse(task.isFinishing());
    }

    @Test
    public void uploadWithNoNetworkClosesTheProgressAndSaysSo() throws Exception {
        signIn("13800000001");
        open(tasksInProgress(2).get(0));
        pick("s1.png");
        // offline is set after the pick, so only the upload meets the missing network.
        offline();
        task.findViewById(R.id.tasking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_true_sub).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForToast("请检查网络");
        // The progress dialog is dismissed, and the screen stays open so the user can retry.
        assertFalse(progress.isShowing());
        assertFalse(task.isFinishing());
    }

    @Test
    public void errorPageCrashesNothing() throws Exception {
        // crashes collects whatever is thrown while the block runs; an empty list means the error
        // page was handled without an exception.
        serveErrorPage();
        assertEquals(Collections.emptyList(), crashes(() -> {
            home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
            home.findViewById(R.id.home_tab_underway).performClick();
        }));
    }

    /** Drags the in-progress list from one height to another and lets the gesture finish. */
    private void drag(float fromY, float toY) {
        // The 1100 ms idle lets the drag's refresh or load-more animation run to its end.
        drag(home.findViewById(R.id.underway_refreshLayout), fromY, toY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Scrolls to the last row once any pull down has closed, and pulls up. */
    private void pullUpAtTheEnd() {
        // Scrolling to the last row and idling lets a pull-down indicator close first; a drag from
        // 300 to 50 moves the finger up and asks for the next page.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        drag(300, 50);
    }

    @Test
    public void twelveTasksPageThroughAPullDownAComebackAndAnExpiredLogin() throws Exception {
        // ten more tasks in progress, so they take two pages
        restart(seed -> {
            // Ten rows for user 1, with 40 to 49 minutes left, join the two seeded ones: 12 in
            // all, which is one page of 10 and a second of 2.
            String[] more = {"1002", "1004", "1005", "1006", "1007", "1008", "1009", "1010", "1011", "1012"};
            for (int i = 0; i < more.length; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", "1");
                row.addProperty("taskId", more[i]);
                row.addProperty("status", 6);
                row.addProperty("leftMinutes", 40 + i);
                seed.getAsJsonArray("received").add(row);
            }
        });
        signIn("13800000001");
        openInProgress(10);

        // the list is scrolled the moment the pull down has emptied it, before its next layout
        synchronized (server) {
            // The pull and the scroll run while this thread holds the server's monitor.
            pullDownAndScrollAtOnce(home.findViewById(R.id.underway_refreshLayout), rows);
            settle();
        }
        // After that refresh the list holds page 1 again.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        pullUpAtTheEnd();
        waitFor(() -> rows.getAdapter().getItemCount() == 12);

        // back from a task, page 1 is loaded again and pulling up brings page 2 again
        homeScreen.pause().stop().restart().start().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        pullUpAtTheEnd();
        waitFor(() -> rows.getAdapter().getItemCount() == 12);

        rows.scrollToPosition(0);
        settle();
        // A drag from 50 to 300 at the top pulls down and reloads page 1, dropping page 2.
        drag(50, 300);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        prefs().edit().putString("token", "stale").commit();
        pullUpAtTheEnd();
        waitForToast("登录验证已过期");
        // The load-more request with the stale token is rejected, and the rows already shown stay
        // at 10.
        assertEquals(10, rows.getAdapter().getItemCount());
    }
}
