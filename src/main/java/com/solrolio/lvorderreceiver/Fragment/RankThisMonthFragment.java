/*
 * Shows the ranking fetched with month "1" in three parts: the first three entries fill the podium
 * text views, the stored user's place and income fill a summary line, and every later entry goes
 * into a RecyclerView inside a ScrollView. onCreateView runs initView first, which finds the views
 * and builds the adapter over thisMonthRanking_list, and then sends the request. The response
 * handler does its view work through runOnUiThread. The handler sets mine_place, which the "mine"
 * button reads to scroll either to the top or down to the user's row, while the top and bottom
 * buttons scroll the whole page.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.RankListAdapter;
import com.solrolio.lvorderreceiver.Model.RankListThisMonthModel;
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

public class RankThisMonthFragment extends Fragment {

    private View view;
    private TextView
            first_name, first_number, first_money,
            second_name, second_money, second_number,
            third_name, third_money, third_number,
            rank_mine_txt, rank_mine_money;
    private ImageView rank_bottom, rank_top, rank_mine, rank_bg_top;
    private RecyclerView recyclerView;
    private ScrollView scrollView;
    private LinearLayoutManager manager;
    /**
     * Backing list that the adapter holds. It only ever holds the entries after the first three,
     * and it is cleared and refilled in place so the adapter keeps the same reference.
     */
    public List<RankListThisMonthModel.ThisMonthRankingBean> thisMonthRanking_list = new ArrayList<>();
    private RankListAdapter adapter;
    /**
     * Index of the user's row within the RecyclerView, which is the ranking index minus 3. A
     * negative value means the user is on the podium or not found, and the mine button then
     * scrolls to the top.
     */
    private int mine_place;
    /**
     * Used only for their heights: celiang_view gives the height of one list row, and
     * celiang_view_top gives the height of the block above the list.
     */
    private View celiang_view, celiang_view_top;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_rank_this_month, container, false);

        // Must run before the request, because the response handler writes to the text views and
        // the adapter that initView sets up.
        initView(view);
        initRankListRViewData();
        return view;
    }

    /**
     * Posts userId, token and month "1" to the ranking endpoint. A failed request shows
     * "请检查网络"; a non-100 code leaves the screen unchanged.
     */
    private void initRankListRViewData() {

        // Missing preference values become empty strings, and they are still sent in the request.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        final String userid = sharedPreferences.getString("userId", "");
        String token = sharedPreferences.getString("token", "");
        String url = getResources().getString(R.string.apiUrl)+
                getResources().getString(R.string.lvorder)+
                getResources().getString(R.string.version)+
                "/ReceiverBill/getRankingList";

        Map<String,String> map = new HashMap<>();
        map.put("userId",userid);
        map.put("token",token);
        map.put("month","1");

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                // The fragment may be detached by the time the request fails, in which case
                // getActivity() is null and no toast is shown.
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
                // body().string() reads the whole body into memory, and it can only be read once.
                String response_str = response.body().string();
                LogUtil.d("RankThisMonthFragment","response  =  "+response_str);
                RankListThisMonthModel model = GsonUtil.fromJson(response_str, RankListThisMonthModel.class);
                // A null parse result ends handling without any message to the user.
                if (model == null) return;
                final List<RankListThisMonthModel.ThisMonthRankingBean> thisMonthRanking = model.getThisMonthRanking();

                LogUtil.d("RankThisMonthFragment","model.getCode()  =   "+model.getCode());
                LogUtil.d("RankThisMonthFragment","model.getMessage()  =   "+model.getMessage());
                LogUtil.d("RankThisMonthFragment","model.getList()  =   "+model.getThisMonthRanking());
                // The screen is only updated for code 100 with a non-null list. An empty list,
                // checked next, also leaves it unchanged.
                if (model.getCode() == 100 && thisMonthRanking != null && getActivity() != null) {

                    if (thisMonthRanking.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops rows from an earlier load so that a reload does not append
                                // duplicates.
                                thisMonthRanking_list.clear();
                                // With fewer than three entries the missing podium places stay
                                // empty.
                                first_name.setText(thisMonthRanking.get(0).getUserName());
                                first_money.setText(thisMonthRanking.get(0).getTotalAmount() + "元");
                                first_number.setText(thisMonthRanking.get(0).getQuantity() + "单");
                                if (thisMonthRanking.size() > 1) {
                                    second_name.setText(thisMonthRanking.get(1).getUserName());
                                    second_money.setText(thisMonthRanking.get(1).getTotalAmount() + "元");
                                    second_number.setText(thisMonthRanking.get(1).getQuantity() + "单");
                                }
                                if (thisMonthRanking.size() > 2) {
                                    third_name.setText(thisMonthRanking.get(2).getUserName());
                                    third_money.setText(thisMonthRanking.get(2).getTotalAmount() + "元");
                                    third_number.setText(thisMonthRanking.get(2).getQuantity() + "单");
                                }


                                // Stops at the first entry whose receiverId matches the stored
                                // userId. When nothing matches, the "未上榜" text from the else
                                // branch stays. mine_place starts again from 0 on each load, so
                                // with no match it ends up negative below.
                                mine_place = 0;
                                // Example: if the stored userId is at index 4, the text reads
                                // 排名：5名 and mine_place becomes 4. After subtracting 3 it becomes
                                // 1, the second row of the list.
                                for (int i = 0; i < thisMonthRanking.size(); i++) {

                                    // equals is called on each entry's receiverId, so that value
                                    // must not be null.
                                    if (thisMonthRanking.get(i).getReceiverId().equals(userid)) {
                                        rank_mine_txt.setText("排名：" + (i + 1) + "名");
                                        rank_mine_money.setText("收入：" + thisMonthRanking.get(i).getTotalAmount() + "元");
                                        mine_place = i;
                                        break;
                                    } else {
                                        // This runs on every pass that does not match; these texts
                                        // are left showing only when no entry matches.
                                        rank_mine_txt.setText("未上榜");
                                        rank_mine_money.setText("收入：无");
                                    }

                                }

                                // Shifts the index past the three podium entries so it counts rows
                                // in the RecyclerView. A user at place 1 to 3 gets a value from -3
                                // to -1.
                                mine_place = mine_place - 3;
                                // Removes from the highest index down so the lower indices stay
                                // valid. This changes the list taken from the parsed model. The
                                // list is known to be non-empty here, so remove(0) is always
                                // valid.
                                if (thisMonthRanking.size() > 2) thisMonthRanking.remove(2);
                                if (thisMonthRanking.size() > 1) thisMonthRanking.remove(1);
                                thisMonthRanking.remove(0);

                                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                                // The list does not scroll by itself inside the ScrollView, so it
                                // is given one measured row height per remaining entry. For
                                // example, 10 entries leave 7 rows, so the height is 7 × row
                                // height. If celiang_view has not been laid out yet, its height is
                                // 0 and so is the list's.
                                layoutParams.height = celiang_view.getHeight() * thisMonthRanking.size();
                                recyclerView.setLayoutParams(layoutParams);

                                thisMonthRanking_list.addAll(thisMonthRanking);
                                LogUtil.d("RankThisMonthFragment", "size  =   " + thisMonthRanking_list.size());
                                // Refreshes the adapter, which reads thisMonthRanking_list, now
                                // filled with the entries after the podium.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Binds the views, wires the three scroll buttons, and creates the adapter over
     * thisMonthRanking_list with the stored userId.
     */
    private void initView(View view) {
        first_name = view.findViewById(R.id.rank_first_name);
        first_number = view.findViewById(R.id.rank_first_number);
        first_money = view.findViewById(R.id.rank_first_money);

        second_name = view.findViewById(R.id.rank_second_name);
        second_money = view.findViewById(R.id.rank_second_money);
        second_number = view.findViewById(R.id.rank_second_number);

        third_name = view.findViewById(R.id.rank_third_name);
        third_money = view.findViewById(R.id.rank_third_money);
        third_number = view.findViewById(R.id.rank_third_number);

        rank_bottom = view.findViewById(R.id.rank_bottom);
        rank_top = view.findViewById(R.id.rank_top);
        rank_mine = view.findViewById(R.id.rank_mine);
        scrollView = view.findViewById(R.id.rank_ScrollView);
        rank_mine_txt = view.findViewById(R.id.rank_this_month_paiming);
        rank_mine_money = view.findViewById(R.id.rank_this_month_shouru);
        celiang_view = view.findViewById(R.id.celiang_view_this);

        celiang_view_top = view.findViewById(R.id.celiang_view_this_top);
        rank_bg_top = view.findViewById(R.id.this_rank_background);

        rank_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nested post queues the scroll twice, so it runs only after the messages
                // already waiting on the view's queue at each step.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    }
                });
            }
        });
        // Uses the same two-step deferral as rank_top, but scrolls to the end of the page.
        rank_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        });
        rank_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a load has put rows into the list. With three or fewer
                // entries the list stays empty and the button never scrolls.
                if (thisMonthRanking_list.size() > 0) {
                    if (mine_place < 0) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                                    }
                                });
                            }
                        });
                    } else {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The offset is the top background height plus the top
                                        // block height plus mine_place row heights. For example,
                                        // heights of 300, 100 and 80 with mine_place 2 scroll to
                                        // 560.
                                        scrollView.scrollTo(0, rank_bg_top.getHeight() + celiang_view_top.getHeight() + mine_place * celiang_view.getHeight());
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });


        // userId is read again here, with an empty default, and passed to the adapter.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        final String userid = sharedPreferences.getString("userId", "");

        recyclerView = view.findViewById(R.id.this_rank_recyclerview);
        manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Nested scrolling is turned off so that only the outer ScrollView scrolls the page.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RankListAdapter(thisMonthRanking_list, userid);
        recyclerView.setAdapter(adapter);
    }
}
