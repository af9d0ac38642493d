/*
 * Opens finished tasks through MyTaskTest's open and openRow helpers and checks what each detail
 * screen shows: submitted links and texts, and the feedback block that depends on the task's
 * status. Taps on the grid tiles start either the photo pager or the video player, with media
 * served under FILES. A last test swaps the server for one answering empty bodies and then for the
 * HTML error page. Both must toast the network message while the screen keeps its title.
 */
package com.solrolio.lvorderreceiver;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.solrolio.lvorderreceiver.Activity.MyTaskActivity;
import com.solrolio.lvorderreceiver.Activity.NiceVideo;
import com.solrolio.lvorderreceiver.Activity.PhotoActivity;
import com.solrolio.lvorderreceiver.Activity.TaskOverAcitvity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import static com.solrolio.lvorderreceiver.MyTaskTest.open;
import static com.solrolio.lvorderreceiver.MyTaskTest.openRow;
import static com.solrolio.lvorderreceiver.MyTaskTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A finished task shows what was submitted; pictures open the pager, videos the player. */
public class FinishedTaskTest extends AppTestBase {

    /**
     * Base URL of the test server's media; the player's URI and the video_url extra are compared
     * against it.
     */
    static final String FILES = "http://127.0.0.1:18080/files/";

    /**
     * Waits until the tile at index i of the given grid is bound, since the grid fills after the
     * detail answer arrives.
     */
    private static void tap(TaskOverAcitvity over, int grid, int i) {
        RecyclerView tiles = over.findViewById(grid);
        waitFor(() -> tiles.findViewHolderForAdapterPosition(i) != null);
        tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The page in view; every other page is shrunk by the page transformer. */
    private static View shown(ViewPager pager) {
        // The page whose left edge equals the pager's scroll offset is the one in view, and it
        // must be at scale 1. A page checked before it is met, with shown still null, or any later
        // one must be at 0.85, ScalePageTransformer's MIN_SCALE.
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) shown = page;
            assertEquals(page == shown ? 1f : 0.85f, page.getScaleX(), 0.01f);
        }
        return shown;
    }

    @Test
    public void showsTheSubmissionAndOpensAScreenshotAmongTheOthers() {
        MyTaskActivity tasks = open("13800000001");
        // The detail screens of 1002 and 1008 must show the submitted link and the submitted
        // review text among their visible texts.
        assertTrue(texts(openRow(tasks, 0, "1002").getWindow().getDecorView()).contains("https://weibo.com/1000000001/Kx2#c1"));
        assertTrue(texts(openRow(tasks, 0, "1008").getWindow().getDecorView()).contains(
                "新款手机轻薄好握，屏幕明亮，影像系统夜景出色，续航一整天无压力，是今年最值得入手的一款。"));

        TaskOverAcitvity over = openRow(tasks, 0, "1005");
        // Tapping the second screenshot tile passes a list of the two screenshot paths. The pager
        // must hold both pages and start on item 1, the index of the tapped tile.
        tap(over, R.id.p2_recyclerview_tasking_over, 1);
        assertEquals(Arrays.asList("shots/s2.png", "shots/s3.png"),
                shadowOf(over).peekNextStartedActivity().getStringArrayListExtra("list"));
        PhotoActivity photos = launchNext(over, PhotoActivity.class);
        ViewPager pager = photos.findViewById(R.id.ViewPager_big);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shown(pager).findViewById(R.id.photoView).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void videosOpenThePlayerFromTheTaskAndFromThePager() {
        MyTaskActivity tasks = open("13800000001");
        // Task 1006's first tile is a video, so it opens the player on the media file, and the
        // player is already playing.
        TaskOverAcitvity clip = openRow(tasks, 1, "1006");
        tap(clip, R.id.p1_recyclerview_tasking_over, 0);
        VideoView video = launchNext(clip, NiceVideo.class).findViewById(R.id.video_view);
        assertEquals(FILES + "media/video1.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // Task 1009's first tile opens the pager instead; its second page is a video.
        TaskOverAcitvity note = openRow(tasks, 1, "1009");
        tap(note, R.id.p1_recyclerview_tasking_over, 0);
        PhotoActivity photos = launchNext(note, PhotoActivity.class);
        ViewPager pager = photos.findViewById(R.id.ViewPager_big);
        // Shares GuideTest's swipe, which drags across 80% of the width; a second of looper time
        // lets the pager's scroll run.
        GuideTest.swipeLeft(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the frames drawn meanwhile settle the scroll
        pager.computeScroll();
        assertEquals(1, pager.getCurrentItem());
        // Tapping a video page in the pager opens the player, passing the file's full URL as
        // video_url.
        shown(pager).findViewById(R.id.photoView).performClick();
        assertEquals(FILES + "media/video1.mp4", launchNext(photos, NiceVideo.class).getIntent().getStringExtra("video_url"));
    }

    @Test
    public void statusDecidesTheFeedbackShown() {
        MyTaskActivity tasks = open("13800000001");
        // Status drives the layout. The refused task 1012 shows the feedback block with its
        // reason. The cancelled 1011 hides the submitted content but shows its status and reason.
        // 1010 hides the feedback block.
        View refused = openRow(tasks, 2, "1012").getWindow().getDecorView();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.RenWuFanKui).getVisibility());
        assertTrue(texts(refused).contains("截图与任务要求不符"));
        View cancelled = openRow(tasks, 3, "1011").getWindow().getDecorView();
        assertEquals(View.GONE, cancelled.findViewById(R.id.WoTiJiaoDeNeiRong).getVisibility());
        assertTrue(texts(cancelled).containsAll(Arrays.asList("已取消", "链接已被删除")));
        View late = openRow(tasks, 3, "1010").getWindow().getDecorView();
        assertEquals(View.GONE, late.findViewById(R.id.RenWuFanKui).getVisibility());
    }

    /**
     * Kept in a field so stopEmpty can free the port; it is null in tests that never call
     * serveEmptyBodies.
     */
    private HttpServer empty;

    /** Puts in the stand-in's place a server that answers every request with an empty body. */
    private void serveEmptyBodies() throws IOException {
        server.stop();
        empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends no body, so the app gets status 200 with zero bytes.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
    }

    @After
    public void stopEmpty() {
        if (empty != null) empty.stop(0);
    }

    @Test
    public void detailAnsweredEmptyOrWithAnErrorPageSaysCheckTheNetwork() throws Exception {
        MyTaskActivity tasks = open("13800000001");
        // The first open loads normally; its intent is reused to open the same task again against
        // each broken server.
        TaskOverAcitvity done = openRow(tasks, 1, "1004");

        serveEmptyBodies();
        TaskOverAcitvity again = Robolectric.buildActivity(TaskOverAcitvity.class, done.getIntent()).setup().get();
        waitForToast("请检查网络");
        // The title set by the layout must survive the failed load.
        assertEquals("已完成任务", text(again, R.id.task_over_title));

        // Port 18080 must be free before serveErrorPage binds it.
        empty.stop(0);
        serveErrorPage();
        // Clears earlier toasts so the second wait can only pass on a new one.
        ShadowToast.reset();
        Robolectric.buildActivity(TaskOverAcitvity.class, done.getIntent()).setup();
        waitForToast("请检查网络");
    }
}
