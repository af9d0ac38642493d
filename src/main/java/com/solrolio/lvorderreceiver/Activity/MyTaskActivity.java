/*
 * Shows four task-status tabs, each backed by a fragment in a ViewPager, with a thin indicator
 * image under the tab titles that slides as pages are dragged. onCreate sizes the indicator from
 * the screen width, then builds the views and pager, then asks the server for the tab titles. The
 * page-change listener and the tab click handler share mCurrentPageIndex and the width fields to
 * place the indicator and bold the selected title. A server reply coded 107, -1 or 119 clears the
 * stored token and sends the user to the login screen.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Fragment.InReviewFragment;
import com.solrolio.lvorderreceiver.Fragment.NotQualifiedFragment;
import com.solrolio.lvorderreceiver.Fragment.StocksFragment;
import com.solrolio.lvorderreceiver.Fragment.TimeoutFragment;
import com.solrolio.lvorderreceiver.Model.MyTaskModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyTaskActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tv_inreview,tv_notqualified,tv_stocks,tv_timeout;
    private ViewPager mViewPager;
    private List<Fragment> mDatas;
    /**
     * Last selected page, starting at 0 and written only in onPageSelected; onPageScrolled pairs
     * it with the leftmost visible page to tell which way a drag is heading.
     */
    private int mCurrentPageIndex;
    private FragmentPagerAdapter mAdapter;
    private ImageView mTabline;
    /**
     * One-eighth, one-sixteenth and one-quarter of the screen width in pixels, truncated by
     * integer division; on a 1080 px screen they are 135, 67 and 270, so a bar 1/8 wide with a
     * 1/16 margin has 1/16 free on each side inside a quarter-wide slot.
     */
    private int tablin1_8,tablin1_16,tablin1_4;
    private ImageButton imageBtn_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_layout);

        //我的任务的4个标签栏下面的下划线
        initTablin();
        //初始化控件
        initView();
        // Runs last because its callback writes to the title TextViews that initView looks up.
        initData();
    }


    private void initTablin(){
        //获得动画方块的视图
        mTabline = findViewById(R.id.id_iv_tabline);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // All three widths come from the same widthPixels, so the indicator geometry stays
        // proportional on any screen.
        tablin1_8 = displayMetrics.widthPixels / 8;
        tablin1_16 = displayMetrics.widthPixels/16;
        tablin1_4 = displayMetrics.widthPixels / 4;
        ViewGroup.LayoutParams lp = mTabline.getLayoutParams();
        //设置方块的宽度为屏幕宽度的八分之一
        lp.width = tablin1_8;
        // The params object is changed in place and then set again so the view is laid out with
        // the new width.
        mTabline.setLayoutParams(lp);
    }
    private void initData(){
        String url = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+getResources().getString(R.string.version)+"/ReceiveTask/taskStatus";

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // Missing values fall back to empty strings, which are still sent in the request.
        String userId = sharedPreferences.getString("userId", "");
        String token = sharedPreferences.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        // The callback runs off the main thread, so every toast and view change below goes through
        // runOnUiThread.
        new HttpUtil().postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyTaskActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread before switching threads; an OkHttp body
                // can be read only once.
                final String responseData = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyTaskModel myTaskModel = GsonUtil.fromJson(responseData, MyTaskModel.class);
                        // A reply Gson cannot parse, or one without a code, is dropped with no
                        // message.
                        if (myTaskModel == null || myTaskModel.getCode() == null) return;
                        List<MyTaskModel.MyList> mlist = myTaskModel.getMlist();
                        // A code that is not numeric makes Integer.parseInt throw.
                        switch (Integer.parseInt(myTaskModel.getCode())) {
                            // Assumes mlist holds at least four entries in the same order as the
                            // pages in mDatas: in review, stocks, not qualified, timeout; a
                            // shorter list throws IndexOutOfBoundsException.
                            case 100:
                                tv_inreview.setText(mlist.get(0).getTitle());
                                tv_stocks.setText(mlist.get(1).getTitle());
                                tv_notqualified.setText(mlist.get(2).getTitle());
                                tv_timeout.setText(mlist.get(3).getTitle());
                                break;
                            case 107:
                            case -1:
                            case 119:
                                // These codes open the login screen, show the server message,
                                // overwrite the stored token with an empty string and finish this
                                // activity so Back does not return here.
                                Intent intent = new Intent(MyTaskActivity.this, LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(MyTaskActivity.this, myTaskModel.getMessage(), Toast.LENGTH_SHORT).show();
                                Map<String, String> map = new HashMap<>();
                                map.put("token", "");
                                DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
                                finish();
                                break;
                            // Any other code only shows the server message and leaves the titles
                            // as they are.
                            default:
                                Toast.makeText(MyTaskActivity.this, myTaskModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            }
        });
    }

    private void initView(){
        imageBtn_back = findViewById(R.id.my_back);
        imageBtn_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            back();
        }
    });

        mViewPager = findViewById(R.id.mytask_viewpager);
        tv_inreview = findViewById(R.id.in_review);
        tv_notqualified = findViewById(R.id.not_qualified);
        tv_stocks = findViewById(R.id.stocks);
        tv_timeout = findViewById(R.id.miss_timeout);
        //添加TextView监听动画
        tv_inreview.setOnClickListener(this);
        tv_notqualified.setOnClickListener(this);
        tv_stocks.setOnClickListener(this);
        tv_timeout.setOnClickListener(this);
        //将我的任务初始化为选中状态
        tv_inreview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mDatas = new ArrayList<>();
        mDatas.clear();
        StocksFragment stocksFragment = new StocksFragment();
        InReviewFragment inReviewFragment = new InReviewFragment();
        NotQualifiedFragment notQualifiedFragment = new NotQualifiedFragment();
        TimeoutFragment timeoutFragment = new TimeoutFragment();

        // The order of these adds fixes page indexes 0 to 3, which onClick, onPageSelected and the
        // title assignment in initData all rely on.
        mDatas.add(inReviewFragment);
        mDatas.add(stocksFragment);
        mDatas.add(notQualifiedFragment);
        mDatas.add(timeoutFragment);

        // Returns the same prebuilt fragment for each position instead of creating a new one.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }

            @Override
            public int getCount() {
                return mDatas.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        initViewPager();
    }
    private void initViewPager(){
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * position:当前显示的最左侧页面 positionOffset:页面偏移的百分比 positionOffsetPixels:页面偏移的像素
             */
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The cast requires the indicator's parent to be a LinearLayout, or a
                // ClassCastException is thrown.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline.getLayoutParams();
                // Dragging right from page 0: with tablin1_4 = 270 and tablin1_16 = 67, halfway
                // gives offset 0.5 and leftMargin 0.5*270+67 = 202.
                if (mCurrentPageIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * tablin1_4 + tablin1_16);
                } else if (mCurrentPageIndex == 1 && position == 0) {// 1->0
                    // Dragging back from page 1 reports position 0, with the offset falling from 1
                    // toward 0; the margin starts at 1*270+67 = 337 and at offset 0.5 it is
                    // 337-135 = 202, the same point as the forward drag.
                    lp.leftMargin = (int) (mCurrentPageIndex * tablin1_4 + tablin1_16 + (positionOffset - 1) * tablin1_4);
                } else if (mCurrentPageIndex == 1 && position == 1) {// 1->2
                    // Rightward drags keep the pattern page*quarter + sixteenth + offset*quarter,
                    // so each page's resting margin is its index times a quarter plus one
                    // sixteenth.
                    lp.leftMargin = (int) (mCurrentPageIndex * tablin1_4 + tablin1_16 + positionOffset
                            * tablin1_4);
                } else if (mCurrentPageIndex == 2 && position == 1) {// 2->1
                    lp.leftMargin = (int) (mCurrentPageIndex * tablin1_4 + tablin1_16 + (positionOffset - 1)
                            * tablin1_4);
                } else if (mCurrentPageIndex == 2 && position == 2) {// 2->3
                    lp.leftMargin = (int) (mCurrentPageIndex * tablin1_4 + tablin1_16 + positionOffset
                            * tablin1_4);
                } else if (mCurrentPageIndex == 3 && position == 2) {// 3->2
                    // No branch matches page 3 with position 3, so the margin stays where the last
                    // drag left it.
                    lp.leftMargin = (int) (mCurrentPageIndex * tablin1_4 + tablin1_16 + (positionOffset - 1)
                            * tablin1_4);
                }

                // Setting the params again makes the indicator move to the new margin.
                mTabline.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // resetTextView bolds the in-review title and normalizes the others, so cases 1 to
                // 3 un-bold it again and bold their own title.
                resetTextView();
                //设置标题字体
                switch (position) {
                    case 0:
                        tv_inreview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    case 1:
                        tv_inreview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tv_stocks.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    case 2:
                        tv_inreview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tv_notqualified.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    case 3:
                        tv_inreview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tv_timeout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                }
                // Updated after the titles are styled; the next onPageScrolled call reads it to
                // choose a branch.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    private void back() {
            finish();

    }
    //标题字体初始化：审核中为粗体，其余为正常字体
    private void resetTextView(){
        tv_inreview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_notqualified.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_stocks.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_timeout.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onClick(View v) {
        // setCurrentItem with false jumps without the smooth scroll, and onPageSelected then
        // restyles the titles.
        switch (v.getId()) {
            case R.id.in_review:
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.stocks:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.not_qualified:
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.miss_timeout:
                mViewPager.setCurrentItem(3, false);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabline.getLayoutParams();
                // Puts the indicator at the fourth slot: 67+270+270+270 = 877 px on a 1080 px
                // screen, the same margin the scroll branches give for page 3.
                lp.leftMargin = tablin1_16 + tablin1_4 + tablin1_4 + tablin1_4;
                mTabline.setLayoutParams(lp);
                break;
        }
    }
}
