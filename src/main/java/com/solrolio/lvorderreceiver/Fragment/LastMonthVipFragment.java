/*
 * Shows last month's member award: the award amount, the top-N condition and a list of ranked
 * members, read from the same ranking endpoint and month value as the rank list. initView hides
 * the attendance block, sets the title and builds the adapter over memberRankingBeans with the
 * stored user id. onCreateView calls it before starting the request, so the response handler finds
 * the views and adapter ready. The handler replaces the list contents and resizes the RecyclerView
 * on the UI thread.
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

import com.solrolio.lvorderreceiver.Adapter.RankVipBonusAdapter;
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

public class LastMonthVipFragment extends Fragment {

    private TextView txt_bonus_number, txt_bonus_rule, txt_can_days, txt_bonus_real,txt_title_type;
    private LinearLayout linearLayout;
    private View view;
    private RecyclerView recyclerView;
    /**
     * Stored user id, written by initView and written again when the request is built; both reads
     * use the same preference key.
     */
    private String myUserId;
    /**
     * Measuring view whose height is used as one row's height when sizing the list.
     */
    private View celiang_view;
    private RankVipBonusAdapter adapter;
    /**
     * Backing list shared with the adapter; its contents are replaced as a whole on each accepted
     * reply.
     */
    public List<LastMonthRankModel.MemberRankingBean> memberRankingBeans = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_last_month_attendance_award, container, false);
        initView(view);
        initRankListRViewData();
        return view;
    }
    /**
     * 创建排行榜的数据
     */
    private void initRankListRViewData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // initView has already read the user id for the adapter.
        final String userId = myUserId = sharedPreferences.getString("userId", "");
        String mToken = sharedPreferences.getString("token","");
        final String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version) + "/ReceiverBill/getRankingList";
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",mToken);
        map.put("month","2");//2是上个月
        // Sends userId, token and the month value as request parameters, the same set the rank
        // list sends.
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.d("LsatMonthRankListFragment", "response  =  " + responseText);
                final LastMonthRankModel model = GsonUtil.fromJson(responseText,LastMonthRankModel.class);
                // A null parse result ends the handler without any change on screen.
                if (model == null) return;
                final List<LastMonthRankModel.MemberRankingBean> lists = model.getMemberRanking();
                // Only a code of 100 with a non-null member list updates the screen. Unlike the
                // rank list, an empty list is accepted: the award texts are still shown and the
                // list is cleared to zero height.
                if(model.getCode() == 100 && lists != null) {
                    if(getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_bonus_number.setText("奖金：" + model.getMemberAward() + "元");
                            txt_bonus_rule.setText("条件：每月收入排名前" + model.getMemberTop() + "位。");
                            memberRankingBeans.clear();
                            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                            // With nested scrolling off, the list gets one row height per entry so
                            // all rows are laid out; 5 entries at 100 px give 500 px.
                            layoutParams.height = celiang_view.getHeight() * lists.size();
                            recyclerView.setLayoutParams(layoutParams);
                            memberRankingBeans.addAll(lists);
                            LogUtil.d("RankThisMonthFragment", "size  =   " + memberRankingBeans.size());
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The activity is read once so the check and the toast refer to the same instance;
                // a detached fragment shows no toast.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    private void initView(View view) {
        txt_bonus_number = view.findViewById(R.id.last_month_rank_bonus);
        txt_bonus_rule = view.findViewById(R.id.last_month_rank_condition);
        txt_can_days = view.findViewById(R.id.last_month_rank_days);
        txt_bonus_real = view.findViewById(R.id.last_month_rank_earned);
        txt_title_type = view.findViewById(R.id.last_month_type);
        recyclerView = view.findViewById(R.id.last_month_recyclerview);
        linearLayout = view.findViewById(R.id.last_month_attendance_layout);
        celiang_view = view.findViewById(R.id.celiang_view_atten);

        // The attendance block of this layout is hidden and the title replaced, since this screen
        // shows only the award list.
        linearLayout.setVisibility(View.GONE);
        txt_title_type.setText("会员奖名单");

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The list does not scroll itself with nested scrolling off, which is why the response
        // handler sets its full height.
        recyclerView.setNestedScrollingEnabled(false);
        myUserId = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE).getString("userId", "");
        adapter = new RankVipBonusAdapter(memberRankingBeans,myUserId);
        recyclerView.setAdapter(adapter);
    }
}
