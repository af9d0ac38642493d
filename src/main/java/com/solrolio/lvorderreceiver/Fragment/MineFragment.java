/*
 * The "mine" tab shows the profile header from SharedPreferences and a six-row menu whose rows
 * open other screens. list is filled here and shared with every MineFragmentAdapter this fragment
 * builds. MinePresenter fills row 3 with the service QQ through onSuccess. A task-list request
 * made on each onStart counts the first page of rejected tasks and rebuilds the adapter with that
 * count as its badge. Session errors from either request go to onLoginAgain. That method clears
 * the stored token, opens login and finishes the host activity.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrolio.lvorderreceiver.Activity.ChangePasswordActivity;
import com.solrolio.lvorderreceiver.Activity.LoginActivity;
import com.solrolio.lvorderreceiver.Activity.MineImpl;
import com.solrolio.lvorderreceiver.Activity.MyTaskActivity;
import com.solrolio.lvorderreceiver.Activity.RejectedActivity;
import com.solrolio.lvorderreceiver.Activity.TaskAccountActivity;
import com.solrolio.lvorderreceiver.Activity.WalletActivity;
import com.solrolio.lvorderreceiver.Adapter.MineFragmentAdapter;
import com.solrolio.lvorderreceiver.Model.MineModel;
import com.solrolio.lvorderreceiver.Model.UnderWayModel;
import com.solrolio.lvorderreceiver.Presenter.MinePresenter;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * "Mine" tab: the stored name, avatar and join date, and the menu in MineFragmentAdapter's fixed
 * order. Position 2 carries the number of rejected tasks as its badge, position 3 the service QQ.
 */
public class MineFragment extends Fragment implements MineImpl {
    /**
     * Kept so onCreateView can return the same inflated layout after wiring its children.
     */
    private View view;
    private ImageView img_avatar;
    private TextView tv_name;
    private TextView tv_time;
    private RecyclerView recyclerView;
    /**
     * Replaced on every setAdapter call, so onSuccess always notifies the adapter currently
     * attached to the RecyclerView.
     */
    private MineFragmentAdapter adapter;

    /**
     * Shared with every adapter made here; the service QQ replaces the item at position 3.
     */
    private ArrayList<MineModel> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        img_avatar = view.findViewById(R.id.mine_avatar);
        tv_name = view.findViewById(R.id.mine_name);
        tv_time = view.findViewById(R.id.mine_time);
        recyclerView = view.findViewById(R.id.mine_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initHeader();
        // The list field outlives the view, so it is cleared before refilling; otherwise a
        // recreated view would show twelve rows.
        list.clear();
        list.add(new MineModel("我的任务", R.drawable.ic_mine, R.drawable.ic_next));
        list.add(new MineModel("我的钱包", R.drawable.ic_mine, R.drawable.ic_next));
        list.add(new MineModel("驳回任务", R.drawable.ic_mine, R.drawable.ic_next));
        list.add(new MineModel("客服QQ", R.drawable.ic_mine, 0));
        list.add(new MineModel("任务账号", R.drawable.ic_mine, R.drawable.ic_next));
        list.add(new MineModel("修改密码", R.drawable.ic_mine, R.drawable.ic_next));
        // Starts with a badge of "0" until the rejected count arrives.
        setAdapter("0");

        // Both the presenter and onStart send requests each time the view is created, so the QQ
        // row and the badge can arrive in either order.
        new MinePresenter(this, getActivity()).doMine();
        return view;
    }

    private void initHeader() {
        // Reads the same preferences file, named by the SharedPre string, that initRejectedCount
        // and onLoginAgain use.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        String mineTopPic = sharedPreferences.getString("mineTopPic", "");
        String createTime = sharedPreferences.getString("createTime", "");
        tv_name.setText(name);
        tv_time.setText("加入时间：" + createTime);
        // The stored picture path is appended to the Uri string resource. When that path is empty,
        // or the load fails, the placeholder picture stays.
        Glide.with(this).load(getResources().getString(R.string.Uri) + mineTopPic)
                .apply(new RequestOptions().placeholder(R.mipmap.pic).error(R.mipmap.pic))
                .into(img_avatar);
    }

