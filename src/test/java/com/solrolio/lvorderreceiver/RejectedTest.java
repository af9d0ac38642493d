/*
 * Exercises the rejected-task list and resubmitting a task from the task-finished screen.
 * openRejected signs in, waits for the list's two rows, taps one, then pauses and stops the list
 * so a test can later restart and resume it as if the user came back. pickScreenshot answers the
 * image picker with a generated PNG, and submitAndConfirm taps submit and accepts the confirmation
 * dialog. The first test follows a resubmitted task into the in-review count of the my-tasks
 * screen; the rest cover no network, an empty list and an expired token during resubmission.
 */
package com.solrolio.lvorderreceiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.MyTaskActivity;
import com.solrolio.lvorderreceiver.Activity.RejectedActivity;
import com.solrolio.lvorderreceiver.Activity.TaskOverAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static com.solrolio.lvorderreceiver.MyTaskTest.openRow;
import static com.solrolio.lvorderreceiver.MyTaskTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rejected tasks, and resubmitting one with new screenshots. */
public class RejectedTest extends AppTestBase {

    /**
     * Held as a controller rather than an activity so the list's lifecycle can be driven back
     * through restart and resume after the detail screen closes.
     */
    private ActivityController<RejectedActivity> rejected;

    /** Opens the rejected list as the Mine menu does, then the given row's task. */
    private TaskOverAcitvity openRejected(int row) {
        signIn("13800000001");
        rejected = Robolectric.buildActivity(RejectedActivity.class).setup();
        RecyclerView list = rejected.get().findViewById(R.id.rejected_recyclerview);
        // Waits for both the two rows and a bound holder at the requested position, since
        // findViewHolderForAdapterPosition returns null until that row is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Pausing and stopping mirrors the list going behind the detail screen, so the first
        // test's restart and resume replay the return to it.
        rejected.pause().stop();
        TaskOverAcitvity over = launchNext(rejected.get(), TaskOverAcitvity.class);
        // The price text ending in the currency suffix marks that the task's details have loaded.
        waitFor(() -> text(over, R.id.price_tasking_over).endsWith("元"));
        return over;
    }

    /** Taps "+" and answers the system picker with one small PNG from the cache dir. */
    private static void pickScreenshot(TaskOverAcitvity over) throws IOException {
        RecyclerView grid = over.findViewById(R.id.p3_recyclerview_fankui);
        // The last grid cell is the add button; with nothing picked yet the grid holds only that
        // one cell.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        // The click started the picker for a result; its intent is needed to route the answer back
        // to the same request.
        Intent picker = shadowOf(over).getNextStartedActivityForResult().intent;
        File png = new File(over.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 bitmap is enough to be a real decodable image while keeping the file tiny.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent data = new Intent();
        // The picked file travels in the result's clip data, the form a picker uses when several
        // items may be chosen.
        data.setClipData(ClipData.newRawUri("", Uri.fromFile(png)));
        shadowOf(over).receiveResult(picker, Activity.RESULT_OK, data);
        // Idles so the grid update made when the result arrives is applied before callers count
        // its cells.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submitAndConfirm(TaskOverAcitvity over) {
        over.findViewById(R.id.tasking_fankui).performClick();
        // The confirmation is the latest dialog shown and is identified by its question before its
        // confirm button is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定提交任务吗？"));
        confirm.findViewById(R.id.dialog_true_sub).performClick();
    }

    @Test
    public void resubmittedScreenshotsMoveTheTaskToInReview() throws IOException {
        TaskOverAcitvity over = openRejected(0);
        assertEquals("驳回任务", text(over, R.id.task_over_title));
        assertEquals(View.VISIBLE, over.findViewById(R.id.fankui_layout).getVisibility());
        assertTrue(texts(over.getWindow().getDecorView()).containsAll(Arrays.asList("豆瓣", "被驳回", "截图不清晰，请重新提交")));

        // Submitting with no screenshot is refused with the add-a-picture toast.
        over.findViewById(R.id.tasking_fankui).performClick();
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        pickScreenshot(over);
        // One picked image plus the add cell makes two cells.
        assertEquals(2, ((RecyclerView) over.findViewById(R.id.p3_recyclerview_fankui)).getAdapter().getItemCount());
        ((EditText) over.findViewById(R.id.link_seconda_fankui)).setText("https://movie.douban.com/review/3/");
        submitAndConfirm(over);
        waitForToast("任务提交成功");
        assertTrue(over.isFinishing());

        // Returning to the list reloads it: the resubmitted row is gone, leaving only task 1014.
        rejected.restart().resume();
        RecyclerView list = rejected.get().findViewById(R.id.rejected_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("1014"));

        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        // The in-review counter text is waited on because the counts load from the server.
        waitFor(() -> text(tasks, R.id.in_review).equals("审核中(4)"));
        // openRow from MyTaskTest opens row 0 of the in-review list, expected to be task 1004; its
        // detail must show the new link and exactly one screenshot.
        View resubmitted = openRow(tasks, 0, "1004").getWindow().getDecorView();
        assertTrue(texts(resubmitted).contains("https://movie.douban.com/review/3/"));
        assertEquals(1, ((RecyclerView) resubmitted.findViewById(R.id.p2_recyclerview_tasking_over)).getAdapter().getItemCount());
    }

    @Test
    public void rejectedListWithNoNetworkSaysSo() {
        signIn("13800000001");
        offline();
        Robolectric.buildActivity(RejectedActivity.class).setup();
        waitForToast("请检查网络");
    }

    @Test
    public void noRejectedTaskShowsThePlaceholder() {
        signIn("13800000003");
        RejectedActivity screen = Robolectric.buildActivity(RejectedActivity.class).setup().get();
        waitFor(() -> text(screen, R.id.rejected_null).equals("暂无驳回任务"));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rejected_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void expiredSessionOnResubmitGoesToLoginWithTheTokenBlanked() throws IOException {
        TaskOverAcitvity over = openRejected(1);
        pickScreenshot(over);
        // The token is replaced after the screen has loaded, so only the resubmission meets the
        // expired session.
        prefs().edit().putString("token", "expired").commit();
        submitAndConfirm(over);
        // Waited on because the token is blanked only when the app handles the session reply.
        waitFor(() -> prefs().getString("token", null).isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resubmittingWithNoNetworkClosesTheProgressAndSaysSo() throws IOException {
        TaskOverAcitvity over = openRejected(0);
        pickScreenshot(over);
        offline();
        submitAndConfirm(over);
        // Taken right after the confirm tap, this is the progress dialog of the submission, which
        // must be closed once the request fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForToast("请检查网络");
        assertFalse(progress.isShowing());
        // A failed submit leaves the screen open so the user can try again.
        assertFalse(over.isFinishing());
    }
}
