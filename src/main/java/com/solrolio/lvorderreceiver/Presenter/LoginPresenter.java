/*
 * Validates login input and signs the receiver in against the Receiver/login endpoint. doLogin
 * checks the phone and password and only then calls login. login RSA-encrypts the password and a
 * device string with the bundled public key and posts them. On code 100 the token, userId and
 * profile fields are written to shared preferences, where the list and mine presenters later read
 * token and userId, and loginImpl.onSuccess is called. Toasts are posted to the main looper, but
 * loginImpl callbacks are called directly on the network callback thread.
 */
package com.solrolio.lvorderreceiver.Presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Activity.LoginImpl;
import com.solrolio.lvorderreceiver.Model.LoginModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.CheckUtil;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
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

public class LoginPresenter implements LoginPresenterImpl{

    /**
     * View that receives validation messages, server messages and the success signal.
     */
    private LoginImpl loginImpl;
    private Context context;
    /**
     * Bound to the main looper, so toasts from the network callback are shown there.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public LoginPresenter(LoginImpl loginImpl,Context context){
        this.loginImpl=loginImpl;
        this.context=context;
    }

    /**
     * Each check stops at the first failure and reports it through loginImpl.onToast, without
     * sending any request. A seven-character password is rejected and an eight-character one
     * passes; its content is not checked here.
     */
    @Override
    public void doLogin(String phone, String password) {

        if(phone==null||!CheckUtil.isMobileNO(phone)){
            loginImpl.onToast("请输入正确手机号");
            return;
        }

        if (password==null||password.length()<8){
            loginImpl.onToast("请输入正确格式的密码");
            return;
        }
        login(phone,password);
    }

    private void login(String phone, String password){
        final String url=context.getResources().getString(R.string.apiUrl)
                +context.getResources().getString(R.string.lvorder)
                +context.getResources().getString(R.string.version)
                +"/Receiver/login";
        final String key=context.getResources().getString(R.string.publicKey);
        // The device string is the app salt, a slash and this device's ANDROID_ID. It is sent only
        // after RSA encryption with the same key as the password.
        String str=context.getResources().getString(R.string.appSalt)+"/"+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any exception from encryption or from building the request lands in the empty catch at
        // the end, so no request goes out and the view is not told.
        try {
            final String deviceNum=RSAUtils.encryptByPublicKey(str,key);

            LogUtil.i("AAAA","deviceNum = "+deviceNum);

            Map<String,String> map=new HashMap<>();
            map.put("phoneNum",phone);
            map.put("password", RSAUtils.encryptByPublicKey(password,key));
            map.put("deviceNum",deviceNum);
            map.put("platform",2+"");

            HttpUtil httpUtil=new HttpUtil();
            httpUtil.postHttpRequest(url, map, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // OkHttp callbacks run off the main thread, so the toast is posted to the main
                    // looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    });
                    LogUtil.d("loginnn","onFailure");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    LogUtil.d("loginnn","loginModel length == "+string.length());
                    LoginModel loginModel = GsonUtil.fromJson(string, LoginModel.class);
                    if(loginModel==null){//服务器错误，数据为空
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"服务器错误",Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // A parsed reply without a code shows its own message through
                    // loginImpl.onToast, rather than the server-error toast used for a body that
                    // does not parse.
                    if(loginModel.getCode()==null){
                        loginImpl.onToast(loginModel.getMessage());
                        return;
                    }
                    if(Integer.parseInt(loginModel.getCode())==100){//登录成功
                        //存储用户信息到SharedPreference
                        Map<String,String> map1=new HashMap<>();
                        map1.put("token",loginModel.getToken());
                        map1.put("userId",loginModel.getUserId());
                        map1.put("mineTopPic",loginModel.getMineTopPic());
                        map1.put("name",loginModel.getName());
                        map1.put("createTime",loginModel.getCreateTime());

                        // The write happens before onSuccess, so a screen opened from onSuccess
                        // can already read the token and userId.
                        DataPersistenceUtil.writeToSp(map1,context.getResources().getString(R.string.SharedPre));
                        LogUtil.d("loginnn","存进 == "+map1.keySet());
                        loginImpl.onSuccess();
                    }
                    else{
                        loginImpl.onToast(loginModel.getMessage());
                    }
                }
            });
        }catch (Exception e){

        }
    }
}
