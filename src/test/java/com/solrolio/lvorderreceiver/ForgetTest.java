/*
 * Drives the forgot-password screen opened from the login screen's link, with the seeded phone
 * 13800000002. The SMS code is read from the line the test server prints. A wrong code is refused,
 * and the right one resets the password, after which only the new password logs in. Local format
 * checks refuse bad input before any request. With the server stopped, both sending the code and
 * resetting toast the network message.
 */
package com.solrolio.lvorderreceiver;

import android.widget.Button;
import android.widget.EditText;

import com.solrolio.lvorderreceiver.Activity.ForgetActivity;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resetting a forgotten password with an SMS code, from the login screen's link. */
public class ForgetTest extends AppTestBase {

    /**
     * The login screen is kept because the first test types on it again once the forget screen has
     * finished.
     */
    private LoginActivity login;
    private ForgetActivity forget;

    private void openForget() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        forget = launchNext(login, ForgetActivity.class);
    }

    /**
     * Fills phone, code, password and confirmation in that order, then taps confirm.
     */
    private void reset(String phone, String code, String password, String again) {
        int[] ids = {R.id.forget_phone, R.id.forget_code, R.id.forget_password, R.id.forget_affirm_password};
        String[] values = {phone, code, password, again};
        for (int i = 0; i < ids.length; i++) ((EditText) forget.findViewById(ids[i])).setText(values[i]);
        forget.findViewById(R.id.forget_affirm).performClick();
    }

    private void logIn(String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void codeResetsThePasswordAndOnlyTheNewOneLogsIn() {
        openForget();
        ((EditText) forget.findViewById(R.id.forget_phone)).setText("13800000002");
        Button send = forget.findViewById(R.id.forget_sendcode);
        // After sending, the button counts down from "60s". The raw text is awaited first; then
        // displayed checks what the button actually draws after any transformation.
        String code = smsCode("13800000002", send::performClick);
        waitFor(() -> "60s".equals(send.getText().toString()));
        assertEquals("60s", displayed(send));

        // A code that surely differs from the real one: "0000", or "1111" when the real code is
        // "0000".
        reset("13800000002", code.equals("0000") ? "1111" : "0000", "newpass99", "newpass99");
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        reset("13800000002", code, "newpass99", "newpass99");
        waitForToast("密码重置成功");
        assertTrue(forget.isFinishing());

        logIn("abc12345");
        waitForToast("账号或密码错误");
        logIn("newpass99");
        waitFor(() -> login.isFinishing());
        launchNext(login, HomePageMainActivity.class);
    }

    @Test
    public void localChecksStopBeforeAnyRequest() {
        openForget();
        // Each row holds a phone, code, password, confirmation and expected toast, and breaks one
        // rule: a 10-digit phone, a 3-digit code, a 7-character password, or a mismatched
        // confirmation. Each toast is read at once because these checks run on the click.
        String[][] cases = {
                {"1380000000", "1234", "newpass99", "newpass99", "请输入正确手机号"},
                {"13800000002", "123", "newpass99", "newpass99", "验证码格式错误"},
                {"13800000002", "1234", "newpass", "newpass", "密码长度最少8位"},
                {"13800000002", "1234", "newpass99", "newpass98", "密码输入不一致"},
        };
        for (String[] c : cases) {
            reset(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) forget.findViewById(R.id.forget_phone)).setText("1380000000");
        forget.findViewById(R.id.forget_sendcode).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void sendingTheCodeOrTheResetWithNoNetworkSaysSo() {
        openForget();
        offline();
        ((EditText) forget.findViewById(R.id.forget_phone)).setText("13800000002");
        forget.findViewById(R.id.forget_sendcode).performClick();
        waitForToast("请检查网络");
        // Clears the first toast so the second wait needs a new one from the reset.
        ShadowToast.reset();
        reset("13800000002", "1234", "newpass99", "newpass99");
        waitForToast("请检查网络");
        assertFalse(forget.isFinishing());
    }
}
