/*
 * Shows the list of tasks the user can take, with pull-to-refresh and load-more paging. Page 1
 * comes through ListPresenter in initRecyclerView, and later pages come from direct posts in
 * initLoadMore, driven by the nowpage counter and the pageAmount limit; both replace or append to
 * alist, the list the adapter displays. A row tap posts a task-detail check and opens
 * TaskDetailActivity only when the server answers 100. onStart asks for the notification status
 * and empties the list when it is off. Network replies switch to the UI thread before touching
 * views or alist, and are dropped once the fragment has no activity.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.solrolio.lvorderreceiver.Activity.TaskDetailActivity;
import com.solrolio.lvorderreceiver.Adapter.CanDoAdapter;
import com.solrolio.lvorderreceiver.Model.CanDoModel;
import com.solrolio.lvorderreceiver.Model.MineSwitchModel;
import com.solrolio.lvorderreceiver.Model.TaskDetailModel;
import com.solrolio.lvorderreceiver.Presenter.ListPresenter;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.Result.ListResult;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CanOrderFragment extends Fragment {
    private View view;
    /**
     * Upper bound for load-more, set to the server's pageCount plus one each time page 1 arrives.
     * It stays 0 until then, so a load-more pull before the first page loads finds nowpage 2 not
     * below 0 and closes the footer at once.
     */
    public int pageAmount;
    private RecyclerView recyclerView;
    private CanDoAdapter adapter;

    private ListPresenter listPresenter;

    /**
     * The same list instance is handed to CanDoAdapter, so every change here must be followed by
     * notifyDataSetChanged for the rows on screen to match; row taps read it by adapter position.
     */
    List<CanDoModel.CanList> alist = new ArrayList<>();

    private LinearLayoutManager manager;

    private RefreshLayout refreshLayout;

    private TextView textView_null;
    private TextView textView_gongneng;


    /**
     * Next page number that initLoadMore will send. It starts at 2, is set back to 2 on refresh,
     * rises by one when a request is queued and falls by one when that request fails at the
     * network level.
     */
    private int nowpage = 2;


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.canorder,container,false);
        // The preferences are read once per view creation, and the userid and token captured here
        // are reused by every row tap; a missing value is sent as an empty string.
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        final String userid = sharedPreferences.getString("userId", "");
        final String token = sharedPreferences.getString("token", "");
        // initView must run before initRecyclerView, since it creates the listPresenter that
        // initRecyclerView calls.
        initView(view);
        initRecyclerView();
        recyclerView = view.findViewById(R.id.canorder_recyclerView);
        manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new CanDoAdapter(alist,getActivity());
        recyclerView.setAdapter(adapter);
        // Each tap sends its own request, and the detail screen opens only from the reply to that
        // request.
        adapter.setOnItemClickListener(new CanDoAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                final CanDoModel.CanList task = alist.get(position);
                // A row without a detailId passes "0" to the detail screen instead of null.
                final String detailId = alist.get(position).getDetailId()==null?"0":alist.get(position).getDetailId();
                String url = getResources().getString(R.string.apiUrl)
                        +getResources().getString(R.string.lvorder)
                        +getResources().getString(R.string.version)
                        +"/ReleaseTask/taskDetail";
                Map<String,String> map= new HashMap<>();
                map.put("userId",userid);
                map.put("token",token);
                // Only userId, token, taskId and userType are sent; the code in the reply decides
                // whether the detail screen may open.
                map.put("taskId",alist.get(position).getTaskId());
                map.put("userType",alist.get(position).getUserType());
                HttpUtil httpUtil = new HttpUtil();
                // A network failure only shows a toast; a reply is parsed and its code chooses
                // between the detail screen, the login screen and a plain message.
                httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The activity is captured once so the null check and the toast use the
                        // same instance even if the fragment detaches in between.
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

                        // The body is read and parsed on the OkHttp callback thread, before the
                        // hop to the UI thread, so only the parsed model is carried over.
                        String responseText = response.body().string();
                        final TaskDetailModel model = GsonUtil.fromJson(responseText,TaskDetailModel.class);
                        LogUtil.i("TaskDetailActivity",responseText);
                        if(getActivity() == null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // An empty or unreadable reply parses to null, and the tap then
                                // has no visible effect.
                                if(model==null){
                                    return;
                                }
                                if (model.getCode() == 100) {
                                    Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                                    // The intent extras come from the row as it was when tapped, so
                                    // a refresh while the check is pending does not change them.
                                    intent.putExtra("taskId", task.getTaskId());
                                    intent.putExtra("userType", task.getUserType());
                                    intent.putExtra("TypeName", task.getTypeName());
                                    intent.putExtra("platform", task.getPlatform());
                                    intent.putExtra("detailId", detailId);
                                    startActivity(intent);
                                } else if (model.getCode() == 107 || model.getCode() == -1 ||model.getCode() == 119) {
                                    Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent2);
                                    Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                                    Map<String, String> editorMap = new HashMap<>();
                                    editorMap.put("token", "");
                                    DataPersistenceUtil.writeToSp(editorMap, getResources().getString(R.string.SharedPre));
                                    getActivity().finish();
                                }
                                else {
                                    // Any other code only shows the server's message, and the user
                                    // stays on the list.
                                    Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        return view;
    }

    /**
     * Finds the views, creates the presenter, styles the refresh header and footer and registers
     * the refresh and load-more listeners. The listeners use the adapter field, which onCreateView
     * assigns after this method returns; they run only on a user's pull.
     */
    private void initView(View view){
        textView_gongneng = view.findViewById(R.id.canorder_gongneng);
        listPresenter=new ListPresenter(getContext());
        refreshLayout = view.findViewById(R.id.canorder_refreshLayout);
        textView_null = view.findViewById(R.id.canorder_null);
        // Header and footer titles are both set to text size 12.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()).setTextSizeTitle(12));
        /**
         * 设置Footer样式
         */
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setTextSizeTitle(12));


        // These labels are static fields of ClassicsHeader and ClassicsFooter, so each assignment
        // is shared by every header and footer of those classes in the process, not only the ones
        // on this screen.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉可以刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
        ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
        ClassicsHeader.REFRESH_HEADER_SECONDARY = "释放进入二楼";
        ClassicsHeader.REFRESH_HEADER_UPDATE = "上次更新 M-d HH:mm";

        ClassicsFooter.REFRESH_FOOTER_PULLING="上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE="释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING="正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_LOADING="正在加载...";
        ClassicsFooter.REFRESH_FOOTER_FINISH="加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED="加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING="没有更多数据了";

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing before the reload makes the old rows vanish at once rather than when
                // page 1 returns.
                alist.clear();
                adapter.notifyDataSetChanged();
                initRecyclerView();
                // Paging restarts at 2 because the reload fetches page 1 again.
                nowpage=2;
                // The header closes after a fixed 1000 ms, whether or not page 1 has arrived by
                // then.
                refreshLayout.finishRefresh(1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Pages start at 2 because the first page comes from initRecyclerView();
                // pageAmount is the server's pageCount plus one, so pages 2 through pageCount are
                // fetched. For example, with pageCount 3, pageAmount is 4 and only pages 2 and 3
                // are requested. When nothing is left, the footer closes at once with
                // finishLoadMore(0).
                if (nowpage < pageAmount) {
                    initLoadMore();
                    // The footer likewise closes after a fixed 1000 ms, independent of when the
                    // page arrives.
                    refreshlayout.finishLoadMore(1000);
                }else{
                    refreshlayout.finishLoadMore(0);
                }
            }
        });
    }

    /**
     * Always requests page 1. On success the list is replaced and pageAmount is recomputed;
     * doToast handles error codes, and doMessage sets the empty-list and closed-function texts.
     */
    private void initRecyclerView(){
        listPresenter.canorderList(1, new ListResult() {
            @Override
            public void success(final List list, final int pageCount) {
                super.success(list,pageCount);
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing again here means the reply replaces any rows that load-more
                        // appended while page 1 was in flight, not just the rows from before a
                        // refresh.
                        alist.clear();
                        alist.addAll(list);
                        // For example, pageCount 5 gives pageAmount 6, so load-more requests pages
                        // 2 to 5 and then stops.
                        pageAmount = pageCount + 1;
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void doToast(final String message, final int code) {
                super.doToast(message,code);
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 107 || code == 119 || code == -1) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            Map<String, String> editorMap = new HashMap<>();
                            editorMap.put("token", "");
                            DataPersistenceUtil.writeToSp(editorMap, getResources().getString(R.string.SharedPre));
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void doMessage(final int code) {
                super.doMessage(code);
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1 shows the no-tasks text and code 0 clears it; both clear the
                        // closed-function text, and any other code leaves both texts as they were.
                        switch(code){
                            case 1:
                                textView_null.setText("暂无可接任务");
                                textView_gongneng.setText("");
                                break;
                            case 0:
                                textView_null.setText("");
                                textView_gongneng.setText("");
                                break;
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts to the taskList endpoint with page set to nowpage, then advances nowpage. A reply with
     * code 100 appends its rows; other codes show a load-failure toast and leave the list
     * unchanged.
     */
    private void initLoadMore(){
        String url = getResources().getString(R.string.apiUrl)
                +getResources().getString(R.string.lvorder)
                +getResources().getString(R.string.version)
                +"/ReleaseTask/taskList";
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // Missing preferences are sent here as the text "Null", as in the page-1 request, while
        // the row-tap and switch checks on this screen send an empty string.
        String token = sharedPreferences.getString("token","Null");
        String userId = sharedPreferences.getString("userId","Null");
        Map<String,String> map= new HashMap<>();
        map.put("userId",userId);
        // The page number is sent as its decimal string, so page 2 goes out as "2".
        map.put("page",""+nowpage);
        map.put("token",token);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page was counted as asked for when sent, so the next pull asks
                        // for it again.
                        nowpage--;
                        Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // An empty or unreadable reply parses to null; it and a reply without a code are
                // reported as the first page reports a missing code.
                CanDoModel model = GsonUtil.fromJson(responseText,CanDoModel.class);
                if(model==null||model.getCode()==null){
                    final Activity activity = getActivity();
                    if(activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                final List<CanDoModel.CanList> aLists = model.getList();
                LogUtil.i("sCan","model.getPageAmount() = "+responseText);
                // nowpage has already moved one past this response's page, so a response whose page
                // is past the server's current page count is dropped, and a list that has shrunk on
                // the server does not get extra rows added.
                if(nowpage>model.getPageAmount()+1){
                    return;
                }
                LogUtil.i("sss","sss = "+responseText);
                // The code arrives as a string and is parsed as an integer before being compared
                // with 100.
                if(Integer.parseInt(model.getCode())==100){
                    if(getActivity() == null){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows are appended at the end in reply order; they are not checked
                            // against rows already in alist.
                            alist.addAll(aLists);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    if(getActivity() == null){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This path, like the stale-page return above, leaves nowpage
                            // advanced, so the next pull asks for the page after this one; only a
                            // network failure steps it back.
                            Toast.makeText(getActivity(),"加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        // The page counter moves forward as soon as the request is queued, not when its response
        // arrives. A second pull before the first response comes back therefore asks for the next
        // page, not the same page again. A network failure takes the step back.
        nowpage++;
    }


    /**
     * Runs each time the fragment starts and checks whether order taking is switched on; missing
     * preferences are sent as empty strings.
     */
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        final String userId = sharedPreferences.getString("userId","");
        final String token = sharedPreferences.getString("token","");

        final String url = getResources().getString(R.string.apiUrl)
                +getResources().getString(R.string.lvorder)
                +getResources().getString(R.string.version)
                +"/Receiver/getNotificationStatus";
        Map<String,String> map= new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.i("MineFragment","response = "+responseText);
                // The reply is parsed on the callback thread, and only the model is handed to the
                // UI thread.
                final MineSwitchModel model = GsonUtil.fromJson(responseText,MineSwitchModel.class);
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or unreadable response, or one without a code, is shown as a
                        // server error, and the rest of the handling is skipped.
                        if(model==null||model.getCode()==null){
                            Toast.makeText(getActivity(),"服务器内部错误",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(Integer.parseInt(model.getCode())==100){
                            // Status 1 means order taking is on and nothing changes; any other
                            // value clears the rows and replaces the empty-list text with the
                            // closed-function notice.
                            if(Integer.parseInt(model.getNotificationStatus())==1){
                            }else {
                                // This already runs on the UI thread, so Activity.runOnUiThread
                                // executes the block at once rather than posting it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alist.clear();
                                        adapter.notifyDataSetChanged();
                                        textView_null.setText("");
                                        textView_gongneng.setText("接单功能已关闭");
                                        Toast.makeText(getActivity(), "接单功能已关闭", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else if(Integer.parseInt(model.getCode())==107||Integer.parseInt(model.getCode())==119||Integer.parseInt(model.getCode())==-1){
                            Intent intent2 = new Intent(getActivity(),LoginActivity.class);
                            startActivity(intent2);
                            Toast.makeText(getActivity(),model.getMessage(),Toast.LENGTH_SHORT).show();
                            //删除持久化数据
                            Map<String, String> editorMap = new HashMap<>();
                            editorMap.put("token", "");
                            DataPersistenceUtil.writeToSp(editorMap, getResources().getString(R.string.SharedPre));
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }
}
