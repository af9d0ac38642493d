/*
 * Signs in, opens the home screen and taps each tab in turn, ending back on the hall. After each
 * tap it waits for that tab's title and asserts that none of the other three titles is visible in
 * the container, so only one tab's screen shows at a time.
 */
package com.solrolio.lvorderreceiver;

import android.view.View;

import com.solrolio.lvorderreceiver.Activity.HomePageMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen's four tabs switch between the hall, tasks in progress, ranking and mine. */
public class HomeTabsTest extends AppTestBase {

    @Test
    public void tabsSwitchBetweenTheFourScreens() {
        signIn("13800000001");
        HomePageMainActivity home = Robolectric.buildActivity(HomePageMainActivity.class).setup().get();
        View container = home.findViewById(R.id.home_container);
        // The hall is the tab shown first; waiting for it makes sure the first screen has loaded
        // before switching.
        waitFor(() -> texts(container).contains("任务大厅"));

        int[] tabs = {R.id.home_tab_underway, R.id.home_tab_ranking, R.id.home_tab_mine, R.id.home_tab_canorder};
        String[] titles = {"进行中", "本月排行", "我的钱包", "任务大厅"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            final String title = titles[i];
            waitFor(() -> texts(container).contains(title));
            List<String> shown = texts(container);
            // texts skips views that are not visible, so a hidden tab screen's title does not
            // count.
            for (String other : titles) {
                if (!other.equals(title)) assertFalse(other + " still shown under " + title + ": " + shown, shown.contains(other));
            }
        }
    }
}
