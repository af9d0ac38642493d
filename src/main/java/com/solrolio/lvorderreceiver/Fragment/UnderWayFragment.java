/*
 * Shows a paged list of tasks fetched from the ReceiveTask/taskList endpoint with taskStatus 6, in
 * a RecyclerView inside a pull-to-refresh layout. initRecyclerview fetches page 1 and replaces
 * alist; it runs on each onStart and on each pull-down. initLoadMore fetches page nowpage and
 * appends it, and pageAmount, set from the page-1 reply, stops load-more past the last page. Both
 * requests post the user id and token from shared preferences, get their reply on a network thread
 * and pass UI work to the activity's UI thread. Four page-1 reply codes blank the stored token,
 * open LoginActivity and finish the host activity, and tapping a row opens TaskGoingAcitvity with
 * that row's task id, type name and platform.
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
import com.solrolio.lvorderreceiver.Activity.TaskGoingAcitvity;
import com.solrolio.lvorderreceiver.Adapter.UnderWayAdapter;
import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.R;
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
import okhttp3.Callback;
import okhttp3.Response;

//进行中界面
public class UnderWayFragment extends Fragment {
/**
 * Upper bound for load-more, set only by a page-1 reply as the server's page count plus one. It
 * stays 0 until then, so load-more stops at once. Example: a count of "3" gives 4, which allows
 * pages 2 and 3.
 */
public int pageAmount;
/**
 * Rows on screen. The list is cleared and refilled in place and never reassigned, each change is
 * followed by notifyDataSetChanged, and row clicks index into it by position.
 */
List<UnderWayModel.UnderList> alist = new ArrayList<>();
private UnderWayAdapter adapter;
/**
 * Empty-state text, set when a page-1 success has no page count and cleared whenever rows arrive.
 */
private TextView tv_null;
private RecyclerView unView;
/**
 * Next page for load-more; page 1 always comes from initRecyclerview, so this starts at 2 and is
 * reset to 2 on pull-to-refresh and onStart.
 */
private int nowpage = 2;

public RefreshLayout refreshLayout;
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // initView attaches the refresh listeners, which read alist and nowpage.
    View v = inflater.inflate(R.layout.underway, container, false);
    initView(v);
    tv_null = v.findViewById(R.id.under_null);
    unView = v.findViewById(R.id.underway_recyclerView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    unView.setLayoutManager(linearLayoutManager);
    // The adapter gets alist, the same list that the network callbacks clear and fill before each
    // notifyDataSetChanged.
    adapter = new UnderWayAdapter(alist, getActivity());
    unView.setAdapter(adapter);
    adapter.setOnItemClickListener(new UnderWayAdapter.OnItemClickListener() {
        @Override
        public void onClick(int position) {

            // The tapped row is read from alist as it stands at click time, and three of its
            // fields go out as extras.
            Intent intent = new Intent(getActivity(), TaskGoingAcitvity.class);

            intent.putExtra("taskid", alist.get(position).getTaskId());
            intent.putExtra("TypeName", alist.get(position).getTypeName());
            intent.putExtra("platform", alist.get(position).getPlatform());


            startActivity(intent);
        }
    });


    return v;
}

/**
 * Fetches page 1 and, on success, replaces the whole of alist and resets pageAmount. It does not
 * touch nowpage, so each caller resets that to 2 itself.
 */
