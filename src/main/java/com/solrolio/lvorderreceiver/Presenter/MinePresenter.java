/*
 * Loads the customer-service contact for the signed-in receiver. doMine reads the token and userId
 * that login stored in shared preferences and posts them to Receiver/getServiceQQ. It then maps
 * the reply code to one of three MineImpl callbacks: success, log in again, or failure.
 */
package com.solrolio.lvorderreceiver.Presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solrolio.lvorderreceiver.Activity.MineImpl;
import com.solrolio.lvorderreceiver.Model.MineServiceModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches the service contact and hands the outcome to MineImpl on the main thread through a
 * handler; a reply that does not parse or has no code is dropped.
 */
public class MinePresenter implements MinePresenterImpl {

    private MineImpl mineImpl;
    private Context context;
    /**
     * Bound to the main looper, so view callbacks run on the UI thread whatever thread OkHttp
     * calls back on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public MinePresenter(MineImpl mineImpl,Context context){
        this.mineImpl=mineImpl;
        this.context=context;
    }

    @Override
    public void doMine() {
        SharedPreferences sharedPreferences=context.getSharedPreferences(context.getResources().getString(R.string.SharedPre),
                Context.MODE_PRIVATE);
        // Missing values fall back to the literal string "Null", which is posted unchanged, so the
        // server's reply to it decides which branch runs.
        String token=sharedPreferences.getString("token","Null");
        String userId=sharedPreferences.getString("userId","Null");

        String url=context.getResources().getString(R.string.apiUrl)
                +context.getResources().getString(R.string.lvorder)
                +context.getResources().getString(R.string.version)
                +"/Receiver/getServiceQQ";

        Map<String,String> map=new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);

        HttpUtil httpUtil=new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports a fixed message through onFailed, the same callback
                // that carries server error messages.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mineImpl.onFailed("请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string=response.body().string();
                LogUtil.i("Minesss","string = "+string);
                // model is final so the Runnables posted below can still read it after onResponse
                // has returned.
                final MineServiceModel model = GsonUtil.fromJson(string, MineServiceModel.class);
                // A body that does not parse, or a null code, ends the call silently, so the view
                // gets no callback at all.
                if (model==null||model.getCode()==null){
                    return;
                }
                int code=Integer.parseInt(model.getCode());
                // Code 100 delivers the service contact. Codes 107, 119 and -1 ask the view to log
                // in again, with the server's message. Any other code, for example 105, goes to
                // onFailed with that message.
                if(code==100){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mineImpl.onSuccess(model.getServiceQQ());
                        }
                    });
                }
                else if(code==107||code==119||code==-1){//需要重新登录
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mineImpl.onLoginAgain(model.getMessage());
                        }
                    });
                }
                else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mineImpl.onFailed(model.getMessage());
                        }
                    });
                }
            }
        });
    }

}
