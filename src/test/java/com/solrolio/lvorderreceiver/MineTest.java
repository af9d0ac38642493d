/*
 * Tests the home screen's mine tab under Robolectric. Each test signs in a seeded phone number,
 * builds the home activity and clicks the mine tab. It then polls the shown texts, the server's
 * recorded request paths, started activities and toasts. openMineTab resets Glide and waits for
 * the service QQ line. It also drains the started-activity queue, so later getNextStartedActivity
 * calls see only what a later tap started.
 */
package com.solrolio.lvorderreceiver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.solrolio.lvorderreceiver.Activity.ChangePasswordActivity;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.MyTaskActivity;
import com.solrolio.lvorderreceiver.Activity.RejectedActivity;
import com.solrolio.lvorderreceiver.Activity.TaskAccountActivity;
import com.solrolio.lvorderreceiver.Activity.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab of the home screen (header, menu, rejected badge, service QQ, stale session). */
@Config(qualifiers = "w360dp-h800dp")
public class MineTest extends AppTestBase {

    /**
     * Set by openMineTab or by the tests that build the screen themselves; the menu lookup and
     * every shadowOf call read it.
     */
    private HomePageMainActivity home;

    /**
     * Returns the home container only after the service QQ text appears, so the tab's first
     * request has been answered before any assertion runs.
     */
    private View openMineTab(String phone) {
        Glide.tearDown(); // Glide outlives a test: forget the pictures earlier tests loaded
        signIn(phone);
        home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        home.findViewById(R.id.home_tab_mine).performClick();
        View container = home.findViewById(R.id.home_container);
        waitFor(() -> texts(container).contains("客服QQ：800012345"));
        // Draining the queue here means the loop in the first test reads only the intent its own
        // click started.
        shadowOf(home).getNextStartedActivity(); // nothing started yet
        return container;
    }

    @Test
    public void showsHeaderMenuBadgeAndOpensEachItem() {
        View mine = openMineTab("13800000001");
        // The rejected count arrives apart from the header; waiting for the badge text keeps the
        // whole-list assertion below from racing it.
        waitFor(() -> texts(mine).contains("2"));
        // The join time is read back from preferences, so the expected header follows whatever
        // signIn stored rather than a fixed value.
        assertEquals(Arrays.asList("我的", "张三", "加入时间：" + prefs().getString("createTime", "?"),
                "我的任务", "我的钱包", "驳回任务", "2", "客服QQ：800012345", "任务账号", "修改密码"), texts(mine));
        waitFor(() -> server.requests.contains("/files/avatar/u1.png"));

        RecyclerView menu = home.findViewById(R.id.mine_recyclerView);
        // One entry per menu position; null marks the service QQ row at position 3, whose tap must
        // start no activity.
        Class<?>[] targets = {MyTaskActivity.class, WalletActivity.class, RejectedActivity.class, null,
                TaskAccountActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < targets.length; i++) {
            // Each click is checked before the next one, so the queue holds at most the one intent
            // this tap started.
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (targets[i] == null) assertNull(next);
            else assertEquals(targets[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void noRejectedTaskHidesTheBadge() {
        View mine = openMineTab("13800000003");
        waitFor(() -> server.requests.contains("/lvorder/v1/ReceiveTask/taskList"));
        // Seeing the request is not enough: the half-second wait gives its reply time to be
        // applied, so the missing badge is checked after the answer, not before it.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until); // the count's answer reaches the screen meanwhile
        // With no badge, nothing sits between the rejected item and the QQ line.
        assertEquals(Arrays.asList("我的任务", "我的钱包", "驳回任务", "客服QQ：800012345", "任务账号", "修改密码"),
                texts(home.findViewById(R.id.mine_recyclerView)));
    }

    @Test
    public void staleSessionGoesToLoginOnceWithTheTokenBlanked() {
        signIn("13800000001");
        home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        // The home screen's own start request shows the session is live before the token is
        // spoiled; the next line drains whatever that start queued.
        waitFor(() -> server.requests.contains("/lvorder/v1/ReleaseTask/taskList"));
        shadowOf(home).getNextStartedActivity();
        // commit writes synchronously, so the mine tab's requests below carry the stale token.
        prefs().edit().putString("token", "stale").commit();
        home.findViewById(R.id.home_tab_mine).performClick();
        waitFor(() -> home.isFinishing());
        // Both requests fail on the stale token; the single queued LoginActivity start checked
        // below shows two failures lead to only one trip to login.
        waitFor(() -> server.requests.contains("/lvorder/v1/Receiver/getServiceQQ")
                && server.requests.contains("/lvorder/v1/ReceiveTask/taskList"));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The token is left as an empty string, not removed, so the default null would fail this
        // check.
        assertEquals("", prefs().getString("token", null));
        waitForToast("登录验证已过期");
    }

    @Test
    public void serviceQQRequestWithNoNetworkSaysSo() {
        signIn("13800000001");
        home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        // Going offline before the click makes the tab's service QQ request fail.
        offline();
        home.findViewById(R.id.home_tab_mine).performClick();
        waitForToast("请检查网络");
    }
}
