/*
 * Shows a paged list of bill records fetched from the server, grouped under floating day headers.
 * onCreate wires the views, the pull-to-refresh layout and the first request. initData asks for
 * page 1 and initLoadMore for later pages, both posting to the same billList endpoint with the
 * userId and token kept in shared preferences. Each reply is parsed on the network thread and
 * applied on the UI thread. There, rows are appended to list, which the adapter shows, and header
 * titles are put into keys by row position for the decoration. stampToDate writes each row's day
 * into the dates field, which the header loops compare with the previous row's day.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solrolio.lvorderreceiver.Adapter.StatementAdapter;
import com.solrolio.lvorderreceiver.Model.StatementModel;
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

public class StatementActivity extends BaseActivity {

    private ImageButton imbtn_back , imgbtn_time;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StatementAdapter adapter;
    /**
     * One more than the page count the server reports. It stays 0 until the first reply arrives,
     * so load-more requests nothing before then.
     */
    private int pageAmount;
    /**
     * Rows shown by the adapter, which is given this same list; a row's index here is the position
     * used as its key in keys.
     */
    private List<StatementModel.aList> list = new ArrayList<>();
    /**
     * Next page initLoadMore will request; page 1 always comes from initData, so counting starts
     * at 2.
     */
    private int nowpage = 2 ;
    private TextView statement_tv;
    /**
     * dates holds the day last produced by stampToDate and date1 the day before it; both are
     * scratch state shared by the header loops.
     */
    private String dates;
    String date1 ;
    /**
     * Maps a row position to the title drawn above that row; the decoration receives this map
     * through setKeys after each update.
     */
    private Map<Integer ,String > keys = new HashMap<Integer ,String>();
    private FloatingItemDecoration floatingItemDecoration;
    int todayNumber ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement);
        // initData only queues a request, and its reply is posted to the main thread, so it runs
        // after onCreate returns, by which time the adapter and decoration below exist.
        initView();
        initRefreshLayout();
        initData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The last three arguments set the divider colour to 0 (transparent) and its height and
        // width to 1dp. The title height is 30dp converted to pixels.
        floatingItemDecoration = new FloatingItemDecoration(this, Color.alpha(0),1,1);
        floatingItemDecoration.setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30, getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(floatingItemDecoration);
        adapter = new StatementAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new StatementAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The detail screen receives the clicked row's release task and received task id,
                // with position indexing list directly.
                Intent intent = new Intent(StatementActivity.this,StatementDetailActivity.class);
                intent.putExtra("releaseTask",list.get(position).getReleaseTask());
                intent.putExtra("receivedTask",list.get(position).getReceivedTaskId());
                startActivity(intent);
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.statement_refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setTextSizeTitle(12));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setTextSizeTitle(12));
        // Load-more stays off while the rows do not fill the screen, so a short first page cannot
        // trigger it.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // These assign static fields of the library classes, so the labels are shared by every
        // ClassicsHeader and ClassicsFooter in the process rather than set on one view.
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
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list and its headers are cleared before the first page is requested again,
                // and nowpage is reset so load-more continues from page 2.
                list.clear();
                adapter.notifyDataSetChanged();
                keys.clear();
                initData();
                nowpage = 2;
                // The header closes after 1000 ms whatever the outcome, because finishRefresh is
                // not tied to the reply.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: a server pageAmount of 3 gives pageAmount 4, so pages 2 and 3 are
                // requested, and at nowpage 4 the footer closes at once with no request.
                if (nowpage < pageAmount) {
                    initLoadMore();
                    refreshlayout.finishLoadMore(1000);
                } else {
                    refreshlayout.finishLoadMore(0);
                }
            }
        });
    }


    private void initView() {
        // Opens the time selection screen; nothing is read back from it here.
        imgbtn_time = findViewById(R.id.select_time);
        imgbtn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatementActivity.this,SelectTimesActivity.class);
                startActivity(intent);

            }
        });
        imbtn_back = findViewById(R.id.wa_back);
        statement_tv = findViewById(R.id.state_tv);
        recyclerView = findViewById(R.id.statement_recyclerView);
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initData() {
        // The URL is built from string resources plus the billList path, as in initLoadMore. A
        // missing token or userId is sent as the text Null.
        String address = getResources().getString(R.string.apiUrl)+ getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) +"/ReceiverBill/billList";
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        String token = pref .getString("token", "Null");
        String userId = pref.getString("userId","Null");
        String page = String.valueOf(1);
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("page",page);
        map.put("token",token);

        new HttpUtil().postHttpRequest(address, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StatementActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread; only the parsed model is handed to
                // the UI thread.
                String responseText = response.body().string();
                // The row timestamps are read as millisecond strings through stampToDate. An
                // empty or non-JSON body gives a null model.
                final StatementModel model = GsonUtil.fromJson(responseText,StatementModel.class);
                LogUtil.i("StatementActiviy","StatementModel = "+responseText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If a reply has no code, or is not JSON, it is ignored without any
                        // message. If it has a code but no list, the empty-state text is shown and
                        // nothing further is done.
                        if (model == null || model.getCode() == null) return;
                        if (model.getList() == null){
                            statement_tv.setText("暂无明细记录");
                            return;
                        }
                        // Stored plus one so that onLoadMore's test nowpage < pageAmount still
                        // admits the last server page.
                        pageAmount = model.getPageAmount()+1;
                        List<StatementModel.aList> aLists = model.getList();
                        int code = Integer.parseInt(model.getCode());
                        switch (code){
                            case 100:
                                // An empty list is shown like a missing one.
                                if (aLists.isEmpty()){
                                    statement_tv.setText("暂无明细记录");
                                    break;
                                }
                                // The first row always gets a header holding its day and the
                                // completed quantity for the day.
                                stampToDate(aLists.get(0).getmSecondDate());
                                keys.put(0,"    "+dates + "                                                      当日总量：" +model.getCompledtedQuantity());
                                todayNumber = model.getCompledtedQuantity();
                                // add a date header wherever the day changes
                                for (  int i = 1 ; i < aLists.size();i++){
                                    date1 = dates ;
                                    stampToDate(aLists.get(i).getmSecondDate());
                                    if (date1.compareTo(dates) > 0){
                                        keys.put(i,"    "+dates);
                                    }
                                }
                                floatingItemDecoration.setKeys(keys);
                                // Rows are appended after the keys are computed. list is empty on
                                // first load and cleared on refresh, so key i lines up with row i.
                                list.addAll(aLists);
                                adapter.notifyDataSetChanged();
                                break;

                            case 107:
                            case -1:
                            case 119 :
                                // Codes 107, -1 and 119 send the user to the login screen with the
                                // server's message, blank the stored token and close this screen.
                                Intent intent = new Intent(StatementActivity.this,LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(StatementActivity.this,model.getMessage(),Toast.LENGTH_SHORT).show();

                                Map<String,String > map = new HashMap<>();
                                map.put("token","");
                                DataPersistenceUtil.writeToSp(map,getResources().getString(R.string.SharedPre));
                                finish();
                                break;

                            default:
                                // Any other code only shows the server's message, using the
                                // application context.
                                Toast.makeText(getApplication(),model.getMessage(),Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });
    }
    private void initLoadMore() {
        String address = getResources().getString(R.string.apiUrl)+ getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) +"/ReceiverBill/billList";
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        final String token = pref.getString("token","Null");
        String userId = pref.getString("userId","Null");
        // The page sent is the current nowpage; it is advanced only after the request is queued,
        // at the end of this method.
        String page = String.valueOf(nowpage);
        LogUtil.i("StatementAcitvity","page = "+page);
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("page",page);
        map.put("token",token);
        new HttpUtil().postHttpRequest(address, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StatementActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        // the next pull asks for the page that failed again
                        nowpage--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                final StatementModel model = GsonUtil.fromJson(responseText,StatementModel.class);
                // A reply that does not parse is dropped here, on the network thread, and nowpage
                // stays advanced.
                if (model == null) return;
                final List<StatementModel.aList> aLists = model.getList();
                LogUtil.i("StatementAcitvity","model.getPageAmount() = "+model.getPageAmount());
                // nowpage was already incremented when this request was queued. Example: with a
                // server pageAmount of 3, page 3 is requested and nowpage then becomes 4; 4 > 4 is
                // false, so the reply is used. It is dropped only when nowpage has run further
                // ahead.
                if (nowpage > model.getPageAmount()+1) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model.getCode() == null) return;
                        int code = Integer.parseInt(model.getCode());
                        switch (code){
                            case 100:
                                // A success reply with no list ends without a message and adds no
                                // rows.
                                if (aLists == null) break;
                                list.addAll(aLists);
                                // Headers are recomputed over the whole list, old rows included.
                                // Existing positions get the same title again. At i = 0, date1
                                // still holds the day last examined before, so row 0 gets a plain
                                // title only if that day is later; otherwise the title with the
                                // day total set by initData stays.
                                for (int i = 0;i < list.size() ; i++){
                                    date1 = dates ;
                                    stampToDate(list.get(i).getmSecondDate());
                                    if (date1.compareTo(dates) > 0){
                                        keys.put(i,"    "+dates);
                                    }
                                }
                                floatingItemDecoration.setKeys(keys);
                                adapter.notifyDataSetChanged();
                                break;

                            default:
                                Toast.makeText(getApplication(),model.getMessage(),Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });
        // nowpage is incremented as soon as the request is queued, not when the response arrives
        // (a failed request takes it back). A second load-more before the first reply therefore
        // asks for the next page rather than repeating this one.
        nowpage++;
    }
    /**
     * Formats a millisecond timestamp string as yyyy-MM-dd in the device's default time zone. It
     * also stores the result in dates, which the header loops read as a side effect.
     */
    public String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // s must be a decimal count of milliseconds; a null or non-numeric value throws
        // NumberFormatException.
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        dates = res;
        return res;
    }

}
