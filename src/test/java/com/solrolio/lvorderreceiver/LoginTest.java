/*
 * Exercises the login screen against the seeded server. A good login stores the session fields and
 * opens the home screen. A bad phone or short password is refused before any request. A wrong
 * password, a pending account, no network and an HTML error page each toast a message and leave
 * the screen open.
 */
package com.solrolio.lvorderreceiver;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in on the login screen. */
public class LoginTest extends AppTestBase {

    /**
     * Built on the first logIn and reused, so the toasts and started activities of successive
     * attempts all belong to one screen.
     */
    private LoginActivity login;

    private void logIn(String phone, String password) {
        if (login == null) login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void seededUserLogsInAndTheSessionIsStored() {
        logIn("13800000001", "abc12345");
        waitFor(() -> login.isFinishing());
        launchNext(login, HomePageMainActivity.class);
        SharedPreferences p = prefs();
        assertFalse(p.getString("token", "").isEmpty());
        assertEquals("1", p.getString("userId", null));
        assertEquals("张三", p.getString("name", null));
        assertEquals("avatar/u1.png", p.getString("mineTopPic", null));
        // createTime is stored as a date in the form yyyy-mm-dd.
        assertTrue(p.getString("createTime", "").matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void badPhoneOrShortPasswordIsRefusedBeforeAnyRequest() {
        // A 10-digit phone and a 7-character password are both refused on the click. The toasts
        // need no waiting, the request log stays empty, and no activity is started.
        logIn("1380000000", "abc12345");
        assertTrue(ShadowToast.showedToast("请输入正确手机号"));
        logIn("13800000001", "abc1234");
        assertTrue(ShadowToast.showedToast("请输入正确格式的密码"));
        assertTrue(server.requests.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndPendingAccountShowTheServersMessage() {
        logIn("13800000001", "abc12346");
        waitForToast("账号或密码错误");
        logIn("13800000006", "abc12345");
        waitForToast("账号审核中");
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void failedLoginsShowTheirMessageAndLeaveNoNetworkThreadWaiting() throws Exception {
        logIn("13800000001", "abc12346");
        waitForToast("账号或密码错误");
        offline();
        logIn("13800000001", "abc12345");
        waitForToast("请检查网络");
        serveErrorPage();
        logIn("13800000001", "abc12345");
        waitForToast("服务器错误");
        // After the failures, no OkHttp thread may have Looper.loop on its stack. Such a thread
        // would be running a message loop and never finish its call.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().startsWith("OkHttp")) {
                for (StackTraceElement e : t.getValue()) {
                    assertFalse(t.getKey().getName(), e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop"));
                }
            }
        }
        assertFalse(login.isFinishing());
    }
}
