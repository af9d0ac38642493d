/*
 * Lists the task accounts the user holds on one platform and opens the add or edit screen for
 * them. initView reads pid and pname from the launching intent, and initonClick reads
 * taskAccountLimit. initData then posts userId, token, platformId and page "1" to the
 * searchAccount endpoint, and onRestart calls it again so the list refreshes on return from
 * AddAccountActivity. The reply is parsed on OkHttp's thread and acted on via runOnUiThread: code
 * 100 fills the RecyclerView and arms the add button, while 107, -1 and 119 clear the stored token
 * and go to LoginActivity. initView must run before initData, which sends pid.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Adapter.AccountAdapter;
import com.solrolio.lvorderreceiver.Model.AccountListModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AccountListActivity extends BaseActivity {
    private RecyclerView recyclerView;//recyclerView控件
    private AccountAdapter adapter;//适配器
    private ImageButton img_add;
    private ImageButton img_back;
    private TextView textView;
    private Intent intent;
    private TextView account_null;

    /**
     * Holds the tList entries from the latest non-empty code-100 reply. Item clicks index into it
     * by adapter position, so it must stay the same list that was handed to the adapter.
     */
    public List<AccountListModel.tList>list;

    private String pid;
    private String pname;
    /**
     * Set from the "taskAccountLimit" extra in initonClick and parsed as an int when the add
     * button is pressed, so it caps how many accounts the add button allows.
     */
    private String taskAccountLimit = "";
    /**
     * Filled from the "taskAccountType" extra only when addAccount runs, then forwarded to
     * AddAccountActivity as "taskAccountTypes".
     */
    private String taskAccountTypes = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_list);
        // initView must come first, because it fills pid and pname, which initData and the click
        // handlers read.
        initView();
        initonClick();
        initData();
    }

    private void initData() {
        // The endpoint is three string resources joined in order, followed by the fixed path.
        String url = getResources().getString(R.string.apiUrl)
                + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version)
                + "/TaskAccount/searchAccount";
        SharedPreferences sharedPreferences = AccountListActivity.this.getSharedPreferences(getResources().getString(R.string.SharedPre),MODE_PRIVATE);
        // A missing login leaves "Null" for both values, and that literal is what gets posted.
        String token = sharedPreferences.getString("token","Null");
        String userId = sharedPreferences.getString("userId","Null");
        Map map = new HashMap();
        map.put("userId",userId);
        map.put("token",token);
        map.put("platformId",pid);
        // Only the first page is requested, so the list shows only what the server returns for
        // page 1.
        map.put("page","1");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AccountListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AccountListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // This runs on OkHttp's background thread. Only parsing happens here, and every
                // view change is posted through runOnUiThread.
                String res = response.body().string();
                LogUtil.i("AccountList1","response = "+res);
                final AccountListModel model = GsonUtil.fromJson(res,AccountListModel.class);
                // A reply with no code, or an empty or non-JSON body that gives a null model, ends
                // here before any UI work.
                if (model == null || model.getCode() == null)return;
                AccountListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (Integer.parseInt(model.getCode())){
                            case 100:
                                // With an empty list only the message changes. Any adapter set by
                                // an earlier load stays attached to the RecyclerView.
                                if (model.getTlist().size() == 0){
                                    account_null.setText("该平台下暂无账号");
                                }else {
                                    list = model.getTlist();
                                    account_null.setText(" ");
                                    // A new layout manager and adapter are built on each
                                    // successful load, for example after onRestart, rather than
                                    // the old adapter being updated.
                                    LinearLayoutManager manager = new LinearLayoutManager(AccountListActivity.this);
                                    recyclerView.setLayoutManager(manager);
                                    adapter = new AccountAdapter(list);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new AccountAdapter.OnItemClickListener() {
                                        @Override
                                        public void onClick(int position) {
                                            Intent intent = new Intent(AccountListActivity.this,AddAccountActivity.class);
                                            intent.putExtra("tid",list.get(position).getTid());
                                            intent.putExtra("taccount",list.get(position).getTaccount());
                                            intent.putExtra("pname",pname);
                                            intent.putExtra("pid",pid);
                                            intent.putExtra("member",list.get(position).getMember());
                                            intent.putExtra("with_photo",list.get(position).getWith_photo());
                                            startActivity(intent);
                                        }
                                    });
                                }
                                // In this file the add listener is set only after a code-100
                                // reply, including an empty one. Until such a reply arrives, the
                                // add button has no handler from this code.
                                img_add.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Uses the size of the list in this reply. With limit "3",
                                        // two accounts open the add screen, while three show the
                                        // limit toast.
                                        if (model.getTlist().size() < Integer.parseInt(taskAccountLimit)){
                                                addAccount();
                                        }else {
                                            Toast.makeText(AccountListActivity.this, "最多只能同时存在"+taskAccountLimit+"个账号", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });

                                break;
                            // These codes are treated as an expired or invalid session. The token
                            // is overwritten with an empty string before this screen finishes.
                            case 107:
                            case -1:
                            case 119:
                                Intent intent = new Intent(AccountListActivity.this,LoginActivity.class);
                                AccountListActivity.this.startActivity(intent);
                                Toast.makeText(AccountListActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                Map map = new HashMap();
                                map.put("token", "");
                                DataPersistenceUtil.writeToSp(map, AccountListActivity.this.getResources().getString(R.string.SharedPre));
                                AccountListActivity.this.finish();
                                break;
                            default:
                                Toast.makeText(AccountListActivity.this,model.getMessage(),Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends no "tid", so AddAccountActivity treats the launch as a new account and picks its input
     * hint from taskAccountTypes.
     */
    private void addAccount() {
        taskAccountTypes = getIntent().getStringExtra("taskAccountType");
        LogUtil.i("AccountList1","pname = "+pname+pid);
        Intent intent = new Intent(AccountListActivity.this,AddAccountActivity.class);
        intent.putExtra("pname",pname);
        intent.putExtra("pid",pid);
        intent.putExtra("taskAccountTypes",taskAccountTypes);
        LogUtil.i("TaskAccount","taskAccountTypes = "+taskAccountTypes);
        AccountListActivity.this.startActivity(intent);
    }

    private void initonClick() {
        // Must be set before any load finishes, because the add handler armed by initData parses
        // this value.
        taskAccountLimit = getIntent().getStringExtra("taskAccountLimit");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void initView() {
        img_add = findViewById(R.id.list_add);
        img_back = findViewById(R.id.list_back);
        recyclerView = findViewById(R.id.account_RecyclerView);
        textView = findViewById(R.id.list_account);
        account_null = findViewById(R.id.account_list_null);
        intent = getIntent();
        // The title is the platform name prefixed with the "my" label.
        textView.setText("我的"+intent.getStringExtra("pname"));
        pid = intent.getStringExtra("pid");
        pname = getIntent().getStringExtra("pname");
    }

    /**
     * Returning from the add or edit screen reloads the list, so a saved account shows without a
     * manual refresh.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }
}
