/*
 * Hosts the four main tabs in one container and swaps between them with fragment transactions
 * driven by a RadioGroup. TAB_IDS, tabs and fragments are parallel arrays indexed 0 to 3, so one
 * index ties a radio button to its fragment and its fragment tag. onCreate first picks up any
 * fragments the manager restored by tag, then wires the group. showTab hides the other fragments,
 * recolours the tab labels and either adds or shows the chosen one. The current field lets a
 * repeated selection return early.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrolio.lvorderreceiver.Fragment.CanOrderFragment;
import com.solrolio.lvorderreceiver.Fragment.MineFragment;
import com.solrolio.lvorderreceiver.Fragment.RankingFragment;
import com.solrolio.lvorderreceiver.Fragment.UnderWayFragment;
import com.solrolio.lvorderreceiver.R;

/**
 * Home screen: four bottom tabs (接单, 进行中, 排行, 我的). Each fragment is added the first time its
 * tab is chosen and afterwards only hidden and shown, so it keeps its state.
 */
public class HomePageMainActivity extends BaseActivity {
    /**
     * The order here fixes the tab index used by tabs, fragments, the tag suffix and the switch in
     * newFragment, so all four must be changed together.
     */
    private static final int[] TAB_IDS = {R.id.home_tab_canorder, R.id.home_tab_underway,
            R.id.home_tab_ranking, R.id.home_tab_mine};

    private Fragment[] fragments = new Fragment[4];
    private RadioButton[] tabs = new RadioButton[4];
    /**
     * -1 matches no tab, so the first showTab call always goes through.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < 4; i++) {
            tabs[i] = findViewById(TAB_IDS[i]);
            // After a recreation the manager has put the added fragments back already.
            fragments[i] = fragmentManager.findFragmentByTag("home_tab" + i);
        }
        RadioGroup radioGroup = findViewById(R.id.home_tabs);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < 4; i++) {
                    // Only the matching index calls showTab; a checked id outside TAB_IDS does
                    // nothing.
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // Selects the first tab at start; the selection reaches showTab through the listener above
        // when the checked id changes.
        radioGroup.check(TAB_IDS[0]);
    }

    private void showTab(int index) {
        // Prevents a second transaction when the same tab is reported again.
        if (index == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 4; i++) {
            // The null check skips tabs that have never been opened, since a fragment that was
            // never added cannot be hidden.
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
            // The chosen label takes colorAccent and the other three take the fixed colour
            // 0xFF4D4D4D, so every label is reset on each switch.
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.colorAccent) : 0xFF4D4D4D);
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            // Added with its tag, so a later recreation finds it in onCreate and does not create
            // it again.
            transaction.add(R.id.home_container, fragments[index], "home_tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        // Set after commit, so the next call with the same index is ignored.
        current = index;
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new CanOrderFragment();
            case 1:
                return new UnderWayFragment();
            case 2:
                return new RankingFragment();
            // Index 3 lands here, as would any index the switch does not list.
            default:
                return new MineFragment();
        }
    }
}
