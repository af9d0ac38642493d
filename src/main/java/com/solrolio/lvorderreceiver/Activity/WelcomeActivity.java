/*
 * Shows a full-screen splash and, after one second, routes by the stored session. With no token
 * and a stored name it goes to login. With no token and no name it goes to the guide pages. With
 * both userId and token it goes to the home page. When both userId and token are present, it also
 * posts the stored push registration id to Receiver/verifyPushToken. onPause finishes the
 * activity, so going back never returns to the splash.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;
import com.solrolio.lvorderreceiver.utils.RSAUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {//进入应用回入口界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);//设置跳转界面
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reads ANDROID_ID and logs it.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtil.i("deviceIddeviceId","deviceId = "+deviceId);
        // The encrypted value is only logged, and any exception from encryption is ignored.
        try {
            String encrypted = RSAUtils.encryptByPublicKey("13000000000", getResources().getString(R.string.publicKey));
            LogUtil.i("deviceIddeviceId","pubkeyStr = "+encrypted);
        } catch (Exception e) {
        }
        // The one-second delay runs on the main thread's Handler. Each branch finishes the splash
        // after starting the next screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences share = getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
                String token = share.getString("token", "");
                String name = share.getString("name","");
                String userId = share.getString("userId","");
                // The push check is queued before routing. Its callbacks can arrive after this
                // activity has finished.
                if (userId.length()>0&&token.length()>0){
                    LogUtil.i("welcomeActivity", "ss");
                    initHttpPush();
                }
                // Some session states match no branch: for example, a token with an empty userId.
                // The splash then stays until onPause finishes it.
                if (token.length()==0&&name.length()!=0){
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "登录验证已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    finish();
                }else if(token.length()==0&&name.length()==0){
                    Intent intent = new Intent(WelcomeActivity.this, GuidePageActivity.class);
                    startActivity(intent);
                    finish();
                }else if (userId.length()!=0&&token.length()!=0){
                    Intent intent = new Intent(WelcomeActivity.this, HomePageMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }
    private void initHttpPush() {
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        String token = preferences.getString("token", "Null");
        String userId = preferences.getString("userId", "Null");
        // getString returns the "Null" default when no regId is stored. pushToken becomes "1" only
        // if the stored lookup yields null.
        String push_register_id = preferences.getString("regId", "Null");
        String pushToken;
        if (push_register_id==null){
            pushToken = "1";
        }else
            pushToken = push_register_id;
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/Receiver/verifyPushToken";
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("pushToken",pushToken);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WelcomeActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                final CodeMessageModel model = GsonUtil.fromJson(res,CodeMessageModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that cannot be mapped, or one with no code, shows the
                        // network-failure toast.
                        if(model == null || model.getCode() == null){
                            Toast.makeText(WelcomeActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Integer.parseInt(model.getCode());
                    }
                });
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