private void initRecyclerview() {


    SharedPreferences sp = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
    // Missing preferences fall back to the literal text "Null", which is then sent to the server
    // as is.
    String token = sp.getString("token", "Null");
    String userId = sp.getString("userId", "Null");
    String address = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) +
            getResources().getString(R.string.version) + "/ReceiveTask/taskList";
    Map<String, String> params = new HashMap<>();
    params.put("userId", userId);
    params.put("token", token);
    // The address and status filter here match initLoadMore. Change both together, or load-more
    // pages will come from a different list than page 1.
    params.put("taskStatus", "6");
    params.put("page", 1 + "");

    new HttpUtil().postHttpRequest(address, params, new Callback() {
        // A network failure leaves the list as it is and asks the user to check the network.
        @Override
        public void onFailure(Call call, IOException e) {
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
            // body().string() reads the whole body at once, on the network thread.
            String res = response.body().string();
            LogUtil.i("UnderWayFragment", "res = " + res);
            final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
            // An empty or non-JSON body gives no model and is dropped. The fragment may be
            // detached by the time the reply arrives; without this check getActivity() would throw
            // a NullPointerException.
            if (model == null || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply without a code changes nothing on screen.
                    if (model.getCode() == null) {
                        return;
                    }
                    // The code must be numeric text, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    int code = Integer.parseInt(model.getCode());
                    switch (code) {
                        case 100:
                            // A success with no page count is treated as no tasks: alist is
                            // emptied, the empty text is shown and pageAmount keeps its old value.
                            if (model.getPageAmount() == null) {
                                //判断list的值是否为空
                                alist.clear();
                                tv_null.setText("暂无任务");
                                adapter.notifyDataSetChanged();
                            } else {
                                List<UnderWayModel.UnderList> list = model.getList();
                                pageAmount = Integer.parseInt(model.getPageAmount()) + 1;
                                // Replacing rather than appending keeps page 1 from doubling up
                                // when onStart and a pull-down both fetch it.
                                alist.clear();
                                alist.addAll(list);
                                tv_null.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        // These four codes are handled alike: open the login screen, show the
                        // server message, blank the stored token and finish the host activity,
                        // leaving the list as it is.
                        case 107:
                        case -1:
                        case 119:
                        case 110:
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();


                            Map<String, String> map = new HashMap<>();
                            // Only the token key is put in the map, so the stored userId is not
                            // part of this write.
                            map.put("token", "");

                            DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
                            getActivity().finish();
                            break;
                        // Any other code only shows the server message and leaves the list
                        // unchanged.
                        default:
                            Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    });
}

/**
 * Sets up the refresh header and footer with title text size 12, their display texts and the two
 * gesture listeners.
 */
private void initView(View v) {
    refreshLayout = v.findViewById(R.id.underway_refreshLayout);
    ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
    refreshLayout.setRefreshHeader(classicsHeader.setTextSizeTitle(12));
    ClassicsFooter classicsFooter = new ClassicsFooter(getActivity());
    refreshLayout.setRefreshFooter(classicsFooter.setTextSizeTitle(12));

    // These are static fields, so the texts change for the ClassicsHeader and ClassicsFooter
    // classes as a whole in this process, not only for the instances made here.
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
        public void onRefresh(RefreshLayout refreshLayout) {
            // The list is emptied at once, so the screen stays blank until page 1 comes back, and
            // stays blank if the request fails.
            alist.clear();
            adapter.notifyDataSetChanged();
            initRecyclerview();
            // nowpage is reset right after the request is sent; the page-1 request does not read
            // it.
            nowpage = 2;
            // The spinner stops after a fixed 1000 ms delay, not when the reply arrives.
            refreshLayout.finishRefresh(1000);
        }
    });

    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // With pageAmount 4 (server count 3), nowpage 2 and 3 each load a page, while nowpage
            // 4 stops at once without a request.
            if (nowpage >= pageAmount) {
                refreshLayout.finishLoadMore(0);
            } else {
                initLoadMore();
                refreshLayout.finishLoadMore(1000);
            }
        }
    });
}


/**
 * Requests page nowpage and appends its rows. nowpage is advanced as soon as the request is
 * queued.
 */
private void initLoadMore() {
    String address = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) +
            getResources().getString(R.string.version) + "/ReceiveTask/taskList";
    SharedPreferences sp = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
    String token = sp.getString("token", "Null");
    String userId = sp.getString("userId", "Null");
    Map<String, String> params = new HashMap<>();

    params.put("userId", userId);
    params.put("token", token);
    params.put("taskStatus", "6");
    // The page number is fixed here, before the increment at the end of the method.
    params.put("page", nowpage + "");

    new HttpUtil().postHttpRequest(address, params, new Callback() {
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

            final String res = response.body().string();
            final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
            if (model == null) {
                return;
            }
            final List<UnderWayModel.UnderList> aLists = model.getList();
            // A reply without a code is dropped, as the first page drops it. A reply for a page
            // beyond the current page count is dropped, so a stale or duplicate load adds nothing;
            // a success without a page count has no rows, while an error reply, such as an expired
            // login, has none and goes on to show its message.
            if (model.getCode() == null) {
                return;
            }
            // Example: after asking for page 3, nowpage is 4. A count of "3" lets the reply
            // through (4 > 4 is false), and a count of "2" drops it (4 > 3).
            if (model.getPageAmount() == null ? "100".equals(model.getCode()) : nowpage > Integer.parseInt(model.getPageAmount()) + 1) {
                return;
            } else {


                LogUtil.i("sss", "sss = " + res);
                // The code is parsed here on the network thread, so a non-numeric code throws
                // before anything is posted.
                final int code = Integer.parseInt(model.getCode());
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike page 1, an error code here only shows its message, with no login
                        // redirect and no token change.
                        if (code == 100) {
                            // Rows are appended after those already shown, in reply order, with no
                            // check for duplicates.
                            alist.addAll(aLists);
                            tv_null.setText("");
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        }
    });
    // Runs before the asynchronous reply, so two quick load-more gestures request consecutive
    // pages rather than the same one. A network failure takes the step back.
    nowpage++;
}

@Override
public void onStart() {
    super.onStart();
    // Reloads page 1 every time the fragment becomes visible, replacing whatever pages were
    // appended earlier, so paging starts again at page 2 as after a refresh.
    initRecyclerview();
    nowpage = 2;
}
}
