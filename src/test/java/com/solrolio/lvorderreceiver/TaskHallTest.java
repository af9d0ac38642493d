/*
 * Runs the task hall on HomePageMainActivity, and a task's detail on TaskDetailActivity, against
 * the local server on port 18080, which also serves the media under FILES. The helpers share the
 * fields home, rows and detail. openHall() rebuilds the home screen and rebinds rows, drag() sends
 * a down, move and up sequence to the refresh layout, and settle(), scrollTo() and tap() advance
 * the main looper 1.1 seconds so that posted work and layout run before the next check.
 * hallRequests() counts taskList calls in server.requests, which tells a real reload from a reused
 * list. Tests that edit the seed restart the server before signing in.
 */
package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.NiceVideo;
import com.solrolio.lvorderreceiver.Activity.TaskDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import cc.shinichi.library.ImagePreviewActivity;
import lvorder.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task hall (pages, pull down, pull up, empty, switched off) and a task's detail. */
public class TaskHallTest extends AppTestBase {

    /**
     * Prefix of each media URL the detail screen is expected to hand on to the preview and video
     * screens. It points at the host and port the server is started on.
     */
    private static final String FILES = "http://127.0.0.1:18080/files/";

    /**
     * Holds the edited seed and copied key for the test that restarts the server from its own
     * folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * home and rows are replaced together by each openHall, and detail by each openDetail, so an
     * earlier screen stays reachable only through a local such as first.
     */
    private HomePageMainActivity home;
    private RecyclerView rows;
    private TaskDetailActivity detail;

    private void openHall() {
        home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        rows = home.findViewById(R.id.canorder_recyclerView);
    }

    @Test
    public void hallWithNoNetworkOrAnErrorPageSaysTheRequestFailed() throws Exception {
        signIn("13800000001");
        openHall();
        // The first page is 10 rows; the tap below needs a loaded row to reach the detail request.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        offline();
        scrollTo(0);
        // A hall tap asks for the task's detail before opening it, so while offline the tap only
        // toasts.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForToast("请检查网络");
        // Offline, the list load reports 网络请求失败, a different toast from the tap's 请检查网络.
        openHall();
        waitForToast("网络请求失败");
        ShadowToast.reset();
        serveErrorPage();
        openHall();
        waitForToast("网络请求失败");
        // The error page leaves the adapter empty instead of crashing the screen.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    private static void settle() {
        // Advances the main looper by 1.1 seconds of virtual time and runs everything posted
        // within that time, so delayed work finishes before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private long hallRequests() {
        // Counts every recorded path ending in the hall list endpoint across the whole test, so
        // callers compare it against a count taken before an action.
        return server.requests.stream().filter(p -> p.endsWith("/ReleaseTask/taskList")).count();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down, one move halfway and an up, 50 ms apart at x 100. Dragging from y 50 to 300
     * pulls down to refresh, and from 300 to 50 pulls up to load more; settle then lets the layout
     * finish.
     */
    private void drag(float fromY, float toY) {
        View layout = home.findViewById(R.id.canorder_refreshLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        settle();
    }

    /**
     * scrollToPosition only requests a layout, so settle has to run before the row's holder can be
     * found.
     */
    private void scrollTo(int row) {
        rows.scrollToPosition(row);
        settle();
    }

    /**
     * Waits with peek so that the started intent stays queued for the caller's
     * getNextStartedActivity or launchNext.
     */
    private void tap(int row) {
        scrollTo(row);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    }

    /**
     * Opens a detail screen directly with the extras the hall passes, using detailId "0". It waits
     * until the price text ends with 元, which shows the detail reply has been applied.
     */
    private void openDetail(String taskId, String platform, String type) {
        detail = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app(), TaskDetailActivity.class)
                .putExtra("taskId", taskId).putExtra("platform", platform).putExtra("TypeName", type).putExtra("detailId", "0")).setup().get();
        waitFor(() -> text(detail, R.id.price_textview).endsWith("元"));
    }

    /**
     * Lets the picture list lay out before returning it, so its holders exist for clicks.
     */
    private RecyclerView pictures() {
        settle();
        return detail.findViewById(R.id.p1_recyclerview);
    }

