/*
 * Shows the user's tasks with status 5 (the empty-state text calls them timed-out tasks) in a list
 * with floating date headers, fetched page by page from the ReceiveTask/taskList endpoint.
 * initRecyclerview loads the first page and replaces the list; pull-to-refresh clears everything
 * and calls it again, and pull-up calls initLoadMore for the page held in nowpage. Both loaders
 * post the token and user id from shared preferences and parse the reply with GsonUtil on OkHttp's
 * background thread. They change alist, keys and the adapter only inside runOnUiThread. Header
 * keys are list positions, found by walking the rows and noting where the formatted date drops,
 * with stampToDate passing each date through the shared dates field.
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

public class TimeoutFragment extends Fragment {
    private StocksAdapter adapter;
    /**
     * Rows shown by the adapter, shared by both loaders; a row's index here is the key its header
     * uses in keys.
     */
    List<UnderWayModel.UnderList> alist = new ArrayList<>();
    private RecyclerView reView;
    /**
     * Page sent by initRecyclerview; this class never changes it.
     */
    int page = 1;
    /**
     * Server page count plus one, set by a non-empty first-page reply; it stays 0 before that, so
     * load-more never fires until one arrives.
     */
    public int pageAmount;
    /**
     * Next page initLoadMore asks for; it starts at 2 because the first load takes page 1.
     */
    private int nowpage = 2;
    /**
     * Completed quantity from the latest non-empty first-page reply.
     */
    int todayNumber;
    /**
     * Empty-state text, set to a message when the first page is empty and to a blank otherwise.
     */
    private TextView tv_null;
    private FloatingItemDecoration floatingItemDecoration;
    /**
     * Date of the previous row while the header loops scan, compared with dates to find day
     * changes.
     */
    String date1;
    /**
     * Written by every stampToDate call as a side effect; the header loops read it as the current
     * row's date.
     */
    private String dates;
    /**
     * Maps list position to the header text the decoration draws above that row.
     */
    private Map<Integer, String> keys = new HashMap<>();
    public RefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stocks_layout, container, false);
        initView(view);
        reView = view.findViewById(R.id.stocks_RecyclerView);
        tv_null = view.findViewById(R.id.stocks_null);
        // The request goes out before adapter and floatingItemDecoration exist. Its results are
        // applied through runOnUiThread called from a background thread, which queues them until
        // after onCreateView returns, when both are set.
        initRecyclerview();
        LinearLayoutManager manager =new LinearLayoutManager(getActivity());
        reView.setLayoutManager(manager);

        //FloatingItemDecoration中需要传入一个背景颜色
        floatingItemDecoration = new FloatingItemDecoration(getActivity(), Color.alpha(0), 1.0f, 1.0f);
        // A 30 dp title height converted to pixels for this screen, e.g. 60 px at a density of 2.
        floatingItemDecoration.setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        reView.addItemDecoration(floatingItemDecoration);

        reView.setHasFixedSize(true);
        reView.setNestedScrollingEnabled(false);

        adapter = new StocksAdapter(alist, getActivity());
        reView.setAdapter(adapter);

        adapter.setOnItemClickListener(new UnderWayAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Opens the task screen for the tapped row, passing its id, type name and platform
                // plus the status 5 this list queries; position indexes alist.
                Intent intent = new Intent(getActivity(), TaskOverAcitvity.class);
                intent.putExtra("taskid",alist.get(position).getTaskId());
                intent.putExtra("TypeName",alist.get(position).getTypeName());
                intent.putExtra("platform",alist.get(position).getPlatform());
                intent.putExtra("taskStatus","5");
                startActivity(intent);
            }
        });
        return view;
    }
    private void initRecyclerview() {
        SharedPreferences sharedPre = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre),Context.MODE_PRIVATE);
        // A missing token or user id is sent as the literal string "Null", not left out.
        String token = sharedPre.getString("token","Null");
        String userId = sharedPre.getString("userId","Null");

        String address= getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+getResources().getString(R.string.version)+"/ReceiveTask/taskList";
        Map<String,String> m = new HashMap<>();
        m.put("userId",userId);
        m.put("token",token);
        m.put("taskStatus","5");
        // Only the first page; later pages come from initLoadMore.
        m.put("page",page+"");

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(address, m, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The fragment may already be detached when the reply arrives, and then there is
                // no activity for the toast.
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
                // The body can be read only once, so the same string feeds both the parse and the
                // log.
                String res = response.body().string();
                final UnderWayModel model = GsonUtil.fromJson(res,UnderWayModel.class);
                LogUtil.i("Under","res = "+res);
                // A response with no code, or an empty or non-JSON one, is ignored rather than
                // parsed, since Integer.parseInt(null) would throw.
                if (model == null || model.getCode()==  null){
                    return;
                }
                if (getActivity() == null){
                    return;
                }
                // A code that is not a number throws NumberFormatException here.
                int code = Integer.parseInt(model.getCode());
                if (code == 100){
                    if (model.getList() == null||model.getList().size()<1){//没有数据的时候
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty first page still clears rows left from earlier loads.
                                alist.clear();
                                tv_null.setText("暂无超时任务");
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else {//有数据的时候
                        final List<UnderWayModel.UnderList> taskList = model.getList();
                        // Example: a page count of "3" gives 4, so load-more runs while nowpage is
                        // 2 or 3 and stops at 4.
                        pageAmount = Integer.parseInt(model.getPageAmount())+1;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置标题头
                                stampToDate(taskList.get(0).getTaskDate());
                                // Row 0 always gets a header: its date followed by the server's
                                // completed quantity.
                                keys.put(0,"    "+dates+"                                                      当日总量："+model.getCompledtedQuantity());
                                todayNumber = model.getCompledtedQuantity();

                                //将内容分割
                                for (int i =1;i<taskList.size();i++){
                                    // Keep the previous row's date before stampToDate overwrites
                                    // dates with this row's.
                                    date1=dates;
                                    stampToDate(taskList.get(i).getTaskDate());
                                    if(date1.compareTo(dates)>0){
                                        keys.put(i,"    "+dates);
                                    }
                                }
                                floatingItemDecoration.setKeys(keys);

                                // Clearing before addAll makes this load replace the list rather
                                // than append to it.
                                alist.clear();
                                tv_null.setText(" ");
                                alist.addAll(taskList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                else if(code == 107||code== -1||code ==119){//登录提醒
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(),LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(getActivity(),model.getMessage(),Toast.LENGTH_SHORT).show();
                            Map<String,String> ma = new HashMap<>();
                            // Writing an empty token means the next request does not reuse the
                            // rejected one.
                            ma.put("token","");
                            DataPersistenceUtil.writeToSp(ma,getResources().getString(R.string.SharedPre));

                            getActivity().finish();

                        }
                    });
                }
                else {
                    // Any other code only shows the server's message, leaving the list as it was.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),model.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }
    //将long时间转成String
    public String stampToDate(String time){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The string must be decimal milliseconds since the epoch; null or non-digit text makes
        // new Long throw NumberFormatException.
        Long lt = new Long(time);
        // The day is formatted in the device's default time zone, so rows near midnight can fall
        // on a different day on another device.
        Date date = new Date(lt);
        // The result goes into dates as well as being returned; the header loops read the field
        // and ignore the return value.
        res=dates = simpleDateFormat.format(date);
        return res;
    }
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.stock_refreshLayout);
        // Header and footer title text is set to 12.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setTextSizeTitle(12));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setTextSizeTitle(12));
        /* 1. 下拉刷新时显示的中文文字 */
        ClassicsHeader.REFRESH_HEADER_PULLING= "下拉可以刷新";
        // These labels are static fields of the library classes, so the values are shared by the
        // whole process, not kept to this fragment.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "释放进入二楼";
        ClassicsHeader.REFRESH_HEADER_UPDATE = "上次更新 M-d HH:mm";


        /* 2. 上拉加载时显示的中文文字 */
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了";

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list and its headers are cleared at once, before the new page arrives, and
                // the page counter resets to 2 so load-more restarts after page 1.
                alist.clear();
                adapter.notifyDataSetChanged();
                keys.clear();
                initRecyclerview();
                nowpage = 2;
                // The refresh animation ends one second later whether or not the reply has come
                // back.
                refreshlayout.finishRefresh(1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with pageAmount 4, pulls at nowpage 2 and 3 load; at 4 the footer just
                // closes.
                if (nowpage < pageAmount){
                    initLoadMore();
                    refreshlayout.finishLoadMore(1000);
                }else {
                    // A delay of 0 closes the footer at once with no request.
                    refreshlayout.finishLoadMore(0);
                }
            }
        });
    }
    private void initLoadMore() {
        String address = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+getResources().getString(R.string.version)+"/ReceiveTask/taskList";
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token","Null");
        String userId = sharedPreferences.getString("userId","Null");

        Map<String,String> m = new HashMap<>();
        m.put("userId",userId);
        m.put("token",token);
        m.put("taskStatus","5");
        // nowpage is sent as it stands; it advances after the request is queued.
        m.put("page",nowpage+"");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(address, m, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As on the first load, a detached fragment has no activity to post the toast to.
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
                // Read once; the same string is both parsed and logged.
                String res = response.body().string();
                // getTaskDate is parsed as a millisecond string by stampToDate.
                final UnderWayModel model = GsonUtil.fromJson(res,UnderWayModel.class);
                if (model == null){
                    return;
                }
                final List<UnderWayModel.UnderList> taskList = model.getList();
                LogUtil.i("sCan", "model.getPageAmount() = "+res);
                // A reply without a code is ignored, as on the first load. A page number beyond the
                // server count plus one is dropped before any UI change; a success without a page
                // count has no rows, while an error reply, such as an expired login, has none and
                // goes on to show its message.
                if (model.getCode()==  null){
                    return;
                }
                // Example: with a page count of "3", a reply is dropped while nowpage is 5 and
                // goes on while it is 4.
                if(model.getPageAmount() == null ? "100".equals(model.getCode()) : nowpage >Integer.parseInt(model.getPageAmount())+1){//不是有效页
                    return;
                }
                LogUtil.i("sss","sss = "+res);
                // The fragment may have been detached while the request was pending; the activity
                // is taken once.
                final Activity activity = getActivity();
                if (activity == null){
                    return;
                }
                // The code was already checked non-null, but a non-numeric one still throws here.
                if (Integer.parseInt(model.getCode()) == 100){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // New rows are appended, so their positions continue after the
                            // existing rows and the earlier header keys stay valid.
                            alist.addAll(taskList);

                            //将内容分割
                            for (int i =0;i<alist.size();i++){

                                // At row 0, date1 holds whatever date the last conversion left in
                                // dates. Here that is the old last row, so the comparison runs
                                // across the join between pages, and a new day that starts a page
                                // gets a header.
                                date1=dates;
                                stampToDate(alist.get(i).getTaskDate());
                                if(date1.compareTo(dates)>0){
                                    keys.put(i,"    "+dates);
                                }
                            }
                            floatingItemDecoration.setKeys(keys);

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                else {
                    // Unlike the first load, an error code here, a login one included, only shows
                    // the message, with no move to the login screen.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,model.getMessage(),Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
       // The page counter advances as soon as the request is queued, not when it answers, so the
       // next pull asks for the following page; a network failure takes the step back.
       nowpage ++;
    }
}
