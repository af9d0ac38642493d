/*
 * Handles the password-reset and SMS-code requests for the receiver. doForget and sendCode each
 * validate input locally, RSA-encrypt one field with the bundled public key, post a form through
 * HttpUtil, and pass the reply to a UserResult on the main looper. The two share only the context
 * and the handler. sendCode requests the verification code that doForget later sends as
 * verifyCode, but neither method checks whether the other has run.
 */
package com.solrolio.lvorderreceiver.Presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.Model.CodeModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.Result.UserResult;
import com.solrolio.lvorderreceiver.utils.CheckUtil;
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

public class UserPresenter {

    private Context context;
    /**
     * Main-looper handler; every UserResult callback produced by a network reply is posted through
     * it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public UserPresenter(Context context){
        this.context=context;
    }

    /**
     * Validation runs in this order: phone, code length, password length, confirmation. It stops
     * at the first failure with a toast shown directly from context rather than through callBack.
     * For example, code "123" fails the length check. The passwords "abcdefgh" and "abcdefgi" pass
     * the length check but fail the match.
     */
    public void doForget(String phone, String code, String password, String password1, final UserResult callBack){
        String url=context.getResources().getString(R.string.apiUrl)
                +context.getResources().getString(R.string.lvorder)
                +context.getResources().getString(R.string.version)
                +"/Receiver/forgetPwd";
        if(!CheckUtil.isMobileNO(phone)){
            Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.length()!=4){
            Toast.makeText(context, "验证码格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Eight characters is the minimum, the same rule LoginPresenter applies at login.
        if(password.length()<8){
            Toast.makeText(context, "密码长度最少8位", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!password.equals(password1)){
            Toast.makeText(context, "密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // As in sendCode, any exception here ends in the empty catch, with no request sent and no
        // callback made.
        try {
            String key=context.getResources().getString(R.string.publicKey);

            Map<String,String> map=new HashMap<>();
            map.put("phoneNum",phone);
            map.put("verifyCode",code);
            // Only the new password is encrypted; the phone number and verification code travel as
            // plain form fields.
            map.put("newPassword",RSAUtils.encryptByPublicKey(password,key));

            HttpUtil httpUtil=new HttpUtil();
            httpUtil.postHttpRequest(url, map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.doToast("请检查网络");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string=response.body().string();
                    final CodeMessageModel forgetmodel=GsonUtil.fromJson(string, CodeMessageModel.class);
                    LogUtil.i("ForgetActivity","ForgetActivity = "+string);
                    // A body that does not parse, or a null code, gives no callback, so the view is
                    // never told the outcome.
                    if (forgetmodel==null||forgetmodel.getCode()==null){
                        return;
                    }
                    // Code 100 passes the server's message to forgetSuccess; any other code shows
                    // that message through doToast.
                    if(Integer.parseInt(forgetmodel.getCode())==100){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.forgetSuccess(forgetmodel.getMessage());
                            }
                        });
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.doToast(forgetmodel.getMessage());
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Unlike doForget, a bad phone number here is reported through result.doToast, and a null
     * phone is caught before the format check.
     */
    public void sendCode(String phone, final UserResult result){
        if (phone==null||!CheckUtil.isMobileNO(phone)){
            result.doToast("请输入正确手机号");
            return;
        }
        // Exceptions from encryption or from setting up the request fall into the empty catch, so
        // no request is sent and result gets no callback.
        try {
            String key=context.getResources().getString(R.string.publicKey);
            // The path is /sendSmsCode directly after the version, without the Receiver segment
            // used by the other endpoints.
            String url=context.getResources().getString(R.string.apiUrl)
                    +context.getResources().getString(R.string.lvorder)
                    +context.getResources().getString(R.string.version)
                    +"/sendSmsCode";

            Map<String,String> map=new HashMap<>();
            map.put("phoneNum",phone);
            // The token field carries the same phone number, RSA-encrypted with the public key,
            // next to the plain phoneNum.
            map.put("token", RSAUtils.encryptByPublicKey(phone,key));

            HttpUtil httpUtil=new HttpUtil();
            httpUtil.postHttpRequest(url, map, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.doToast("请检查网络");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    LogUtil.i("str","str = "+str);
                    final CodeModel codeModel = GsonUtil.fromJson(str, CodeModel.class);
                    // A body that does not parse, or a null code, ends silently, with no callback to
                    // the view.
                    if(codeModel==null||codeModel.getCode()==null){
                        return;
                    }
                    // Code 100 calls sendCodeSuccess with no data; any other code passes the
                    // server's message to doToast.
                    if(Integer.parseInt(codeModel.getCode())==100){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.sendCodeSuccess();
                            }
                        });
                    }
                    else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.doToast(codeModel.getMessage());
                            }
                        });
                    }
                }
            });
        }catch (Exception e){

        }
    }

}
