/*
 * Shows the user's completed tasks (status "2") as a paged list with date headers. onCreateView
 * calls initView to wire pull-to-refresh and load-more, then initRecyclerview posts a request for
 * page 1. The reply is applied on the UI thread to alist, which the adapter draws, and to keys,
 * which the floating decoration draws as headers. Load-more asks for page nowpage, counting it up
 * when sent and back down on network failure, and stops once nowpage reaches pageAmount. A few
 * reply codes clear the stored token and send the user to the login screen.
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

/**
 * Rows, header positions and paging counters are fields, so both request callbacks and both
 * refresh listeners share the same state.
 */
public class StocksFragment extends Fragment {

    /**
     * Backing list handed to the adapter; it is filled in place rather than replaced, so the
     * adapter keeps seeing it.
     */
    List<UnderWayModel.UnderList> alist = new ArrayList<>();
    List list = new ArrayList<>();
    private RecyclerView reView;

    private StocksAdapter adapter;
    private TextView tv_null;
    public RefreshLayout refreshLayout;
    /**
     * Server page count plus one, set by the first page; while it is 0 the load-more check at the
     * listener always fails, so no extra page is fetched before page 1 arrives.
     */
    public int pageAmount;
    private FloatingItemDecoration floatingItemDecoration;
    private Map<Integer, String> key = new HashMap<>();
    /**
     * Maps an adapter position to the header text the decoration draws above that row.
     */
    private Map<Integer, String> keys = new HashMap<>();
    /**
     * Last date written by stampToDate; the header scans read it right after each call.
     */
    String dates;
    /**
     * Date of the previous row during a header scan, compared against the new value of dates.
     */
    String date1;
    /**
     * Never changed here, so initRecyclerview always asks for page 1.
     */
    int page = 1;
    int todayNumber;
    /**
     * Next page to ask for on load-more; page 1 comes from initRecyclerview, so counting starts at
     * 2.
     */
    private int nowpage = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stocks_layout, container, false);
        initView(v);
        reView = v.findViewById(R.id.stocks_RecyclerView);
        tv_null = v.findViewById(R.id.stocks_null);
        // Sends the page 1 request; the adapter and decoration it updates are assigned on the
        // following lines.
        initRecyclerview();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        reView.setLayoutManager(layoutManager);
        floatingItemDecoration = new FloatingItemDecoration(getActivity(), Color.alpha(0), 1, 1);
        // Header height of 30dp converted to pixels for the current screen density.
        floatingItemDecoration.setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        reView.addItemDecoration(floatingItemDecoration);
        reView.setHasFixedSize(true);
        reView.setNestedScrollingEnabled(false);
        adapter = new StocksAdapter(alist,getActivity());
        reView.setAdapter(adapter);
        // The listener type is declared by UnderWayAdapter, though the adapter here is a
        // StocksAdapter.
        adapter.setOnItemClickListener(new UnderWayAdapter.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(getActivity() , TaskOverAcitvity.class);
                // The index comes from the adapter, so it refers to alist as last notified.
                intent.putExtra("taskid" , alist.get(i).getTaskId());
                intent.putExtra("TypeName" , alist.get(i).getTypeName());
                intent.putExtra("platform" , alist.get(i).getPlatform());
                // Marks the task as completed for the detail screen, matching the status this list
                // asks for.
                intent.putExtra("taskStatus" , "2");
                startActivity(intent);
            }
        });

        return v;
    }

    private void initRecyclerview() {
        list.clear();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // A missing token or user id is sent as the string "Null", not left out.
        String token = sharedPreferences.getString("token", "Null");
        String userId = sharedPreferences.getString("userId", "Null");
        String url = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)
                +getResources().getString(R.string.version)+"/ReceiveTask/taskList";
        final Map<String,String> map = new HashMap<>();

        map.put("userId" , userId );
        map.put("token" , token);
        // "2" selects completed tasks on the server side.
        map.put("taskStatus" , "2");
        map.put("page" , "" + page);

        new HttpUtil().postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity returns null once the fragment is detached, so the callback stops
                // there.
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

                // Reads the whole body as text; it can be read only once.
                String res = response.body().string();

                // An empty or non-JSON body gives a null model, dropped like a reply without a code.
                final UnderWayModel model = GsonUtil.fromJson(res , UnderWayModel.class);
                LogUtil.i("Under" , "res = " + res);
                if (model == null || model.getCode()==null)
                    return;
                if (getActivity() == null)
                    return;

                int code = Integer.parseInt(model.getCode());

                switch (code){
                    case 100:



                        // A null or empty list goes to the else branch, which shows the "no
                        // completed tasks yet" text.
                        if (model.getList() != null && model.getList().size() >= 1){
                            final List<UnderWayModel.UnderList> taskList = model.getList();
                            // Example: a server count of "3" gives 4, so load-more fetches pages 2
                            // and 3 and then stops.
                            pageAmount = Integer.parseInt(model.getPageAmount()) + 1;

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Puts the first row's date into dates so the scan starts from
                                    // it.
                                    stampToDate(taskList.get(0).getTaskDate());
                                    // Row 0 always gets a header: its date, padded with spaces,
                                    // then the day's completed total from the reply.
                                    keys.put(0,"    " + dates + "                                                      当日总量：" + model.getCompledtedQuantity());
                                    todayNumber = model.getCompledtedQuantity();
                                    // Rows are taken as newest first: a header goes where the date
                                    // drops. Example: rows 0 and 1 on one day and row 2 on an
                                    // earlier day give keys 0 and 2.
                                    for (int i = 1;i<taskList.size();i++){
                                        date1 = dates;
                                        stampToDate(taskList.get(i).getTaskDate());
                                        // yyyy-MM-dd strings compare as text in calendar order, so
                                        // a positive result means the previous row is on a later
                                        // day.
                                        if (date1.compareTo(dates)>0)
                                            keys.put(i , "    " + dates);
                                    }
                                    LogUtil.i("dsdadadsdadwdac" , "keys = " + String.valueOf(keys));
                                    LogUtil.i("dsdadadsdadwdac" , "key = " + String.valueOf(key));
                                    floatingItemDecoration.setKeys(keys);
                                    // Clearing before adding makes alist exactly page 1, so click
                                    // positions and header keys line up with it.
                                    alist.clear();
                                    tv_null.setText("");
                                    alist.addAll(taskList);
                                    adapter.notifyDataSetChanged();


                                }
                            });
                        }else {

                            // No rows: the list is emptied and the placeholder text shown.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    alist.clear();
                                    tv_null.setText("暂无已完成任务");
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                        break;


                    // These three codes end the session: open login, show the server message,
                    // blank the stored token, then finish the host activity.
                    case 107:
                    case -1:
                    case 119:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(),LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(getActivity(),model.getMessage(),Toast.LENGTH_SHORT).show();
                                // Only the token key is written, with an empty value; userId is
                                // left in place.
                                Map<String , String> spMap = new HashMap<>();
                                spMap.put("token" , "");

                                DataPersistenceUtil.writeToSp(spMap , getResources().getString(R.string.SharedPre));

                                // Called after startActivity, so the login screen opens as this
                                // activity closes.
                                getActivity().finish();
                            }
                        });
                        break;
                    // Any other code only shows the server's message; the list is left as it was.
                    default:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getActivity(),model.getMessage(),Toast.LENGTH_SHORT).show();

                            }
                        });

                        break;
                }


            }
        });
    }


    /**
     * Formats a millisecond timestamp string as a day and also stores it in dates, which the
     * header scans depend on.
     */
    public String stampToDate(String s) {
        String res;
        // Uses the device's default time zone, so a row's day follows local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // A null or non-numeric string throws NumberFormatException.
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        // Assigns the field and returns the same value.
        return  dates = res;
    }

    private void initView(View v) {

        refreshLayout = v.findViewById(R.id.stock_refreshLayout);
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());
        classicsHeader.setTextSizeTitle(12);
        classicsFooter.setTextSizeTitle(12);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(classicsFooter);
        // These labels are static fields of the library classes, so they hold for every header and
        // footer in the process, not just this one.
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
        // Pull-to-refresh drops all rows and headers and fetches page 1 again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                alist.clear();
                adapter.notifyDataSetChanged();
                keys.clear();
                initRecyclerview();
                // Reset so the next load-more asks for page 2 again.
                nowpage = 2;
                // Ends the header after a fixed 1000 ms, whether or not the reply has arrived.
                refreshlayout.finishRefresh(1000);


            }

        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // Example: with pageAmount 4, pages 2 and 3 are fetched; at nowpage 4 the footer
                // closes at once.
                if (nowpage < pageAmount) {
                    list.clear();
                    initLoadMore();
                    refreshlayout.finishLoadMore(1000);
                } else {
                    refreshlayout.finishLoadMore(0);
                }
            }
        });

    }

    private void initLoadMore() {
        String url = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)
                +getResources().getString(R.string.version)+"/ReceiveTask/taskList";
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "Null");
        String userId = sharedPreferences.getString("userId", "Null");
        final Map<String,String> map = new HashMap<>();

        map.put("userId" , userId );
        map.put("token" , token);
        map.put("taskStatus" , "2");
        // Sends the current nowpage; the increment at the end of this method happens only after
        // this map is built.
        map.put("page" , "" + nowpage);

        new HttpUtil().postHttpRequest(url, map, new Callback() {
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
                // Task dates are read as millisecond strings through stampToDate.
                final UnderWayModel model = GsonUtil.fromJson(res , UnderWayModel.class);
                // An empty or unparseable body gives no model and is ignored.
                if (model == null)
                    return;

                final List<UnderWayModel.UnderList> taskList = model.getList();

                LogUtil.i("sCan","model.getPageAmount() = "+res);
                // Drops a response without a code, as the first page does, and one whose requested
                // page is beyond the server's last page. nowpage has already been incremented by
                // the time this runs. A success without a page count has no rows, while an error
                // reply, such as an expired login, has none and goes on to show its message.
                if (model.getCode()==null)
                    return;
                if (model.getPageAmount() == null ? "100".equals(model.getCode()) : nowpage > Integer.parseInt(model.getPageAmount()) + 1)
                    return;
                LogUtil.i("sss" , "sss = " + res);
                // The fragment may be detached by now; the activity is taken once.
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                int code = Integer.parseInt(model.getCode());
                if (code == 100) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // New rows are added after the ones already shown, keeping their
                            // positions.
                            alist.addAll(taskList);
                            // Rescans every row: earlier rows get the same keys again and the new
                            // rows get theirs. At row 0, date1 is the last date the previous scan
                            // left in dates.
                            for (int i = 0;i<alist.size();i++){
                                date1 = dates;
                                stampToDate(alist.get(i).getTaskDate());
                                // Same lexicographic comparison of day strings as on page 1.
                                if (date1.compareTo(dates)>0)
                                    keys.put(i , "    " + dates);
                            }
                            // Passes the updated header map to the decoration before the adapter
                            // redraws.
                            floatingItemDecoration.setKeys(keys);

                            adapter.notifyDataSetChanged();
                        }

                    });
                } else {
                    // A non-100 code adds nothing and only shows the server's message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(activity,model.getMessage(),Toast.LENGTH_SHORT).show();

                        }
                    });
                }


            }
        });
        // Runs as soon as the request is queued, before the response arrives, so the next
        // load-more asks for the following page. A network failure takes the step back.
        nowpage++;


    }

}
