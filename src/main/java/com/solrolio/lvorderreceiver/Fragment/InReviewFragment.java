/*
 * Shows the user's tasks with taskStatus 1 as a paged list under floating date headers.
 * onCreateView builds the list over the shared alist and sends the page-1 request. Pull-down
 * clears the rows and reloads page 1. Pull-up appends the page held in nowpage while it stays
 * below pageAmount. Both requests post the stored userId and token to the same taskList endpoint
 * and update alist, keys and the adapter on the UI thread. The header passes share the dates and
 * date1 fields with stampToDate, which writes dates on every call, so each call must come right
 * before the comparison that reads it.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.TaskOverAcitvity;
import com.solrolio.lvorderreceiver.Adapter.StocksAdapter;
import com.solrolio.lvorderreceiver.Adapter.UnderWayAdapter;
import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.FloatingItemDecoration;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class InReviewFragment extends Fragment {
    private StocksAdapter adapter;
    private RecyclerView reView;
    private FloatingItemDecoration floatingItemDecoration;
    /**
     * Scratch output of stampToDate. Each header pass reads it right after a call and copies it
     * into date1 before the next call overwrites it.
     */
    private String dates;
    private TextView tv_null;
    private TextView today_textview;
    /**
     * The previous row's date during a header pass, compared with dates to find where the day
     * changes.
     */
    String date1;
    /**
     * Set from the completed quantity on each page-1 reply that has rows.
     */
    int   todayNumber;
    /**
     * Position-to-title map for the floating headers; key 0 carries the first date and the day's
     * completed total, later keys only a date. Refresh clears it with the rows.
     */
    private Map<Integer ,String > keys = new HashMap<>();
    public RefreshLayout refreshLayout;
    /**
     * The adapter holds this same list. Every change is made in place and followed by
     * notifyDataSetChanged.
     */
    List<UnderWayModel.UnderList> alist = new ArrayList<>();
    /**
     * The server page count plus one, so the test nowpage < pageAmount still lets nowpage reach
     * the last page. It stays 0 until a page-1 reply with rows arrives, which blocks load more
     * until then.
     */
    public int pageAmount;

    /**
     * Never changed in the shown code. Only the first-page request sends it, while load more sends
     * nowpage.
     */
    int page = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_review_layout, container, false);
        // initView sets up the refresh layout and the pull listeners that call back into this
        // fragment.
        initView(view);
        tv_null = view.findViewById(R.id.review_null);
        reView = view.findViewById(R.id.inreviewRecyclerView);
        initRecyclerview();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        reView.setLayoutManager(manager);
        floatingItemDecoration = new FloatingItemDecoration(getActivity(), Color.alpha(0), 1, 1);
        // 30 dp converted to pixels for the header height, e.g. 90 px on a screen whose density is
        // 3.
        floatingItemDecoration.setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        reView.addItemDecoration(floatingItemDecoration);
        reView.setHasFixedSize(true);
        reView.setNestedScrollingEnabled(false);
        // Built over alist, so a click position indexes alist directly and matches the row that
        // was tapped.
        adapter = new StocksAdapter(alist, getActivity());
        reView.setAdapter(adapter);
        adapter.setOnItemClickListener(new UnderWayAdapter.OnItemClickListener() {
            @Override
            public void onClick( int position) {
                //跳转
                Intent intent = new Intent(getActivity(), TaskOverAcitvity.class);
                intent.putExtra("taskid",alist.get(position).getTaskId());
                intent.putExtra("TypeName",alist.get(position).getTypeName());
                intent.putExtra("platform",alist.get(position).getPlatform());
                // Matches the taskStatus this list requests.
                intent.putExtra("taskStatus","1");
                startActivity(intent);
            }
        });
        return view;
    }
    /**
     * Loads page 1 and replaces alist. Missing prefs are sent as the literal "Null". A failed
     * request asks the user to check the network, and a null code in the reply is ignored.
     */
    private void initRecyclerview() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "Null");
        String userId = sharedPreferences.getString("userId", "Null");
        String oderUrl = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version) + "/ReceiveTask/taskList";

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("taskStatus", "1");
        // The form takes strings only, so the int is sent as text, e.g. "1".
        map.put("page", page + "");
        HttpUtil httpUtil = new HttpUtil();
        LogUtil.i("Undermap", "page = " + page);
        httpUtil.postHttpRequest(oderUrl, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity returns null once the fragment is detached, and then the failure is
                // dropped without a message.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here and parsed from that one string.
                String res = response.body().string();
                // An empty or non-JSON body gives a null model, dropped like a reply without a code.
                final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
                LogUtil.i("Under", "res = " + res);

                if (model != null && model.getCode() != null) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The code arrives as a string and is switched on as an int.
                                int code = Integer.parseInt(model.getCode());
                                // A final local set to a constant is a constant expression in
                                // Java, which lets it serve as a case label below.
                                final int exitCode = 107;
                                switch (code) {
                                    case 100:
                                        if (model.getList() != null && model.getList().size() >= 1) {
                                            List<UnderWayModel.UnderList> list = model.getList();
                                            // Example: a reply with pageAmount "3" gives 4, so
                                            // pull-up loads pages 2 and 3 and stops at 4.
                                            pageAmount = Integer.parseInt(model.getPageAmount());
                                            pageAmount = pageAmount + 1;
                                            // Seeds dates with the first row's date, which the
                                            // header on row 0 and the first loop comparison both
                                            // use.
                                            stampToDate(list.get(0).getTaskDate());
                                            // Row 0 always gets a header, and only that header
                                            // carries the day's completed total.
                                            keys.put(0, "    " + dates + "                                                      当日总量：" + model.getCompledtedQuantity());
                                            todayNumber = model.getCompledtedQuantity();
                                            // A header is added at i when the previous row's date
                                            // string sorts after this row's, so a list running
                                            // newest first gets one header per new day. Example:
                                            // rows on days 5, 5 and 4 give headers at 0 and 2.
                                            for (int i = 1; i < list.size(); i++) {
                                                date1 = dates;
                                                stampToDate(list.get(i).getTaskDate());
                                                if (date1.compareTo(dates) > 0) {
                                                    keys.put(i, "    " + dates);
                                                }
                                            }
                                            // The keys are positions in alist, which is replaced
                                            // by list just below. This works because a page-1
                                            // reply always fills alist from index 0.
                                            floatingItemDecoration.setKeys(keys);
                                            // Replaces the rows instead of appending, so a
                                            // repeated page-1 reply does not duplicate them.
                                            alist.clear();
                                            // A blank text hides the empty-list message.
                                            tv_null.setText(" ");
                                            alist.addAll(list);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // With no rows the old keys are left as they are. A
                                            // pull-down has already cleared them before this
                                            // request.
                                            alist.clear();
                                            tv_null.setText("暂无审核中任务");
                                            adapter.notifyDataSetChanged();
                                        }
                                        break;
                                    // Codes 119, -1 and 107 all send the user back to login.
                                    case 119:
                                    case -1:
                                    case exitCode:
                                        //帐号不在登陆状态
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                        Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                                        Map<String, String> map = new HashMap<>();
                                        map.put("token", "");
                                        // Clears the stored token so that later requests send an
                                        // empty token.
                                        DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
                                        // Ends the host activity after the login screen has been
                                        // started.
                                        getActivity().finish();
                                        break;
                                    // Any other code only shows the server's message, and the list
                                    // stays as it was.
                                    default:
                                        Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                    }
                }
            }
        });
    }
    //上拉加在更多(分页)
    private int nowpage = 2;
    /**
     * Reads s as milliseconds since the epoch and formats that instant as yyyy-MM-dd in the
     * device's default time zone. The result is both returned and stored in dates. Example: "0"
     * and "1000" fall on the same day and give equal strings, so no header is added between them.
     */
    public String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null or non-numeric s throws NumberFormatException here.
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        dates = res;
        return res;
    }
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.review_refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setTextSizeTitle(12));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setTextSizeTitle(12));

        // These are static fields, so the texts apply process-wide to the library's classic header
        // and footer, not just to this fragment.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉可以刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "释放进入二楼";
        ClassicsHeader.REFRESH_HEADER_UPDATE = "上次更新 M-d HH:mm";

        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了";
        // Pull-down listener. It restarts paging from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the rows and their headers at once; the new page fills them when the reply
                // arrives.
                alist.clear();
                adapter.notifyDataSetChanged();
                keys.clear();
                initRecyclerview();
                // Page 1 is being reloaded, so the next pull-up asks for page 2.
                nowpage = 2;
                // The header closes after a fixed 1000 ms, whether or not the reply has arrived by
                // then.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(RefreshLayout refreshLayout) {
                        // Example: with pageAmount 4, pulls load page 2 and then page 3. At
                        // nowpage 4 the footer closes at once.
                        if (nowpage < pageAmount) {
                            initLoadMore();
                            refreshLayout.finishLoadMore(1000);
                        } else {
                            refreshLayout.finishLoadMore(0);
                        }
                    }
                });
            }
    /**
     * Appends page nowpage to alist. nowpage is advanced right after the request is queued, not
     * when it succeeds; a network failure takes the step back.
     */
    private void initLoadMore() {
        // The same endpoint and form as the first load, differing only in the page number.
        String oderUrl3 = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version) + "/ReceiveTask/taskList";

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "Null");
        String userId = sharedPreferences.getString("userId", "Null");

        Map<String, String> loadmap = new HashMap<>();
        loadmap.put("userId", userId);
        loadmap.put("token", token);
        loadmap.put("taskStatus", "1");
        // Sends the page number before nowpage is advanced at the end of this method.
        loadmap.put("page", nowpage + "");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(oderUrl3, loadmap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page was counted as asked for when sent, so the next pull asks for it
                        // again.
                        nowpage--;
                        Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
                if (model == null) return;
                final List<UnderWayModel.UnderList> aLists = model.getList();
                LogUtil.i("sCan", "model.getPageAmount() = " + res);

                // A reply without a code is ignored, as on the first load.
                if (model.getCode() == null) return;
                // Like pageAmount, the page count plus one, read while the reply is handled.
                // Example: a count of "3" gives 4.
                int allpageamount = model.getPageAmount() == null ? 0 : Integer.parseInt(model.getPageAmount()) + 1;
                // When nowpage is past the page count the reply is dropped. A success without a page
                // count has no rows, while an error reply, such as an expired login, has none and
                // goes on to show its message.
                if (model.getPageAmount() == null ? !"100".equals(model.getCode()) : nowpage <= allpageamount) {
                    // The fragment may be detached by now; the activity is taken once.
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The code was already checked as non-null above, so it is parsed here
                            // on the UI thread.
                            int code = Integer.parseInt(model.getCode());
                            switch (code) {
                                case 100:
                                    // New rows are appended after the ones already shown.
                                    alist.addAll(aLists);
                                    // Rescans every row from index 0, with date1 first taken from
                                    // the last date the previous pass left in dates. Existing rows
                                    // set the same keys again, and new rows get headers at their
                                    // absolute positions in alist. Row 0 keeps the total header
                                    // from the first load.
                                    for (int j = 0; j < alist.size(); j++) {
                                        date1 = dates;
                                        stampToDate(alist.get(j).getTaskDate());
                                        if (date1.compareTo(dates) > 0) {
                                            keys.put(j, "    " + dates);
                                        }
                                    }
                                    floatingItemDecoration.setKeys(keys);
                                    adapter.notifyDataSetChanged();

                                    break;

                                default:
                                    Toast.makeText(activity, model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        // Runs just after the request is queued, so the next pull asks for the following page even
        // before this reply is handled.
        nowpage = nowpage+1;
    }
}