    /**
     * The adapter takes its badge only in the constructor, so a new count means a new adapter.
     */
    private void setAdapter(String badgeText) {
        // Built on the shared list, so a QQ text already set at position 3 survives the rebuild.
        adapter = new MineFragmentAdapter(list, badgeText);
        adapter.setOnItemClickListener(new MineFragmentAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Class<?> target;
                // Positions follow the order of list. Position 3, the QQ row, reaches default and
                // opens nothing.
                switch (position) {
                    case 0:
                        target = MyTaskActivity.class;
                        break;
                    case 1:
                        target = WalletActivity.class;
                        break;
                    case 2:
                        target = RejectedActivity.class;
                        break;
                    case 4:
                        target = TaskAccountActivity.class;
                        break;
                    case 5:
                        target = ChangePasswordActivity.class;
                        break;
                    default:
                        return;
                }
                startActivity(new Intent(getActivity(), target));
            }
        });
        // Replacing the adapter rebinds all rows, which is how the new badge is shown.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Counts again each time the tab starts, e.g. after coming back from a resubmission.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, including the first time, so the badge request always
        // follows view creation.
        initRejectedCount();
    }

    /**
     * The same first-page request RejectedActivity sends (taskStatus 4); the badge is the number
     * of rows that screen lists.
     */
    private void initRejectedCount() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        // Missing keys fall back to the literal "Null", which is sent to the server as is.
        String token = sharedPreferences.getString("token", "Null");
        String userId = sharedPreferences.getString("userId", "Null");

        String url = getResources().getString(R.string.apiUrl)
                + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version)
                + "/ReceiveTask/taskList";

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        // Status 4 and page 1 select the first page of rejected tasks, so the badge counts at most
        // one page.
        map.put("taskStatus", "4");
        map.put("page", "1");

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp worker thread; the body can be read only once,
                // so it is kept in res.
                String res = response.body().string();
                final UnderWayModel model = GsonUtil.fromJson(res, UnderWayModel.class);
                LogUtil.i("MineFragment", "rejected = " + res);
                // Returns before posting when the fragment is no longer attached, since
                // getActivity is then null.
                if (model == null || model.getCode() == null || getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting and
                        // running.
                        if (getActivity() == null) return;
                        int code = Integer.parseInt(model.getCode());
                        if (code == 100) {
                            // A code of 100 with no list counts as 0, so a reply with no rejected
                            // tasks gives the badge "0".
                            int count = model.getList() == null ? 0 : model.getList().size();
                            setAdapter("" + count);
                        } else if (code == 107 || code == -1 || code == 119) {
                            onLoginAgain(model.getMessage());
                        } else {
                            Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSuccess(String serviceQQ) {
        // Replaces the model at position 3 in the shared list, so later adapters built by
        // setAdapter keep this text as well.
        list.set(3, new MineModel("客服QQ：" + serviceQQ, R.drawable.ic_mine, 0));
        // Refreshes only that row instead of rebuilding the adapter, which leaves the badge alone.
        adapter.notifyItemChanged(3);
    }

    /**
     * Both requests of this tab can answer 107/119/-1; only the first one leads to login.
     */
    @Override
    public void onLoginAgain(String message) {
        // Once the first call has finished the host activity, isFinishing is true and any later
        // call returns here.
        if (getActivity() == null || getActivity().isFinishing()) return;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        Map<String, String> editorMap = new HashMap<>();
        editorMap.put("token", "");
        // Writes an empty token to the shared preferences file before the activity finishes.
        DataPersistenceUtil.writeToSp(editorMap, getResources().getString(R.string.SharedPre));
        getActivity().finish();
    }

    @Override
    public void onFailed(String message) {
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
