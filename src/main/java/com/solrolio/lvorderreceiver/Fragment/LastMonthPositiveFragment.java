/*
 * Shows last month's positive award: three bonus tiers with their task thresholds, a progress bar
 * for the current user, and the ranking list. onCreateView binds the views and an empty-list
 * adapter, then posts a ranking request whose OkHttp callback runs off the main thread and posts
 * all view changes through runOnUiThread. On success the tier texts are set, the entry whose
 * receiver id matches the stored user id drives the bar's width, text and colours, and the list is
 * replaced and sized to fit every row. The bar is two views: gradual_bottom is the full track and
 * gradual_top is resized over it to show progress.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.RankPositiveBonusAdapter;
import com.solrolio.lvorderreceiver.Model.LastMonthRankModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 类描述：fragment 用来显示上月积极奖信息
 */

public class LastMonthPositiveFragment extends Fragment {
    /**
     * gradual_bottom is the full-width track and gradual_top is the part resized to show progress.
     */
    private View view, gradual_bottom, gradual_top;
    private TextView txt_bonus_number, txt_bonus_rule, txt_bonus_number2, txt_bonus_rule2, txt_bonus_number3, txt_bonus_rule3;
    private TextView txt_title_type;//奖项名
    private TextView positive_gradual_view_text;//奖项统计  完成度
    private RecyclerView recyclerView;
    private RankPositiveBonusAdapter adapter;
    /**
     * Shared with the adapter; refilled in place on each successful response.
     */
    public List<LastMonthRankModel.PositiveRankingBean> positiveRankingBeans = new ArrayList<>();
    private String userId;
    private View celiang_view;//底部线

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs first because the response callback writes to the views and the adapter it
        // creates.
        view = inflater.inflate(R.layout.layout_last_month_positive_award,container,false);
        initView(view);
        initRankListRViewData();
        return view;
    }

    /**
     * 初始化排名数据
     */
    private void initRankListRViewData() {
        //获取手机SharedPreferences中信息
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // Declared final so the anonymous callback can compare ranking entries against it.
        final String userId1 = sharedPreferences.getString("userId", "");
        userId = userId1;
        String token = sharedPreferences.getString("token", "");

        //获取网络请求地址
        String address = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReceiverBill/getRankingList";
        //设置参数
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId1);
        params.put("token", token);
        // The month parameter is always sent as the fixed string "2".
        params.put("month", "2");
        //发起请求
        HttpUtil httpUtil = new HttpUtil();
        // Network failure only shows a toast; nothing on screen is reset.
        httpUtil.postHttpRequest(address, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A detached fragment has no activity, so the toast is skipped.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取请求返回的数据
                String responseStr = response.body().string();
                LogUtil.d("LsatMonthRankListFragment", "response  =  " + responseStr);
                //数据解析
                final LastMonthRankModel lastMonthRankModel = GsonUtil.fromJson(responseStr, LastMonthRankModel.class);
                // An unparseable body ends the callback without any message.
                if (lastMonthRankModel == null) return;
                final List<LastMonthRankModel.PositiveRankingBean> aLists = lastMonthRankModel.getPositiveRanking();
                // Updates happen only when the code is 100 and the positive list is present.
                if (lastMonthRankModel.getCode() == 100 && aLists != null) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tier amounts and thresholds come straight from the model,
                                // one pair of texts per tier.
                                txt_bonus_number.setText("奖金：" + lastMonthRankModel.getPositiveAward1() + "元");
                                txt_bonus_rule.setText("条件：每月任务量超过" + lastMonthRankModel.getQuantity1() + "条即可获得");
                                txt_bonus_number2.setText("奖金：" + lastMonthRankModel.getPositiveAward2() + "元");
                                txt_bonus_rule2.setText("条件：每月任务量超过" + lastMonthRankModel.getQuantity2() + "条即可获得");
                                txt_bonus_number3.setText("奖金：" + lastMonthRankModel.getPositiveAward3() + "元");
                                txt_bonus_rule3.setText("条件：每月任务量超过" + lastMonthRankModel.getQuantity3() + "条即可获得");

                                // Every entry is scanned; entries not belonging to the user are
                                // skipped, and if none match, the progress bar keeps its layout
                                // defaults.
                                for (int i = 0; i < aLists.size(); i++){
                                    // If the user appears more than once, each match redraws the
                                    // bar and the last one wins.
                                    if(aLists.get(i).getReceiverId().equals(userId1)){
                                        // The quantities arrive as strings; Integer.parseInt
                                        // throws NumberFormatException on text that is not a plain
                                        // integer, which ends this UI task before the list
                                        // refresh.
                                        int quantity = Integer.parseInt(aLists.get(i).getQuantity());
                                        int threshold1 = Integer.parseInt(lastMonthRankModel.getQuantity1());
                                        int threshold2 = Integer.parseInt(lastMonthRankModel.getQuantity2());
                                        int threshold3 = Integer.parseInt(lastMonthRankModel.getQuantity3());

                                        // The same layout params object is edited and reapplied in
                                        // whichever tier branch runs.
                                        ViewGroup.LayoutParams lp = gradual_top.getLayoutParams();
                                      // The tier is chosen by where quantity falls among the
                                      // thresholds. With thresholds 50, 100 and 200, a quantity of
                                      // 30 takes the first branch, 80 the second, 150 the third,
                                      // and 200 or more the last.
                                      if(quantity < threshold1){ //完成度是第一层
                                          // The bar fills in proportion to progress toward the
                                          // first threshold. For example, quantity=30, quantity1=50
                                          // and a 600 px track give 30*600/50 = 360 px. Division is
                                          // in double, so quantity*width does not truncate before
                                          // the ratio.
                                          lp.width = (int) (quantity*gradual_bottom.getWidth()/(Double.valueOf(lastMonthRankModel.getQuantity1())));
                                          gradual_top.setLayoutParams(lp);
                                          // Shows progress as quantity over the current tier's
                                          // threshold, e.g. "30/50".
                                          positive_gradual_view_text.setText(quantity+"/"+lastMonthRankModel.getQuantity1());
                                          // Each tier switches both the track and the fill to its
                                          // own pair of backgrounds, so the colour marks the tier
                                          // as well as the width.
                                          gradual_bottom.setBackgroundResource(R.drawable.gradual_background_1);
                                          gradual_top.setBackgroundResource(R.drawable.gradual_background_1_top);
                                      }else if(quantity >= threshold1 && quantity < threshold2){//完成度是第二层
                                          // Progress is measured against the second threshold from
                                          // zero, not from the first. For example, quantity=80,
                                          // quantity2=100 and a 600 px track give 480 px.
                                          lp.width = (int) (quantity*gradual_bottom.getWidth()/(Double.valueOf(lastMonthRankModel.getQuantity2())));
                                          gradual_top.setLayoutParams(lp);
                                          positive_gradual_view_text.setText(quantity+"/"+lastMonthRankModel.getQuantity2());
                                          gradual_bottom.setBackgroundResource(R.drawable.gradual_background_2);
                                          gradual_top.setBackgroundResource(R.drawable.gradual_background_2_top);
                                      }else if(quantity >= threshold2 && quantity < threshold3){//完成度是第三层
                                          // Same scale against the third threshold. For example,
                                          // quantity=150, quantity3=200 and a 600 px track give
                                          // 450 px.
                                          lp.width = (int) (quantity*gradual_bottom.getWidth()/(Double.valueOf(lastMonthRankModel.getQuantity3())));
                                          gradual_top.setLayoutParams(lp);
                                          positive_gradual_view_text.setText(quantity+"/"+lastMonthRankModel.getQuantity3());
                                          gradual_bottom.setBackgroundResource(R.drawable.gradual_background_3);
                                          gradual_top.setBackgroundResource(R.drawable.gradual_background_3_top);
                                      }else{ //已完成第三层
                                          // Once quantity reaches quantity3 the bar is drawn full
                                          // width and the count text is blanked.
                                          lp.width = gradual_bottom.getWidth();
                                          gradual_top.setLayoutParams(lp);
                                          // A single space blanks the counter once all tiers are
                                          // reached.
                                          positive_gradual_view_text.setText(" ");
                                          gradual_bottom.setBackgroundResource(R.drawable.gradual_background_4);
                                          gradual_top.setBackgroundResource(R.drawable.gradual_background_4_top);
                                      }
                                    }
                                }
                                // Clearing before adding keeps repeated responses from duplicating
                                // rows.
                                positiveRankingBeans.clear();
                                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                                // The list is sized as row count times the measuring line's
                                // height, e.g. 6 entries with a 40 px line give 240 px.
                                lp.height = celiang_view.getHeight() * aLists.size(); //计算item tab的高度
                                recyclerView.setLayoutParams(lp);
                                positiveRankingBeans.addAll(aLists);
                                LogUtil.d("RankThisMonthFragment", "size  =   " + positiveRankingBeans.size());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     * @param view
     */
    private void initView(View view) {
        txt_bonus_number = view.findViewById(R.id.positive_bonus_1);
        txt_bonus_rule = view.findViewById(R.id.positive_rule_1);
        txt_bonus_number2 = view.findViewById(R.id.positive_bonus_2);
        txt_bonus_rule2 = view.findViewById(R.id.positive_rule_2);
        txt_bonus_number3 = view.findViewById(R.id.positive_bonus_3);
        txt_bonus_rule3 = view.findViewById(R.id.positive_rule_3);
        positive_gradual_view_text = view.findViewById(R.id.positive_gradual_view_text);
        txt_title_type = view.findViewById(R.id.last_month_type_positive);
        recyclerView = view.findViewById(R.id.last_month_recyclerview_positive);
        gradual_bottom = view.findViewById(R.id.positive_gradual_view);
        gradual_top = view.findViewById(R.id.positive_gradual_view_top);
        celiang_view = view.findViewById(R.id.celiang_view_positive);

        txt_title_type.setText("积极奖名单");

        //初始化Recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the list shows its rows through the explicit height set
        // after loading.
        recyclerView.setNestedScrollingEnabled(false);
        userId = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE).getString("userId", "");
        // The adapter gets the current user id together with the backing list.
        adapter = new RankPositiveBonusAdapter(positiveRankingBeans, userId);
        recyclerView.setAdapter(adapter);
    }
}
