/*
 * Lets the user look up bills for one day, one month or one year, and pages through the results.
 * The query button reads the spinner text and opens a time picker limited to 1 January 2019
 * through today. The picked date, formatted to the chosen precision, goes to posthttp, which
 * fetches page 1 and replaces the list. Pulling up the list then calls initLoadMore, which fetches
 * later pages of the same queryDate and appends them. Both request paths share list, nowpage,
 * pageAmount and queryDate, and posthttp resets them only when a query succeeds.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solrolio.lvorderreceiver.Adapter.StatementAdapter;
import com.solrolio.lvorderreceiver.Model.StatementModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.angmarch.views.NiceSpinner;

public class SelectTimesActivity extends BaseActivity{
    /**
     * Lower and upper bounds handed to every time picker; endDate is also the date each picker
     * opens on.
     */
    Calendar startDate;
    Calendar endDate;
    /**
     * Current time read in the GMT+08:00 zone; onCreate copies its year, month and day into
     * endDate, so the last selectable day follows that zone's date rather than the device's.
     */
    Calendar now= Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    private NiceSpinner niceSpinner;
    private RefreshLayout refreshLayout;//刷新
    /**
     * Backing list shared with the adapter; posthttp clears and refills it, initLoadMore appends
     * to it, and the adapter is notified after each change.
     */
    private List<StatementModel.aList> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private StatementAdapter adapter;
    private TextView leiji_text;
    private Button select_ss;
    private ImageButton select_imgbtn;
    /**
     * Starts at 2 because posthttp always fetches page 1; load-more continues from the second
     * page. Each answered query sets it back to 2.
     */
    private int nowpage=2;
    /** The date of the query shown; load-more asks for the next page of the same date. */
    private String queryDate;
    /**
     * One more than the server's page count from the last query with a list, so the test
     * nowpage<pageAmount holds while a server page is still unfetched. It stays 0 until such a
     * query succeeds, and 2<0 keeps load-more idle until then.
     */
    private int pageAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_times);

        startDate=Calendar.getInstance();
        // Calendar months count from 0, so this is 1 January 2019; the time of day keeps the
        // moment of creation.
        startDate.set(2019, 0, 1);
        endDate =Calendar.getInstance();
        endDate.set(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DATE));
        // initView assigns recyclerView, so it must run before the adapter setup below.
        initView();
        initRefreshLayout();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StatementAdapter(list);
        recyclerView.setAdapter(adapter);
        // Opens the detail screen for the tapped row, passing the row's release task and received
        // task id as extras.
        adapter.setOnItemClickListener(new StatementAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(SelectTimesActivity.this,StatementDetailActivity.class);
                intent.putExtra("releaseTask",list.get(position).getReleaseTask());
                intent.putExtra("receivedTask",list.get(position).getReceivedTaskId());
                startActivity(intent);
            }
        });

    }

    private void initView(){
        recyclerView = findViewById(R.id.select_recyclerView);
        leiji_text = findViewById(R.id.statement_leiji);
        niceSpinner = findViewById(R.id.nice_spinner);
        select_ss = findViewById(R.id.select_ss);

        // The click handler compares the spinner text with these same three strings, so a label
        // changed here must also be changed there.
        List<String> dataset = new ArrayList<>(Arrays.asList("按日查询","按月查询","按年查询"));
        niceSpinner.attachDataSource(dataset);
        select_imgbtn = findViewById(R.id.select_time_back);
        select_imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        select_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击查询按钮，判断spinner选择对应事件
                String select = niceSpinner.getText().toString();
                if (select.equals("按日查询")){
                    day();
                }else if (select.equals("按月查询")){
                    month();
                }else if (select.equals("按年查询")){
                    year();
                }else {
                    Toast.makeText(SelectTimesActivity.this,"请重新选择查询条件",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Picks a full date and sends it as yyyy-MM-dd, for example 2020-03-15. setType is not called
     * here, so the picker shows the builder's default columns.
     */
    private void day(){
        //时间选择器
        TimePickerBuilder pvTime = new TimePickerBuilder(SelectTimesActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                CharSequence format = DateFormat.format("yyyy-MM-dd", date);
                String timeStr = String.valueOf(format);
                posthttp(timeStr);
            }
        })
                .setLabel("年","月","日","时","分","秒")
                .setRangDate(startDate, endDate)
                .setDate(endDate)
                .isDialog(false)
                .build();
        pvTime.show();

    }

    /**
     * setType turns on only the first two of the six columns (year and month). The date goes out
     * as yyyy-MM, so March 2020 becomes 2020-03.
     */
    private void month(){
        TimePickerBuilder pvTime = new TimePickerBuilder(SelectTimesActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                CharSequence format = DateFormat.format("yyyy-MM", date);
                String timeStr = String.valueOf(format);
                posthttp(timeStr);
            }
        })
                .setLabel("年","月","日","时","分","秒")
                .setType(new boolean[]{true, true, false, false, false, false})
                .setRangDate(startDate, endDate)
                .setDate(endDate)
                .isDialog(false)
                .build();
        pvTime.show();

    }

    /**
     * Only the year column is shown, and the request date is just yyyy, for example 2020.
     */
    private void year(){
        TimePickerBuilder pvTime = new TimePickerBuilder(SelectTimesActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                CharSequence format = DateFormat.format("yyyy", date);
                String timeStr = String.valueOf(format);
                posthttp(timeStr);
            }
        })
                .setLabel("年","月","日","时","分","秒")
                .setType(new boolean[]{true, false, false, false, false, false})
                .setRangDate(startDate, endDate)
                .setDate(endDate)
                .isDialog(false)
                .build();
        pvTime.show();
    }

    /**
     * Starts a new query for the given date string. It always asks for page 1 and, on success,
     * replaces the list instead of appending to it.
     */
    private void posthttp(String time){
        //post请求
        String page = String.valueOf(1);
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        // A missing token or userId is sent as the literal string Null rather than omitted.
        final String token = sharedPreferences.getString("token", "Null");
        final String  userId = sharedPreferences.getString("userId","Null");
        // Endpoint built from three string resources plus the bill-list path; initLoadMore builds
        // the same URL.
        String url = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+getResources().getString(R.string.version)+"/ReceiverBill/getBillList";
        Map<String, String> map = new HashMap<>();
        map.put("date",time);
        map.put("userId",userId);
        map.put("page",page);
        map.put("token",token);

        // A failure shows a toast and leaves the list unchanged.
        new HttpUtil().postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectTimesActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in the callback before any switch to the UI thread;
                // runOnUiThread then applies every list and view change on the main thread.
                String result = response.body().string();
                final StatementModel model = GsonUtil.fromJson(result, StatementModel.class);
                LogUtil.i("SelectTime_Activity","StatementModel = "+result);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply with no code, or not JSON, leaves the list and the total exactly
                        // as they were.
                        if (model==null||model.getCode()==null){
                            return;
                        }else {
                            // Code 100 means success, codes 107, -1 and 119 mean a missing or bad
                            // token, and any other code shows the server message.
                            int code =Integer.parseInt(model.getCode());
                            if (code==100) {//请求成功
                                list.clear();
                                // queryDate and nowpage are reset only here. A new query that
                                // fails leaves load-more paging through the previous date.
                                queryDate = time;
                                nowpage = 2;
                                adapter.notifyDataSetChanged();
                                // The total field is set from the reply even when the reply
                                // carries no list.
                                leiji_text.setText(model.getTotal());

                                if (model.getList() != null) {
                                    // For example, a server count of 3 gives pageAmount 4.
                                    // Load-more then fetches pages 2 and 3, and stops once nowpage
                                    // reaches 4.
                                    pageAmount = model.getPageAmount() + 1;
                                    List<StatementModel.aList> aLists = model.getList();
                                    list.addAll(aLists);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (code == 107 || code == -1 || code==119) {//没有token或token错误
                                // On a token error the login screen opens, the stored token is
                                // blanked and this screen closes. Back therefore does not return
                                // here.
                                Intent intent = new Intent(SelectTimesActivity.this, LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(SelectTimesActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                Map<String, String> mapp = new HashMap<>();
                                mapp.put("token", "");
                                // Writes an empty token under the same preferences name read
                                // above, so later reads get an empty string instead of Null.
                                DataPersistenceUtil.writeToSp(mapp, getResources().getString(R.string.SharedPre));
                                finish();
                            } else {
                                // Any other code only shows the server message; the list and the
                                // total stay as they were.
                                Toast.makeText(getApplication(), model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets up pull-to-refresh and pull-up paging. Only the pull-up side sends requests.
     */
    private void initRefreshLayout(){
        refreshLayout = findViewById(R.id.select_refreshLayout);

        final ClassicsHeader classicsHeader = new ClassicsHeader(this).setTextSizeTitle(12);
        final ClassicsFooter classicsFooter=new ClassicsFooter(this).setTextSizeTitle(12);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(classicsFooter);
        // Pull-up loading stays off while the rows do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // The label texts are static fields assigned through the class name, so they are shared by
        // every ClassicsHeader and ClassicsFooter in the app.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉可以刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "释放进入二楼";
        ClassicsHeader.REFRESH_HEADER_UPDATE = "上次更新 M-d HH:mm";
        //自定义注释文本
        ClassicsFooter.REFRESH_FOOTER_PULLING="上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE="释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING="正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_LOADING="正在加载...";
        ClassicsFooter.REFRESH_FOOTER_FINISH="加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED="加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING="没有更多数据了";

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down sends no request; the indicator just closes after 1000 ms and the list
                // is unchanged.
                refreshlayout.finishRefresh(1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Trace with pageAmount 4: nowpage 2 and then 3 pass and fetch pages 2 and 3. At
                // nowpage 4 the test fails and the footer closes at once.
                if (nowpage<pageAmount){
                    initLoadMore();
                    refreshlayout.finishLoadMore(1000);
                }else {
                    refreshlayout.finishLoadMore(0);
                }
            }
        });
    }

    /**
     * Fetches page nowpage of queryDate and appends it. The pageAmount check in onLoadMore has to
     * pass before this is called.
     */
    private void initLoadMore() {
        //实现上拉刷新
        String url2 = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+getResources().getString(R.string.version)+"/ReceiverBill/getBillList";
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        final String token = sharedPreferences.getString("token", "Null");
        final String  userId = sharedPreferences.getString("userId","Null");
        // The page number is read before the increment at the end of the method, so this request
        // asks for the current value.
        String page =String.valueOf(nowpage);
        LogUtil.i("StatementAcitvity","page = "+page);
        Map<String, String> map = new HashMap<>();
        map.put("userId",userId);
        // Uses the date of the last successful query, not whatever the picker shows now.
        map.put("date",queryDate);
        map.put("page",page);
        map.put("token",token);
        new HttpUtil().postHttpRequest(url2, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectTimesActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        // the next pull asks for the page that failed again
                        nowpage--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                final StatementModel model = GsonUtil.fromJson(result, StatementModel.class);
                // A reply that is not JSON is dropped without touching the list. nowpage stays
                // advanced, so that page is skipped.
                if (model == null) return;
                final List<StatementModel.aList> aLists = model.getList();
                LogUtil.i("StatementAcitvity","model.getPageAmount() = "+model.getPageAmount());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the response once the counter has gone past the server's page
                        // count plus one. nowpage has already been incremented by the time this
                        // runs, so the check sees the next page number rather than the one
                        // requested.
                        // A reply with no code is dropped, as in posthttp.
                        if (nowpage>model.getPageAmount()+1 || model.getCode()==null){
                            return;
                        }else {
                            if(Integer.parseInt(model.getCode())==100) {//请求成功
                                // New rows go after the existing ones; a success reply with no
                                // list changes nothing but the notify.
                                if (aLists != null) list.addAll(aLists);
                                adapter.notifyDataSetChanged();
                            }else {
                                Toast.makeText(getApplication(), model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        // The page counter advances as soon as the request is queued, not when its response
        // arrives; a failed request takes it back, but an ignored response still skips that page
        // and the next scroll asks for the following one.
        nowpage++;

    }

}