    @Test
    public void hallListsReloadsPagesAndOpensATask() {
        signIn("13800000001");
        openHall();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is task 1001 with 20 left. Its platform icon resource and the red side bar,
        // 0xFFFF0000, are checked on the bound views.
        assertEquals(Arrays.asList("微博", "编号：", "1001", "转发", "余量：20"), texts(first));
        assertEquals(R.mipmap.ico_account_weibo2, shadowOf(((ImageView) first.findViewById(R.id.tv_platform_imageview)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFFFF0000, ((ColorDrawable) first.findViewById(R.id.vertical_view).getBackground()).getColor());
        assertEquals(Arrays.asList("抖音", "编号：", "1003", "点赞", "余量：30"), texts(rows.findViewHolderForAdapterPosition(2).itemView));

        // Pulling down reloads page 1: one more taskList request, and the list back at 10 rows,
        // replaced rather than doubled.
        long before = hallRequests();
        drag(50, 300);
        waitFor(() -> hallRequests() == before + 1 && rows.getAdapter().getItemCount() == 10);
        scrollTo(9);
        // Pulling up from the last row loads page 2.
        drag(300, 50);
        // page 2: the member's last five tasks, without the sold-out 1015; there is no page 3
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
        scrollTo(14);
        assertEquals("1016", ((TextView) rows.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.tv_taskid)).getText().toString());
        // A further pull up sends nothing, so the total stays at two above the earlier count.
        drag(300, 50);
        assertEquals(before + 2, hallRequests());

        // The tap starts TaskDetailActivity only after the detail request. It passes the task's
        // own detailId, 501, unlike the "0" that openDetail uses.
        tap(1);
        assertTrue(server.requests.contains("/lvorder/v1/ReleaseTask/taskDetail"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("1002", "501", "微博", "评论"), Arrays.asList(next.getStringExtra("taskId"),
                next.getStringExtra("detailId"), next.getStringExtra("platform"), next.getStringExtra("TypeName")));
    }

    @Test
    public void hallWithEveryTaskTakenSaysSo() throws Exception {
        // the server starts again from the seed with every task handed out
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8")).getAsJsonObject();
        // Every task gets rest 0 in a copy of the seed. The copy and the private key go to the
        // temporary folder, and the server restarts from there.
        for (JsonElement task : seed.getAsJsonArray("tasks")) task.getAsJsonObject().addProperty("rest", 0);
        Files.write(new File(folder.getRoot(), "seed.json").toPath(), seed.toString().getBytes("UTF-8"));
        Files.copy(new File("stubs/server/private_key.txt").toPath(), new File(folder.getRoot(), "private_key.txt").toPath());
        server.stop();
        server = Server.start(18080, folder.getRoot());

        signIn("13800000001");
        openHall();
        waitFor(() -> text(home, R.id.canorder_null).equals("暂无可接任务"));
        assertEquals(0, rows.getAdapter().getItemCount());
        // The switch text stays empty, which separates an empty hall from a closed receiving
        // switch.
        assertEquals("", text(home, R.id.canorder_gongneng));
    }

    @Test
    public void userWithReceivingOffSeesItClosed() {
        // This user's receiving switch is off, yet the hall still sends its list request exactly
        // once.
        signIn("13800000005");
        ActivityController<HomePageMainActivity> controller = Robolectric.buildActivity(HomePageMainActivity.class).setup();
        home = controller.get();
        rows = home.findViewById(R.id.canorder_recyclerView);
        waitForToast("接单功能已关闭");
        waitFor(() -> hallRequests() == 1);
        // the list and the switch are asked for at once; coming back to the app asks the switch again
        controller.pause().stop().start().resume();
        waitFor(() -> server.requests.stream().filter(p -> p.endsWith("/getNotificationStatus")).count() == 2);
        settle();
        // After settling, the closed-switch text is shown and the list has no rows.
        assertEquals("接单功能已关闭", text(home, R.id.canorder_gongneng));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        // The session is stored by hand instead of through signIn, with a token the server
        // rejects.
        prefs().edit().putString("userId", "1").putString("token", "stale").putString("name", "张三").commit();
        openHall();
        waitForToast("登录验证已过期");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The token is blanked to an empty string rather than removed, and the hall finishes
        // itself.
        assertEquals("", prefs().getString("token", null));
        assertTrue(home.isFinishing());
    }

    @Test
    public void detailOfAHallTaskIsAcceptedAndThenInProgress() {
        signIn("13800000003");
        openHall();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        tap(0);
        detail = launchNext(home, TaskDetailActivity.class);
        // Task 1001 pays 1.00元.
        waitFor(() -> text(detail, R.id.price_textview).equals("1.00元"));
        assertTrue(texts(detail.findViewById(android.R.id.content)).containsAll(Arrays.asList("微博", "转发",
                "https://weibo.com/1000000001/Kx1", "评论不少于10个字", "方向：", "转发这条微博，并配一句正面评论")));
        assertFalse(detail.findViewById(R.id.task_relativelayout2).isShown());

        detail.findViewById(R.id.task_canorder).performClick();
        // Accepting first asks for confirmation in a dialog. Confirming finishes the detail screen
        // at once, before 接单成功 arrives, so the result is reported after the screen is gone.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定接取该任务吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_true).performClick();
        assertTrue(detail.isFinishing());
        waitForToast("接单成功");

        home.findViewById(R.id.home_tab_underway).performClick();
        // The in-progress tab creates its list only once selected, so the view is looked up after
        // waitFor finds it.
        waitFor(() -> home.findViewById(R.id.underway_recyclerView) != null);
        RecyclerView underway = home.findViewById(R.id.underway_recyclerView);
        waitFor(() -> underway.getAdapter().getItemCount() == 1);
        settle();
        assertTrue(texts(underway).containsAll(Arrays.asList("1001", "微博", "转发")));
    }

    @Test
    public void detailShowsEachKindOfContentAndOpensItsMedia() {
        signIn("13800000001");
        openDetail("1003", "抖音", "点赞");
        // Task 1003 carries direction pictures only: the other two content blocks stay hidden, and
        // p1 is labelled for the pictures.
        assertEquals("方向图片：", text(detail, R.id.p1));
        assertFalse(detail.findViewById(R.id.task_relativelayout1).isShown() || detail.findViewById(R.id.task_relativelayout3).isShown());
        // Picture 1 opens ImagePreviewActivity with every picture URL, each path prefixed by
        // FILES, and index 1 for the tapped picture.
        pictures().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList(FILES + "media/dir1.png", FILES + "media/dir2.png"), preview.getStringArrayListExtra("cc.shinichi.library.images"));
        assertEquals(1, preview.getIntExtra("cc.shinichi.library.index", -1));

        openDetail("1002", "微博", "评论");
        assertEquals("评论图片：", text(detail, R.id.p1));
        // Task 1002 has one comment picture.
        assertEquals(1, pictures().getAdapter().getItemCount());

        // Task 1009 has copy text and a grid with a picture at position 0 and a video at position
        // 1. The video opens NiceVideo with its URL, while the picture's preview lists pictures
        // only.
        openDetail("1009", "小红书", "笔记");
        assertEquals(Arrays.asList("文案：", "周末探店：这家咖啡馆环境安静，拿铁奶香浓郁，适合一个人看书。", "文案图片："),
                Arrays.asList(text(detail, R.id.t1), text(detail, R.id.t1_text), text(detail, R.id.p1)));
        RecyclerView grid = pictures();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(NiceVideo.class.getName(), video.getComponent().getClassName());
        assertEquals(FILES + "media/video1.mp4", video.getStringExtra("video_url"));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Arrays.asList(FILES + "media/copy2.png"), shadowOf(detail).getNextStartedActivity().getStringArrayListExtra("cc.shinichi.library.images"));
    }

