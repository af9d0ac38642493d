/*
 * Drives the register screen through Robolectric, starting each case from the login screen's
 * register link so the register activity is launched the way the app launches it. One case fetches
 * an SMS code, follows the send button's sixty-second countdown on the main looper's clock, then
 * registers and finds the new account refused at login while it is pending. Another walks the
 * local form checks one bad field at a time, a third covers no network and an error page, and the
 * last opens the protocol page and fetches its URL.
 */
package com.solrolio.lvorderreceiver;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.ProtocolActivity;
import com.solrolio.lvorderreceiver.Activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering with an SMS code, the local checks, and the user protocol page. */
public class RegisterTest extends AppTestBase {

    /**
     * Kept after openRegister so the pending-account step can type into the same login screen that
     * launched registration.
     */
    private LoginActivity login;
    private RegisterActivity register;

    /**
     * Must run before fill, which reads the register field.
     */
    private void openRegister() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        register = launchNext(login, RegisterActivity.class);
    }

    /**
     * Writes the six fields in form order; an empty string clears a field, which is how the code
     * request leaves the code and passwords blank.
     */
    private void fill(String group, String name, String phone, String code, String password, String again) {
        int[] ids = {R.id.re_groupname, R.id.re_username, R.id.re_phnumber, R.id.re_verify, R.id.re_pwnumber, R.id.re_confirmpw};
        String[] values = {group, name, phone, code, password, again};
        for (int i = 0; i < ids.length; i++) ((EditText) register.findViewById(ids[i])).setText(values[i]);
    }

    @Test
    public void codeCountsDownAndRegisteringSubmitsAPendingAccount() {
        openRegister();
        // The send button also shows the countdown, so its text and enabled state are what the
        // steps below check.
        Button send = register.findViewById(R.id.re_sendcode);
        fill("绿单一组", "周九", "13900000009", "", "", "");
        // smsCode runs the click and returns the code sent for this number, which is later typed
        // into the verify field.
        String code = smsCode("13900000009", send::performClick);
        // The countdown starts only after the send request returns, so the first tick is waited
        // for rather than asserted at once.
        waitFor(() -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // Advancing the paused main looper by one second moves the countdown one step, from 60s to
        // 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", displayed(send));
        // 59 more seconds make 60 in all, after which the button has its label back and can be
        // tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // Same group, name and number as the code request, with matching passwords of at least
        // eight characters so every local check passes.
        fill("绿单一组", "周九", "13900000009", code, "pass12345", "pass12345");
        register.findViewById(R.id.re_next).performClick();
        waitForToast("注册请求已提交,账号审核中");
        // Success closes the register screen, so the next steps return to the login activity kept
        // from openRegister.
        assertTrue(register.isFinishing());

        // the new account waits for review: logging in with it shows the server's message
        ((EditText) login.findViewById(R.id.login_phone)).setText("13900000009");
        ((EditText) login.findViewById(R.id.login_password)).setText("pass12345");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("账号审核中");
    }

    @Test
    public void eachLocalCheckShowsItsOwnMessage() {
        openRegister();
        // Each row is one form with a single bad field and the toast expected for it, while every
        // other field stays valid so the targeted check is the one that fails: the third row's
        // phone has ten digits, the fourth row's code three, the fifth row's password seven
        // characters.
        String[][] cases = {
                {"", "周九", "13900000009", "1234", "pass12345", "pass12345", "请输入组名"},
                {"绿单一组", " ", "13900000009", "1234", "pass12345", "pass12345", "请输入姓名"},
                {"绿单一组", "周九", "1390000000", "1234", "pass12345", "pass12345", "请输入正确手机号"},
                {"绿单一组", "周九", "13900000009", "123", "pass12345", "pass12345", "验证码格式错误"},
                {"绿单一组", "周九", "13900000009", "1234", "pass123", "pass123", "密码长度最少8位"},
                {"绿单一组", "周九", "13900000009", "1234", "pass12345", "pass12346", "密码输入不一致"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3], c[4], c[5]);
            register.findViewById(R.id.re_next).performClick();
            // Read without waiting, since these checks answer the click itself before any request.
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // A ten-digit number is refused before any code request, even with the other fields empty.
        fill("", "", "1390000000", "", "", "");
        register.findViewById(R.id.re_sendcode).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // Neither the six refused registrations nor the refused code request reached the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void sendingTheCodeOrRegisteringWithNoNetworkSaysSoAndAnErrorPageCrashesNothing() throws Exception {
        openRegister();
        offline();
        fill("绿单一组", "周九", "13900000009", "", "", "");
        register.findViewById(R.id.re_sendcode).performClick();
        waitForToast("请检查网络");
        // Cleared so the second wait cannot be met by the toast left from the code request.
        ShadowToast.reset();
        fill("绿单一组", "周九", "13900000009", "1234", "pass12345", "pass12345");
        register.findViewById(R.id.re_next).performClick();
        waitForToast("请检查网络");

        // From here requests get an error page; crashes runs both taps and returns what they
        // threw, which must be nothing.
        serveErrorPage();
        assertEquals(0, crashes(() -> {
            register.findViewById(R.id.re_sendcode).performClick();
            register.findViewById(R.id.re_next).performClick();
        }).size());
        // An error page must not count as a successful registration, which would close the screen.
        assertFalse(register.isFinishing());
    }

    @Test
    public void protocolOpensAndItsBackButtonClosesIt() throws Exception {
        openRegister();
        register.findViewById(R.id.re_protocol).performClick();
        ProtocolActivity protocol = launchNext(register, ProtocolActivity.class);
        assertTrue(texts(protocol.getWindow().getDecorView()).contains("用户协议"));
        WebView web = protocol.findViewById(R.id.webview);
        // The web view's page is fetched directly from its last loaded URL to show that it answers
        // 200 with HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        protocol.findViewById(R.id.out_protocol).performClick();
        assertTrue(protocol.isFinishing());
    }
}
