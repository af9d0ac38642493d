/*
 * Shows last month's excellent-award list: onCreateView first binds the views and an adapter over
 * an empty list, then posts a ranking request whose callback fills them in. The request carries
 * the stored user id and token, and its OkHttp callback runs off the main thread, so every view
 * change is posted back with runOnUiThread. A successful reply fills the award amount and top-N
 * rule texts, replaces the adapter's list and sizes the RecyclerView to show every row. The
 * attendance section of the shared layout is hidden here.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.RankExcellentBonusAdapter;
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
 * 类描述：优秀奖显示
 */

public class LastMonthExcellentFragment extends Fragment {
    private View view;
    private TextView txt_bonus_number, txt_bonus_rule, txt_can_days, txt_bonus_real; //恭喜你获得，奖金 条件 满勤天数 和实际获得
    private TextView txt_title_type;//奖项名
    private RecyclerView recyclerView;
    private RankExcellentBonusAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; the response refills it in place, so the
     * adapter is built once and only notified.
     */
    public List<LastMonthRankModel.ExcellentRankingBean> excellentRankingBeans = new ArrayList<>();
    private String userId;
    private LinearLayout linearLayout;//目前月满勤布局
    private View celiang_view;//底部线

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before the request so that the callback finds the views and adapter
        // already set.
        view = inflater.inflate(R.layout.layout_last_month_attendance_award,container,false);
        initView(view);
        initRankListRViewData();
        return view;
    }

    /**
     * 初始化排名数据显示
     */
    private void initRankListRViewData() {
        //获取手机SharedPreferences中信息
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // Both values fall back to an empty string when nothing is stored, and are still sent in
        // the request.
        String userId1 = sharedPreferences.getString("userId", "");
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
        // A network error only shows a toast; the list and texts stay as they were.
        httpUtil.postHttpRequest(address, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity() returns null once the fragment is detached, so the toast is
                // skipped instead of failing.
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
                // A body that GsonUtil cannot turn into a model ends the callback silently, with
                // no message to the user.
                if (lastMonthRankModel == null) return;
                final List<LastMonthRankModel.ExcellentRankingBean> aLists = lastMonthRankModel.getExcellentRanking();
                // Views are only updated when the code is 100 and the excellent list is present;
                // any other reply leaves the screen unchanged.
                if (lastMonthRankModel.getCode() == 100 && aLists != null) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txt_bonus_number.setText("奖金：" + lastMonthRankModel.getExcellentAward() + "元");
                                txt_bonus_rule.setText("条件：每月收入排名前" + lastMonthRankModel.getExcellentTop() + "位。");

                                // Clearing first keeps a repeated response from appending
                                // duplicate rows.
                                excellentRankingBeans.clear();
                                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                                // Each row is taken to be as tall as the measuring line, so 5
                                // entries with a 40 px line give a 200 px list that shows every
                                // row without scrolling.
                                lp.height = celiang_view.getHeight() * aLists.size(); //计算item tab的高度
                                recyclerView.setLayoutParams(lp);
                                excellentRankingBeans.addAll(aLists);
                                LogUtil.d("RankThisMonthFragment", "size  =   " + excellentRankingBeans.size());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 初始化控件数据
     * @param view
     */
    private void initView(View view) {
        txt_bonus_number = view.findViewById(R.id.last_month_rank_bonus);
        txt_bonus_rule = view.findViewById(R.id.last_month_rank_condition);
        txt_can_days = view.findViewById(R.id.last_month_rank_days);
        txt_bonus_real = view.findViewById(R.id.last_month_rank_earned);
        txt_title_type = view.findViewById(R.id.last_month_type);
        recyclerView = view.findViewById(R.id.last_month_recyclerview);
        linearLayout = view.findViewById(R.id.last_month_attendance_layout);
        celiang_view = view.findViewById(R.id.celiang_view_atten);
        linearLayout.setVisibility(View.GONE); //上月隐藏满勤布局

        txt_title_type.setText("优秀奖名单");

        //初始化Recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list relies on the explicit height set after loading
        // rather than scrolling inside its parent.
        recyclerView.setNestedScrollingEnabled(false);
        userId = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE).getString("userId", "");
        // The adapter receives the current user id alongside the list.
        adapter = new RankExcellentBonusAdapter(excellentRankingBeans, userId);
        recyclerView.setAdapter(adapter);
    }
}