    /** Task 1009's copy pictures with its video between them. */
    static void videoAmongThePictures(JsonObject seed) {
        // Edits the seed in place, replacing task 1009's content.media with picture, video and
        // picture. It is passed to restart as a seed edit.
        for (JsonElement task : seed.getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().get("taskId").getAsString().equals("1009")) {
                JsonArray media = new JsonArray();
                for (String path : new String[]{"media/copy1.png", "media/video1.mp4", "media/copy2.png"}) media.add(path);
                task.getAsJsonObject().getAsJsonObject("content").add("media", media);
            }
        }
    }

    /**
     * Confirms acceptance and asserts that the screen finishes straight away, whatever the reply
     * turns out to be.
     */
    private void accept(TaskDetailActivity screen) {
        screen.findViewById(R.id.task_canorder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_true).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previewAfterAVideoStartsAtTheTappedPicture() throws Exception {
        restart(TaskHallTest::videoAmongThePictures);
        signIn("13800000001");
        openDetail("1009", "小红书", "笔记");
        // Position 2 is the third media entry but the second picture. The preview lists the two
        // pictures only and starts at index 1, so the index counts pictures, not grid positions.
        pictures().findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(Arrays.asList(FILES + "media/copy1.png", FILES + "media/copy2.png"), preview.getStringArrayListExtra("cc.shinichi.library.images"));
        assertEquals(1, preview.getIntExtra("cc.shinichi.library.index", -1));
    }

    @Test
    public void acceptFailingIsToldAfterTheScreenClosesAndAnErrorPageDoesNotCrash() throws Exception {
        signIn("13800000003");
        // Both detail screens open while online. The first is accepted only after going offline,
        // so its failure toast arrives after it has finished.
        openDetail("1007", "今日头条", "转发");
        TaskDetailActivity first = detail;
        openDetail("1004", "豆瓣", "评分");
        offline();
        accept(first);
        waitForToast("请检查网络");

        serveErrorPage();
        // The second screen accepts while the error page is served and must throw nothing.
        assertEquals(Collections.emptyList(), crashes(() -> accept(detail)));
    }

    @Test
    public void pullingDownWhileATapIsCheckedEmptiesTheListAndOpensTheTappedTask() throws Exception {
        // Task 1001 is left with one unit, so accepting it below takes the last one and removes it
        // from the next hall load.
        restart(seed -> seed.getAsJsonArray("tasks").forEach(t -> {
            if (t.getAsJsonObject().get("taskId").getAsString().equals("1001")) t.getAsJsonObject().addProperty("rest", 1);
        }));
        signIn("13800000003");
        openHall();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // the last of task 1001 is taken meanwhile, so on the next load the tasks after it move up one row
        detail = Robolectric.buildActivity(TaskDetailActivity.class, new Intent(app(), TaskDetailActivity.class)
                .putExtra("taskId", "1001").putExtra("platform", "微博").putExtra("TypeName", "转发").putExtra("detailId", "0")).setup().get();
        detail.findViewById(R.id.task_canorder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_true).performClick();
        waitForToast("接单成功");
        // While this thread holds the server's monitor, the row tap and the pull down both happen
        // before either request is answered.
        synchronized (server) { // the stand-in answers only after the pull down
            rows.findViewHolderForAdapterPosition(1).itemView.performClick();
            pullDownAndScrollAtOnce(home.findViewById(R.id.canorder_refreshLayout), rows);
            settle();
        }
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The tap opens 1002, the task in row 1 when it was tapped, even though the reload emptied
        // the list in between.
        assertEquals("1002", shadowOf(home).getNextStartedActivity().getStringExtra("taskId"));
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // After the reload, 1001 is gone and 1003 has moved up to row 1.
        assertEquals("1003", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_taskid)).getText().toString());
    }

    @Test
    public void failedOrUnreadableRepliesAreReportedAndAFailedPageIsAskedAgain() throws Exception {
        signIn("13800000001");
        ActivityController<HomePageMainActivity> controller = Robolectric.buildActivity(HomePageMainActivity.class).setup();
        home = controller.get();
        rows = home.findViewById(R.id.canorder_recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        scrollTo(9);
        offline();
        // The page-2 load fails while offline.
        drag(300, 50);
        waitForToast("请检查网络");
        // An empty edit brings the server back with the same seed. The same pull up then loads
        // page 2, so the failed page is asked for again rather than skipped.
        restartSignedIn("13800000001", seed -> { });
        drag(300, 50);
        waitFor(() -> rows.getAdapter().getItemCount() == 15);

        scrollTo(0);
        drag(50, 300);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        scrollTo(9);
        serveErrorPage();
        drag(300, 50);
        // A page-2 load against the error page reports 网络请求失败.
        waitForToast("网络请求失败");
        // coming back asks the receiving switch again, and the error page answers it too
        controller.pause().stop().start().resume();
        // The switch request made on resume reports the error page with 服务器内部错误, a different toast
        // from the list's.
        waitForToast("服务器内部错误");
    }
}
