/*
 * Shows the month-2 attendance-bonus ranking. It posts userId, token and month "2" to
 * getRankingList and, on code 100, fills the bonus text views and a list of ranking rows.
 * onCreateView calls initView first, which finds the views and builds the adapter over
 * attendanceRankings. It then calls initRankListRViewData, whose callback refills that list on the
 * UI thread and sets the RecyclerView's height to hold every row.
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

import com.solrolio.lvorderreceiver.Adapter.RankAttendanceBonusAdapter;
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

public class LastMonthAttendanceFragment extends Fragment {
    private LinearLayout linearLayout;
    private View view;
    private TextView txt_bonus_number, txt_bonus_rule, txt_can_days, txt_bonus_real, txt_title_type;
    private String userId;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list. The reply refills it in place and then notifies the
     * adapter.
     */
    public List<LastMonthRankModel.AttendanceRanking> attendanceRankings = new ArrayList<>();
    private RankAttendanceBonusAdapter  adapter;
    /**
     * A reference view whose height is used as the height of one row when the list is sized.
     */
    private View celiang_view;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_last_month_attendance_award, container, false);
        initView(view);
        initRankListRViewData();
        return view;
    }

    private void initRankListRViewData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // Missing prefs default to "" here, so an empty id and token are sent.
        userId = sharedPreferences.getString("userId", "");
        String token = sharedPreferences.getString("token", "");
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version) + "/ReceiverBill/getRankingList";
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        // The month value is fixed at "2" for this fragment.
        map.put("month", "2");

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                // The fragment may be detached by the time the failure arrives, and then nothing
                // is shown.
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
                String res = response.body().string();
                LogUtil.d("LsatMonthRankListFragment", "response  =  " + res);
                final LastMonthRankModel model = GsonUtil.fromJson(res, LastMonthRankModel.class);
                if (model == null) return;
                final List<LastMonthRankModel.AttendanceRanking> list = model.getAttendanceRanking();
                // All three conditions must hold. Otherwise the reply is dropped without any
                // message, including error codes.
                if (model.getCode() == 100 && list != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_bonus_number.setText("奖金：" + model.getAward() + "元");
                            // The rule text is built from the three amounts in the reply.
                            txt_bonus_rule.setText("条件：每天任务量超过90条即可获得。缺勤1天-" + model.getOneDay()
                                    + "元，缺勤2天-" + model.getTwoDay() + "元，缺勤3天-"
                                    + model.getThreeDay() + "元，缺勤4天无。");
                            // Shown as qualified days over the number of days in the month, e.g.
                            // "20/30".
                            txt_can_days.setText("符合天数：" + model.getQualifiedDays() + "/" + model.getThisMonthDays());
                            txt_bonus_real.setText("获得奖金：" + model.getAttendanceAward() + "元");
                            // The list is cleared before the new rows are added, so a repeated
                            // reply does not duplicate them.
                            attendanceRankings.clear();
                            ViewGroup.LayoutParams ap = recyclerView.getLayoutParams();
                            // The list gets its full height up front, e.g. 5 rows under a 48 px
                            // reference view give 240 px. The reference height is read when the
                            // reply is handled, so it counts only once that view has been laid
                            // out.
                            ap.height = celiang_view.getHeight() * list.size() ;
                            // The changed params are set back on the view so that it lays out
                            // again at the new height.
                            recyclerView.setLayoutParams(ap);
                            attendanceRankings.addAll(list);
                            LogUtil.d("RankThisMonthFragment", "size  =   " + attendanceRankings.size());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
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
        txt_title_type.setText("全勤奖名单");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The list does not scroll by itself; its height is set large enough to show every row.
        recyclerView.setNestedScrollingEnabled(false);
        // initView runs before initRankListRViewData, so the stored id is read here for the adapter.
        userId = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE).getString("userId", "");
        // The adapter gets the stored user id, read with the same "" default as the request.
        adapter = new RankAttendanceBonusAdapter(attendanceRankings, userId);
        recyclerView.setAdapter(adapter);
    }
}
