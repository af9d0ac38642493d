/*
 * Shows last month's income ranking. The first three places go into fixed podium views, and places
 * four onward go into a RecyclerView stretched to full height inside a ScrollView. onCreateView
 * calls initView first, which binds the views, wires the top, bottom and own-rank buttons and
 * creates the adapter over lastMonthRanking_list. Only then does it start the request, because the
 * response handler writes into those views and that list. The handler also sets mine_place, which
 * the own-rank button later reads to decide where to scroll, and all three buttons defer their
 * scrolling through two nested ScrollView posts.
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
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.LastRankListAdapter;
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

public class LastMonthRankListFragment extends Fragment{

    private TextView first_name, first_money, first_number;
    private TextView second_name, second_money, second_number;
    private TextView third_name, third_money, third_number;
    private RecyclerView recyclerView;
    private ImageView rank_bottom, rank_top, rank_mine;
    private View view;
    private ScrollView scrollView;
    private TextView rank_mine_txt, rank_mine_money;
    /**
     * Measuring view: its height is taken as the height of one ranking row, both to size the
     * RecyclerView and to compute scroll offsets.
     */
    private View celiang_view;
    private LinearLayoutManager manager;
    private LastRankListAdapter adapter;
    /**
     * Index of the user's row among the adapter rows, that is the index in the full ranking minus
     * three. It is negative when the user is in the top three, and -3 on a first load where the
     * user is absent, because the field starts at 0.
     */
    private int mine_place = 0;
    private ImageView this_rank_background_last;

    /**
     * Backing list shared with the adapter; it holds only places four and below, so adapter
     * position 0 is fourth place.
     */
    public List<LastMonthRankModel.LastMonthRankingBean> lastMonthRanking_list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_last_month_rank_list, container, false);
        initView(view);
        initRankListRViewData();
        return view;
    }

    /**
     * 创建排行榜的数据
     */
    private void initRankListRViewData() {
        // The stored user id and token default to an empty string when missing and are sent as
        // they are.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        final String userid = sharedPreferences.getString("userId", "");
        String mToken = sharedPreferences.getString("token","");
        final String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version) + "/ReceiverBill/getRankingList";
        Map<String,String> map = new HashMap<>();
        map.put("userId",userid);
        map.put("token",mToken);
        map.put("month","2");//2是上个月

        new HttpUtil().postHttpRequest(url, map, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a whole string, logged, then parsed; a null parse
                // result ends the handler without touching the views.
                String responseText = response.body().string();
                LogUtil.d("LsatMonthRankListFragment", "response  =  " + responseText);
                LastMonthRankModel model = GsonUtil.fromJson(responseText,LastMonthRankModel.class);
                if (model == null) return;

                final List<LastMonthRankModel.LastMonthRankingBean> lists =  model.getLastMonthRanking();
                // Only a code of 100 with at least one entry updates the screen; any other reply
                // leaves the previous content as it was. A null activity means the fragment was
                // detached before the reply arrived, so nothing is drawn.
                if(model.getCode() == 100 && lists != null && lists.size() > 0) {
                    if(getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes a reload replace the old rows rather than
                            // append to them.
                            lastMonthRanking_list.clear();

                            // With fewer than three entries the missing podium places stay
                            // empty.
                            first_name.setText(lists.get(0).getUserName());
                            first_money.setText(lists.get(0).getTotalAmount() +"元");
                            first_number.setText(lists.get(0).getQuantity() + "单");

                            if (lists.size() > 1) {
                                second_name.setText(lists.get(1).getUserName());
                                second_money.setText(lists.get(1).getTotalAmount() +"元");
                                second_number.setText(lists.get(1).getQuantity() + "单");
                            }

                            if (lists.size() > 2) {
                                third_name.setText(lists.get(2).getUserName());
                                third_money.setText(lists.get(2).getTotalAmount() +"元");
                                third_number.setText(lists.get(2).getQuantity() + "单");
                            }


                            // Scans the whole returned list, top three included, for the entry
                            // whose receiver id equals the stored user id. Each mismatch writes
                            // the not-ranked texts, so they remain only if no entry matches; a
                            // match overwrites them and stops the scan. Example: the user at index
                            // 5 shows rank 6 and sets mine_place to 5, which becomes 2 after the
                            // subtraction below.
                            for (int i = 0; i < lists.size(); i++) {
                                if(lists.get(i).getReceiverId().equals(userid)) {
                                    rank_mine_txt.setText("排名：" + (i + 1) + "名");
                                    rank_mine_money.setText("收入：" + lists.get(i).getTotalAmount() + "元");
                                    mine_place = i;
                                    break;
                                } else {
                                    rank_mine_txt.setText("未上榜");
                                    rank_mine_money.setText("收入：无");
                                }
                            }
                            //如果自己的排名前3，则不进行滚动（因为前3是单独显示的），则自减3.
                            mine_place = mine_place - 3;
                            // Removes the top three from the highest index down so earlier indices
                            // do not shift; removing index 0 first would make the next remove skip
                            // an entry. With five entries, indices 2, 1 and 0 go and two rows
                            // remain for the adapter. This changes the list held by the parsed
                            // model.
                            if (lists.size() > 2) lists.remove(2);
                            if (lists.size() > 1) lists.remove(1);
                            lists.remove(0);

                            // The RecyclerView sits in a ScrollView with nested scrolling off, so
                            // it gets an explicit height of one row per entry and every row is
                            // laid out. For example a 120 px row and 7 remaining entries give 840
                            // px; no remaining entries give height 0.
                            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                            layoutParams.height = celiang_view.getHeight() * lists.size();
                            recyclerView.setLayoutParams(layoutParams);

                            lastMonthRanking_list.addAll(lists);
                            LogUtil.d("RankThisMonthFragment","size  =   "+lastMonthRanking_list.size());
                            // Notifies after the shared list is refilled so the adapter rebinds
                            // all rows.
                            adapter.notifyDataSetChanged();

                        }
                    });

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The activity is read once into a local so the null check and the toast use the
                // same reference; a detached fragment shows nothing.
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
        first_name = view.findViewById(R.id.rank_first_name_last);
        first_number = view.findViewById(R.id.rank_first_number_last);
        first_money = view.findViewById(R.id.rank_first_money_last);
        second_name = view.findViewById(R.id.rank_second_name_last);
        second_money = view.findViewById(R.id.rank_second_money_last);
        second_number = view.findViewById(R.id.rank_second_number_last);
        third_name = view.findViewById(R.id.rank_third_name_last);
        third_money = view.findViewById(R.id.rank_third_money_last);
        third_number = view.findViewById(R.id.rank_third_number_last);
        recyclerView = view.findViewById(R.id.this_rank_recyclerview_last);
        rank_bottom = view.findViewById(R.id.rank_bottom_this);
        rank_top = view.findViewById(R.id.rank_top_this);
        rank_mine = view.findViewById(R.id.rank_mine_this);
        scrollView = view.findViewById(R.id.rank_ScrollView_this);
        celiang_view = view.findViewById(R.id.celiang_view);
        rank_mine_txt = view.findViewById(R.id.rank_this_month_paiming_this);
        rank_mine_money = view.findViewById(R.id.rank_this_month_shouru_this);
        this_rank_background_last = view.findViewById(R.id.this_rank_background_last);


        //上方向按钮点击，回到顶部
        rank_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is posted, and posted again from inside that post, so it runs after
                // work already queued on the ScrollView's handler. The ScrollView is sent to its
                // top and the RecyclerView is asked to bring row 0 to its start.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                                        LinearSmoothScroller linearSmoothScroller = new TopSmoothScroller(getActivity());
                                        linearSmoothScroller.setTargetPosition(0);
                                        manager.startSmoothScroll(linearSmoothScroller);
                                    }
                                }
                        );
                    }
                });
            }
        });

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
                                        // An empty list (not loaded yet, or three or fewer
                                        // entries) has no last row to go to. Every adapter row
                                        // belongs to the fourth place and below.
                                        if (lastMonthRanking_list.size() > 0) {
                                            LinearSmoothScroller linearSmoothScroller = new TopSmoothScroller(getActivity());
                                            // Targets the last adapter row, which is the lowest
                                            // place in the ranking.
                                            linearSmoothScroller.setTargetPosition(lastMonthRanking_list.size()-1);
                                            manager.startSmoothScroll(linearSmoothScroller);
                                        }
                                    }
                                }
                        );
                    }
                });
            }
        });

        rank_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until rows beyond the top three exist. A negative mine_place means
                // the user is on the podium or was not found, so the view goes to the top as the
                // top button does.
                if(lastMonthRanking_list.size() > 0) {
                    if (mine_place < 0) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                                                LinearSmoothScroller linearSmoothScroller = new TopSmoothScroller(getActivity());
                                                linearSmoothScroller.setTargetPosition(0);
                                                manager.startSmoothScroll(linearSmoothScroller);
                                            }
                                        }
                                );
                            }
                        });
                    } else {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Scrolls the ScrollView, not the RecyclerView,
                                                // because the list is fully expanded and does not
                                                // scroll itself. The offset is the background image
                                                // height plus mine_place rows. Example: a 600 px
                                                // image, 120 px rows and mine_place 2 (sixth place)
                                                // give y = 600 + 240 = 840.
                                                scrollView.scrollTo(0, this_rank_background_last.getHeight() + (mine_place * celiang_view.getHeight()));
                                            }
                                        }
                                );
                            }
                        });
                    }
                }
            }
        });

        // The stored user id is read again here for the adapter, separately from the read the
        // request makes.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "");

        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Nested scrolling is off so the outer ScrollView does all the scrolling; this is why the
        // response handler sets the list's full height.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new LastRankListAdapter(lastMonthRanking_list,userId);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Smooth scroller whose snap preferences align the target row's start edge with the list's
     * start in both directions, instead of letting the scroll direction pick the edge.
     */
    public class TopSmoothScroller extends LinearSmoothScroller {


        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
