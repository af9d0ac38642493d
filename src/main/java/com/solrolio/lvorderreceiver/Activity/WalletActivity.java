/*
 * Shows the user's balances and links to the statement screen. queryBalance posts the stored
 * userId and token to the Receiver/queryBalance endpoint and writes the two balance fields into
 * their views. It runs in onCreate and again in onRestart, so the figures refresh when the user
 * returns, for example from StatementActivity. Session error codes send the user to login with the
 * stored token blanked.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Model.DepositModel;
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

public class WalletActivity extends BaseActivity {
    private TextView tv_money;
    private Button btn_account;
    private ImageButton btn_back;
    private TextView wa_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletlayout);
        initView();//findid布局
        initData();//设置按键事件
        queryBalance();
    }

    private void initData() {
        btn_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Fetches both balances and updates the screen on the UI thread. A failed request only shows a
     * toast.
     */
    private void queryBalance() {
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/Receiver/queryBalance";
        // The preferences are read on each call, so a refreshed login is picked up on restart.
        // Missing values are sent as "Null".
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String token = preferences.getString("token", "Null");
        String userID = preferences.getString("userId", "Null");
        Map<String, String> p = new HashMap<>();
        p.put("userId", userID);
        p.put("token", token);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WalletActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                final DepositModel model = GsonUtil.fromJson(res, DepositModel.class);
                LogUtil.i("walletActivity","response = "+res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns without any message when the body has no code or is not JSON.
                        if(model==null||model.getCode()==null){
                            return;
                        }
                        // The code comes as a string and is parsed to an int before it is
                        // compared.
                        int code = Integer.parseInt(model.getCode());
                        if (code == 100) {
                            // balance goes to the remaining view and curBalance goes to
                            // wa_balance.
                            tv_money.setText(model.getBalance());
                            wa_balance.setText(model.getCurBalance());
                        }else if(code==107||code==119||code==-1){
                            Intent intent = new Intent(WalletActivity.this, LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(WalletActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                            Map<String, String> map3 = new HashMap<>();
                            map3.put("token", "");
                            DataPersistenceUtil.writeToSp(map3, getResources().getString(R.string.SharedPre));
                            finish();
                        }else {
                            Toast.makeText(WalletActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    private void back() {
        finish();
    }

    private void account() {
        Intent intent = new Intent(this, StatementActivity.class);
        startActivity(intent);
    }

    private void initView() {
        tv_money = findViewById(R.id.remaining);
        btn_account = findViewById(R.id.account);
        btn_back = findViewById(R.id.wa_back);
        wa_balance = findViewById(R.id.wa_balance);
    }

    /**
     * Runs when the activity comes back from being stopped, so the balance is fetched again after
     * the statement screen closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        queryBalance();
    }
}
