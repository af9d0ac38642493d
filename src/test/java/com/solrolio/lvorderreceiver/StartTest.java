/*
 * Checks where the splash screen sends the user from the stored preferences: the guide on a first
 * start, login with an expiry toast when a name is kept but the token is blank, and home when
 * signed in. Signed in, it also checks the push token, and a failed check still leads home with a
 * request-failed toast. routeAfterSplash builds the splash screen and steps the paused main looper
 * around its one-second delay.
 */
package com.solrolio.lvorderreceiver;

import android.content.Intent;
import android.os.Looper;

import com.solrolio.lvorderreceiver.Activity.GuidePageActivity;
import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen routes by the stored session after its one-second delay. */
public class StartTest extends AppTestBase {

    private Intent routeAfterSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 900 ms nothing has started; the next 100 ms reaches the full second, showing the
        // route waits for the delay rather than leaving at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensTheGuide() {
        assertEquals(GuidePageActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void blankTokenWithKeptNameOpensLoginWithItsToast() {
        prefs().edit().putString("name", "张三").putString("token", "").commit();
        assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("登录验证已过期,请重新登录"));
    }

    @Test
    public void sessionVerifiesPushTokenAndOpensHome() {
        signIn("13800000001");
        assertEquals(HomePageMainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
        // The push-token check can finish after home is chosen, so it is awaited rather than
        // asserted at once.
        waitFor(() -> server.requests.contains("/lvorder/v1/Receiver/verifyPushToken"));
    }

    @Test
    public void sessionCheckWithNoNetworkOrAnErrorPageSaysTheRequestFailedAndStillOpensHome() throws Exception {
        signIn("13800000001");
        offline();
        assertEquals(HomePageMainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
        waitForToast("网络请求失败");
        // Cleared so the second wait needs a new toast instead of being met by the first.
        ShadowToast.reset();
        serveErrorPage();
        assertEquals(HomePageMainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
        waitForToast("网络请求失败");
    }
}
