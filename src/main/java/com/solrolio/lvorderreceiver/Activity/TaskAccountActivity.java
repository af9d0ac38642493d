/*
 * Lists the user's task-account platforms. onCreate binds the views, then posts the stored userId
 * and token to the accountPlatform endpoint. On code 100 it fills a vertical list from the
 * returned platform list; tapping a row opens AccountListActivity with that platform's details
 * only when its editStatus is "1", and shows a toast otherwise. Codes 107, -1 and 119 clear the
 * token and go to login; any other code shows the server message.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.TaskAccountAdapter;
import com.solrolio.lvorderreceiver.Model.TaskAccountModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TaskAccountActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ImageButton image_back;
    /**
     * The request is sent each time onCreate runs, so the list is fetched again whenever this
     * screen is created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_account);
        initView();
        String url = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+
                getResources().getString(R.string.version)+"/TaskAccount/accountPlatform";
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        final String token = sp.getString("token","Null");
        // Missing preferences fall back to the literal text "Null", which is sent as is.
        final String userId = sp.getString("userId","Null");
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TaskAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskAccountActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, whole, before parsing; parsing stays on the callback's
                // thread.
                String string = response.body().string();
                LogUtil.i("TaskAccount", "string = "+string);
                final TaskAccountModel accountModel = GsonUtil.fromJson(string,TaskAccountModel.class);
                // A response without a code, or not JSON, is dropped silently, with no message
                // and no navigation.
                if(accountModel == null || accountModel.getCode() == null){
                    return;
                }
                TaskAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The code must be a decimal integer string, such as "100", to reach the
                        // cases.
                        switch (Integer.parseInt(accountModel.getCode())){
                            case 100:
                                // The layout manager and adapter are attached only on success, so
                                // for other codes the list stays empty.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(TaskAccountActivity.this);
                                recyclerView.setLayoutManager(layoutManager);
                                // The adapter gets the model's own platform list, and the click
                                // handler looks up the same list. This way a tapped position maps
                                // to the matching platform.
                                final TaskAccountAdapter taskAccountAdapter = new TaskAccountAdapter
                                        (accountModel.getPlatformList(),TaskAccountActivity.this);
                                recyclerView.setAdapter(taskAccountAdapter);
                                taskAccountAdapter.setOnItemClickListener(new TaskAccountAdapter.OnItemClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        // Editing is allowed only when editStatus equals exactly
                                        // "1"; for example, "0" or "2" show the "cannot modify"
                                        // toast instead.
                                        if(accountModel.getPlatformList().get(position).getEditStatus().equals("1")){
                                            Intent intent = new Intent(TaskAccountActivity.this,AccountListActivity.class);
                                            // AccountListActivity receives four extras under these
                                            // keys: pid, pname, taskAccountType and
                                            // taskAccountLimit.
                                            intent.putExtra("pid",accountModel.getPlatformList().get(position).getPid());
                                            intent.putExtra("pname",accountModel.getPlatformList().get(position).getPname());
                                            intent.putExtra("taskAccountType",accountModel.getPlatformList().get(position).getTaskAccountType());
                                            intent.putExtra("taskAccountLimit",accountModel.getPlatformList().get(position).getTaskAccountLimit());
                                            LogUtil.i("TaskAccount", "taskAccountType = "+accountModel.getPlatformList().get(position).getTaskAccountType());
                                            startActivity(intent);
                                        }else {
                                            Toast.makeText(TaskAccountActivity.this, "此平台下账号不可修改", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                break;
                            case 107:
                            case -1:
                            case 119:
                                // Same session-end handling as elsewhere: open login, show the
                                // message, store an empty token, and close this screen.
                                Intent intent = new Intent(TaskAccountActivity.this,LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(TaskAccountActivity.this, accountModel.getMessage(), Toast.LENGTH_SHORT).show();
                                Map<String,String> tokenmap = new HashMap<>();
                                tokenmap.put("token","");
                                DataPersistenceUtil.writeToSp(tokenmap,getResources().getString(R.string.SharedPre));
                                finish();
                                break;
                            default:

                                // This toast uses the application context instead of the activity.
                                Toast.makeText(getApplication(), accountModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        // The list view must be bound here, before the request in onCreate, because the success
        // path sets its layout manager and adapter.
        recyclerView = findViewById(R.id.task_RecyclerView);
        image_back = findViewById(R.id.ta_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
