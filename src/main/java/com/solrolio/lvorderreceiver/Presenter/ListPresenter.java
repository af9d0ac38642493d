/*
 * Requests one page of the task list and reports the outcome through a ListResult callback.
 * canorderList builds the endpoint URL from string resources, reads the saved token and userId
 * from shared preferences, and posts them with the page number. The reply is parsed with GsonUtil
 * into a CanDoModel and mapped to doToast, doMessage or success. Every callBack call is made
 * directly from the OkHttp callback rather than posted to the main looper, so ListResult
 * implementers get it on that thread.
 */
package com.solrolio.lvorderreceiver.Presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrolio.lvorderreceiver.Model.CanDoModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.Result.ListResult;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ListPresenter {

    /**
     * Used only to reach string resources and shared preferences.
     */
    private Context context;

    public ListPresenter(Context context){
        this.context=context;
    }

    public void canorderList(int page, final ListResult callBack){

        // The page goes out as a decimal string, so page 3 is sent as "3".
        final String pageS=page+"";

        final String url=context.getResources().getString(R.string.apiUrl)
                +context.getResources().getString(R.string.lvorder)
                +context.getResources().getString(R.string.version)
                +"/ReleaseTask/taskList";

        SharedPreferences sharedPreferences=context.
                getSharedPreferences(context.getResources().getString(R.string.SharedPre),
                        Context.MODE_PRIVATE);
        // Before a login has stored them, token and userId fall back to the literal string "Null",
        // and that value is posted as is.
        String token=sharedPreferences.getString("token","Null");
        String userId=sharedPreferences.getString("userId","Null");

        Map<String,String> map=new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        map.put("page",pageS);
        HttpUtil httpUtil=new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.doToast("网络请求失败",0);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp's string() reads the whole body and can be called only once per response.
                String string = response.body().string();
                LogUtil.i("ssssssssaaa","string = "+string);
                // GsonUtil gives null for a body that does not parse, such as an error page.
                CanDoModel canDoModel=GsonUtil.fromJson(string,CanDoModel.class);

                List<CanDoModel.CanList> list=canDoModel==null?null:canDoModel.getList();
                // A body that does not parse, or a missing code, is reported as a request failure
                // with code 0. The list is read before this check, but it is not used here.
                if(canDoModel==null||canDoModel.getCode()==null){
                    callBack.doToast("网络请求失败",0);
                    return;
                }
                int code=Integer.parseInt(canDoModel.getCode());
                // With code 100, a null list gives doMessage(1); otherwise doMessage(0) is sent
                // first and then success with the list and the page count. Any other code, for
                // example 107, becomes doToast(message, 107).
                if(code==100){
                    if(list==null){
                        callBack.doMessage(1);
                    }
                    else {
                        callBack.doMessage(0);
                        int pageAmount=canDoModel.getPageAmount();
                        callBack.success(list,pageAmount);
                    }
                }
                else {
                    callBack.doToast(canDoModel.getMessage(),code);
                }
            }
        });
    }

}
