/*
 * Switches between five last-month ranking pages in a ViewPager, each tied to one of five tab
 * labels. onCreateView finds the labels and pager in initView, then initViewPager fills the page
 * list and sets the adapter and page listener. Tapping a label jumps to its page without
 * animation. Selecting a page, by tap or swipe, restyles the labels so the selected one is bold
 * and white and the rest are normal and color_4d. The page order in rank_Datas must match the
 * positions used in onClick and onPageSelected.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.Model.StringModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RankLastMonthFragment extends Fragment implements View.OnClickListener{



    private ArrayList<StringModel> platformList = new ArrayList<>();
    private View view;

    private TextView txt_rank;
    private TextView txt_positive;
    private TextView txt_attendance;
    private TextView txt_excellent;
    private TextView txt_vip;
    private ViewPager viewPager;
    /**
     * Child fragments in page order: 0 rank list, 1 positive, 2 attendance, 3 excellent, 4 vip.
     */
    private List<Fragment> rank_Datas =new ArrayList<Fragment>();
    /**
     * Adapter over rank_Datas; its count is the list's size, 5 once initViewPager has run.
     */
    private FragmentPagerAdapter mAdapter;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_rank_last_month, container, false);
        initView(view);
        initViewPager(view);


        return view;
    }

    private void initViewPager(View view) {
        // Cleared first because onCreateView runs again whenever the view is recreated, and
        // appending five more pages would double the count.
        rank_Datas.clear();
        LastMonthRankListFragment listFragment = new LastMonthRankListFragment();
        LastMonthPositiveFragment positiveFragment = new LastMonthPositiveFragment();
        LastMonthAttendanceFragment attendanceFragment = new LastMonthAttendanceFragment();
        LastMonthExcellentFragment excellentFragment = new LastMonthExcellentFragment();
        LastMonthVipFragment vipFragment = new LastMonthVipFragment();


        rank_Datas.add(listFragment);
        rank_Datas.add(positiveFragment);
        rank_Datas.add(attendanceFragment);
        rank_Datas.add(excellentFragment);
        rank_Datas.add(vipFragment);
        // A limit of 5 keeps up to five pages on either side of the current one, which covers all
        // five pages, so pages are not torn down when the user moves away from them.
        viewPager.setOffscreenPageLimit(5);

        //设置适配器
        LogUtil.d("ranklastmonthFragment","rank_Datas = " +rank_Datas.size());
        // Built on getChildFragmentManager so the pages belong to this fragment; getItem returns
        // the stored instance for the position.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return rank_Datas.get(position);
            }
            @Override
            public int getCount() {
                return rank_Datas.size();
            }
        };
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // resetTextView leaves the first label bold and white, so each case other than 0
                // turns it back to normal before highlighting its own label; case 0 only repeats
                // what the reset did.
                resetTextView();
                switch (position) {
                    case 0: {
                        txt_rank.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txt_rank.setTextColor(getContext().getResources().getColor(R.color.white));
                        break;
                    }
                    case 1: {
                        txt_positive.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txt_positive.setTextColor(getContext().getResources().getColor(R.color.white));
                        txt_rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txt_rank.setTextColor(getContext().getResources().getColor(R.color.color_4d));
                        break;
                    }
                    case 2: {
                        txt_attendance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txt_attendance.setTextColor(getContext().getResources().getColor(R.color.white));
                        txt_rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txt_rank.setTextColor(getContext().getResources().getColor(R.color.color_4d));
                        break;
                    }
                    case 3: {
                        txt_excellent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txt_excellent.setTextColor(getContext().getResources().getColor(R.color.white));
                        txt_rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txt_rank.setTextColor(getContext().getResources().getColor(R.color.color_4d));
                        break;
                    }
                    case 4: {
                        txt_vip.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txt_vip.setTextColor(getContext().getResources().getColor(R.color.white));
                        txt_rank.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txt_rank.setTextColor(getContext().getResources().getColor(R.color.color_4d));
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }
    /**
     * Puts every label in the unselected style except the first, which stays bold and white;
     * onPageSelected corrects the first label for the other pages.
     */
    private void resetTextView() {

        txt_rank.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txt_positive.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        txt_attendance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        txt_excellent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        txt_vip.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        txt_rank.setTextColor(getContext().getResources().getColor(R.color.white));
        txt_positive.setTextColor(getContext().getResources().getColor(R.color.color_4d));
        txt_attendance.setTextColor(getContext().getResources().getColor(R.color.color_4d));
        txt_excellent.setTextColor(getContext().getResources().getColor(R.color.color_4d));
        txt_vip.setTextColor(getContext().getResources().getColor(R.color.color_4d));

    }
    //initView
    private void initView(View view) {
        //viewpager
        viewPager = view.findViewById(R.id.rank_viewpager);

        txt_rank = view.findViewById(R.id.last_month_rank_money);
        txt_positive = view.findViewById(R.id.last_month_positive);
        txt_attendance = view.findViewById(R.id.last_month_attendance);
        txt_excellent = view.findViewById(R.id.last_month_excellent);
        txt_vip = view.findViewById(R.id.last_month_vip);

        // All five labels share this fragment's onClick, which maps each view id to a page index.
        txt_rank.setOnClickListener(this);
        txt_positive.setOnClickListener(this);
        txt_attendance.setOnClickListener(this);
        txt_excellent.setOnClickListener(this);
        txt_vip.setOnClickListener(this);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.last_month_rank_money:{
                // false skips the scroll animation; when the page changes, the listener still gets
                // onPageSelected and restyles the labels.
                viewPager.setCurrentItem(0,false);
                break;
            }
            case R.id.last_month_positive:{
                viewPager.setCurrentItem(1,false);
                break;
            }
            case R.id.last_month_attendance:{
                viewPager.setCurrentItem(2,false);
                break;
            }
            case R.id.last_month_excellent:{
                viewPager.setCurrentItem(3,false);
                break;
            }
            case R.id.last_month_vip:{
                viewPager.setCurrentItem(4,false);
                break;
            }
        }
    }
}
