/*
 * Drives the change-password screen against the test server with the seeded account. Each test
 * signs in through the base class, fills the old, new and confirmation fields and taps confirm. It
 * then checks the toast, whether the screen finishes, and whether the server's request log holds
 * an updatePwd call. The first test reaches the screen through the mine tab's menu, then proves
 * the old password no longer logs in and the new one does. The others build the screen directly to
 * cover local checks, a stale session, and failures from no network or an HTML error page.
 */
package com.solrolio.lvorderreceiver;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solrolio.lvorderreceiver.Activity.ChangePasswordActivity;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password from the mine tab's menu. */
public class ChangePasswordTest extends AppTestBase {

    /**
     * The same new password goes into both the new and the confirmation field, so only the
     * old-password check or the format check can refuse it. The click on confirm is what runs the
     * checks and sends any request.
     */
    private static void change(ChangePasswordActivity screen, String old, String password) {
        ((EditText) screen.findViewById(R.id.ch_oldpassword)).setText(old);
        ((EditText) screen.findViewById(R.id.ch_newpassword)).setText(password);
        ((EditText) screen.findViewById(R.id.ch_affnewpassword)).setText(password);
        screen.findViewById(R.id.ch_affirm).performClick();
    }

    /**
     * Uses a fresh login screen each time and returns it, so the caller can wait for it to finish
     * or for its toast.
     */
    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void serverChecksTheOldPasswordAndTheNewOneLogsIn() {
        signIn("13800000001");
        HomePageMainActivity home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        home.findViewById(R.id.home_tab_mine).performClick();
        // The menu list is only found once the mine tab's content is shown, so wait for it before
        // looking it up.
        waitFor(() -> home.findViewById(R.id.mine_recyclerView) != null);
        RecyclerView menu = home.findViewById(R.id.mine_recyclerView);
        // Entry 5 may lie below the visible rows and have no view holder until it is scrolled into
        // view.
        menu.scrollToPosition(5);
        waitFor(() -> menu.findViewHolderForAdapterPosition(5) != null);
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        ChangePasswordActivity screen = launchNext(home, ChangePasswordActivity.class);

        // "abc12399" differs from the seeded "abc12345", so the server refuses the change; the
        // screen must stay open for a second try on the same instance.
        change(screen, "abc12399", "newpass99");
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing());
        change(screen, "abc12345", "newpass99");
        waitForToast("密码修改成功");
        assertTrue(screen.isFinishing());

        // After the change the old password must fail at the server and the new one must log in
        // and start the home screen.
        logIn("abc12345");
        waitForToast("账号或密码错误");
        LoginActivity login = logIn("newpass99");
        waitFor(login::isFinishing);
        launchNext(login, HomePageMainActivity.class);
    }

    @Test
    public void shortPasswordIsRefusedLocally() {
        signIn("13800000001");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // "pass123" has seven characters. The format toast is read at once without waiting, and
        // the request log must show no updatePwd call.
        change(screen, "abc12345", "pass123");
        assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("/lvorder/v1/Receiver/updatePwd"));
    }

    @Test
    public void staleSessionGoesToLoginWithTheTokenBlanked() {
        signIn("13800000001");
        // A token the server never issued makes the update fail its session check. The screen must
        // then start login, finish, and leave the token as an empty string rather than removing
        // it; the null default would expose a removal.
        prefs().edit().putString("token", "stale").commit();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        change(screen, "abc12345", "newpass99");
        waitForToast("登录验证已过期");
        launchNext(screen, LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("", prefs().getString("token", null));
    }

    @Test
    public void mismatchedConfirmationIsRefusedAndFailuresLeaveTheScreenOpen() throws Exception {
        signIn("13800000001");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.ch_oldpassword)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.ch_newpassword)).setText("newpass99");
        ((EditText) screen.findViewById(R.id.ch_affnewpassword)).setText("newpass98");
        // "newpass98" does not match "newpass99", so the mismatch toast comes at once and nothing
        // is sent.
        screen.findViewById(R.id.ch_affirm).performClick();
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("/lvorder/v1/Receiver/updatePwd"));

        // offline stops the server, so the request fails to connect and the screen toasts the
        // network message.
        offline();
        change(screen, "abc12345", "newpass99");
        waitForToast("请检查网络");
        serveErrorPage();
        change(screen, "abc12345", "newpass99");
        // Runs 1.5 s of looper time in 100 ms steps, then waits 300 ms of real time for the OkHttp
        // thread's answer to be posted, and drains the looper once more before checking that the
        // 502 page did not close the screen.
        for (int i = 0; i < 15; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }
}
