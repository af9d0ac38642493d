/*
 * Shows the details of one received task. The task id comes from the launching intent's
 * "receivedTask" extra and is posted, with the stored userId and token, to the taskDetail
 * endpoint. The reply fills the labels and two three-column media grids. onCreate must call
 * initView before initData, because initData reads the intent field that initView sets; the grid
 * adapters are created after the request starts, and the response handler appends to list1 and
 * list2 and notifies adapter1 and adapter2. Code 100 fills the screen; 107, 119 and -1 clear the
 * token and return to login; any other code only shows the server message.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;
import com.solrolio.lvorderreceiver.Adapter.TaskDetailAdapter;
import com.solrolio.lvorderreceiver.Model.ReceivedModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class StatementDetailActivity extends BaseActivity {
    /**
     * Set from getIntent() in initView; initData reads the "receivedTask" extra from it, so it is
     * null until initView has run.
     */
    private Intent intent;
    private ConstraintLayout RenWuFanKui,WoTiJiaoDeNeiRong;
    private TextView platform_tasking,type_tasking,link_tasking,text_title,over_price,t1_text,t1,p1,p2,back_t1,back_t3,link_second,admin;
    private ImageButton tasking_back;
    private RecyclerView p2_recyclerView;
    /**
     * Backing lists shared with the adapters: list1 feeds the task grid (p1), list2 feeds the
     * screenshot grid (p2). The response handler appends to them and then calls
     * notifyDataSetChanged, so the adapters must hold these same list objects.
     */
    public List<String> list1 = new ArrayList<>(),list2 = new ArrayList<>();
    public TaskDetailAdapter adapter2,adapter1;
    public RecyclerView p1_recyclerView;
    private int maxSelectNum = 1000; // 图片最大可选择数量
    private List<LocalMedia> selectList = new ArrayList<>(),images; // 已选择的图片列表
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_over);
        initView();
        initData();
        if(list1!=null){
            // Three columns, scrolling vertically; the screenshot grid below uses the same layout.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
            p1_recyclerView.setLayoutManager(layoutManager);
            p1_recyclerView.setHasFixedSize(true);
            // Turns off the grid's own nested scrolling.
            p1_recyclerView.setNestedScrollingEnabled(false);

            adapter1 = new TaskDetailAdapter(list1,StatementDetailActivity.this);
            p1_recyclerView.setAdapter(adapter1);

            adapter1.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position,String str,int a) {
                    // The extension is the text after the last dot, matched case-sensitively. For
                    // example, "v/clip.mp4" splits into ["v/clip", "mp4"] and opens the video
                    // player, while "a.MP4" or a path with no dot (the whole path is then the last
                    // element) opens the photo viewer.
                    String path = list1.get(position);
                    String[] split = path.split("\\.");
                    System.out.println(split[split.length-1]);
                    if(split[split.length-1].equals("mp4")){
                        Intent intent = new Intent(StatementDetailActivity.this, NiceVideo.class);
                        // Task videos get the R.string.Uri text prepended, so list1 paths are
                        // treated as relative; the screenshot grid passes its paths unchanged.
                        intent.putExtra("video_url",getResources().getString(R.string.Uri)+path);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(StatementDetailActivity.this, PhotoActivity.class);
                        // The position is sent as a String, so the receiver must read it with
                        // getStringExtra, not as an int extra.
                        intent.putExtra("position",""+position);
                        intent.putExtra("url",path);
                        // This cast only works because list1 is created as an ArrayList.
                        intent.putStringArrayListExtra("list", (ArrayList<String>)list1);
                        startActivity(intent);
                    }
                }

            });
        }

        if(list2!=null){
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
            p2_recyclerView.setLayoutManager(layoutManager);
            p2_recyclerView.setHasFixedSize(true);
            p2_recyclerView.setNestedScrollingEnabled(false);

            adapter2 = new TaskDetailAdapter(list2,StatementDetailActivity.this);
            p2_recyclerView.setAdapter(adapter2);

            //适配器的单击事件监听（只回调一个，所有的部分）
            adapter2.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                @Override
                public void onClick(final int position,String str,int a) {
                    // Same extension rule as the task grid: "mp4" after the last dot opens the
                    // video player, anything else opens the photo viewer with the whole screenshot
                    // list.
                    String path = list2.get(position);
                    String[] split = path.split("\\.");
                    System.out.println(split[split.length-1]);
                    if(split[split.length-1].equals("mp4")){
                        Intent intent = new Intent(StatementDetailActivity.this, NiceVideo.class);
                        // The screenshot path is used as given, with no base address prepended.
                        intent.putExtra("video_url",path);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(StatementDetailActivity.this, PhotoActivity.class);
                        intent.putExtra("position",""+position);
                        intent.putExtra("url",path);
                        intent.putStringArrayListExtra("list", (ArrayList<String>)list2);
                        startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Builds the endpoint from three string resources plus the fixed path, then posts userId,
     * token and taskId. The reply is handled in the callback, which hands all view work to the UI
     * thread.
     */
    private void initData() {
        String url = getResources().getString(R.string.apiUrl)+getResources().getString(R.string.lvorder)+
                getResources().getString(R.string.version)+"/ReceiveTask/taskDetail";
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        // Missing preferences fall back to the literal text "Null", which is then sent to the
        // server as is.
        final String token = sp.getString("token","Null");
        final String userId = sp.getString("userId","Null");
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("token",token);
        // If the launching intent has no "receivedTask" extra, the value put here is null.
        map.put("taskId",intent.getStringExtra("receivedTask"));
        LogUtil.i("TaskOver", "taskId == "+map.get("taskId"));
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StatementDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can only be read once; the whole reply is read here into one string
                // before it is parsed.
                String string = response.body().string();
                LogUtil.i("taskover", "response = "+string);
                // Parsing happens before the switch to the UI thread; only the view updates run
                // inside runOnUiThread.
                final ReceivedModel receivedModel = GsonUtil.fromJson(string,ReceivedModel.class);

                StatementDetailActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A response without a code, or an empty or non-JSON one, is
                                // treated as an error: its message (请检查网络 when there is none
                                // to read) is shown and the screen closes.
                                if(receivedModel == null || receivedModel.getCode() == null){
                                    Toast.makeText(StatementDetailActivity.this, receivedModel == null ? "请检查网络" : receivedModel.getMessage(), Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                                // The code must be a decimal integer string, for example "100"; it
                                // is parsed before the cases are chosen.
                                switch (Integer.parseInt(receivedModel.getCode())){
                                    case 100:
                                        type_tasking.setText(receivedModel.getTypeName());
                                        platform_tasking.setText(receivedModel.getPlatformName());
                                        if(receivedModel.getUnitPrice()!=null){
                                            // The unit price is shown with the currency suffix;
                                            // for example, "2.5" is displayed as "2.5元". A null
                                            // price leaves the view untouched.
                                            over_price.setText(receivedModel.getUnitPrice()+"元");
                                        }
//                                       返回的任务链接
                                        if(receivedModel.getrLink()!=null && receivedModel.getrLink().length()>0){
                                            back_t1.setText("链接：");
                                            link_second.setText(receivedModel.getrLink());
                                        }
//                                      返回的任务截图
                                        if(receivedModel.getrPhoto()!=null && receivedModel.getrPhoto().length()>0){
                                            p2.setText("截图：");
                                            // The screenshot field is a comma-separated string.
                                            // For example, "a.jpg,b.jpg" becomes two items; an
                                            // empty string shows nothing. The items are
                                            // appended to the current list rather than replacing
                                            // it.
                                            list2.addAll(Arrays.asList(receivedModel.getrPhoto().split(",")));
                                            adapter2.notifyDataSetChanged();
                                        }

//                                      任务指向连接
                                        if(receivedModel.getLink()==null){
                                            // A null task link is shown as a single space.
                                            link_tasking.setText(" ");
                                        }else {
                                            link_tasking.setText(receivedModel.getLink());
                                        }
//                                   任务要求返回置顶内容
//                                   taskDirection + directionImgs
//                                    方向的图片和文字
                                        if(receivedModel.getDirectionImgs()==null){
//                                    方向的文字
                                            if(receivedModel.getDirection()==null){
//                                        以下的任务图片的内容（条件是taskDirection和directionImgs都为空）
//                                        任务内容的文字
                                                if(receivedModel.getContent()==null){
//                                              任务图片的内容
                                                    if(receivedModel.getMediaPath()!= null){
                                                        p1.setText("任务图片：");
                                                        list1.addAll(Arrays.asList(receivedModel.getMediaPath().split(",")));
                                                        adapter1.notifyDataSetChanged();
                                                    }
                                                }else {
//                                              任务文字的内容
                                                    if(receivedModel.getContent().getContent()!=null){
                                                        t1.setText("文案：");
                                                        t1_text.setText(receivedModel.getContent().getContent());
//                                                    任务图片的内容
                                                        if(receivedModel.getContent().getMedia()!=null){
                                                            p1.setText("文案图片：");
                                                            // The content media is already a list, so it is
                                                            // added as is without splitting.
                                                            list1.addAll(receivedModel.getContent().getMedia());
                                                            adapter1.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            }else {
//                                               显示方向文字的内容
                                                t1.setText("方向：");
                                                t1_text.setText(receivedModel.getDirection());
                                            }
                                        }else {
                                            if(receivedModel.getDirection()==null){
//                                               显示方向图片的内容
                                                p1.setText("方向图片：");
                                                // directionImgs is comma-separated like the other
                                                // image fields; for example, "x.png,y.png" adds two
                                                // grid items.
                                                list1.addAll(Arrays.asList(receivedModel.getDirectionImgs().split(",")));
                                                adapter1.notifyDataSetChanged();
                                            }else {
//                                               显示方向文字的内容
                                                t1.setText("方向：");
                                                t1_text.setText(receivedModel.getDirection());
//                                               显示方向图片的内容
                                                p1.setText("方向图片：");
                                                list1.addAll(Arrays.asList(receivedModel.getDirectionImgs().split(",")));
                                                adapter1.notifyDataSetChanged();
                                            }
                                        }
                                        break;
                                    case 107:
                                    case 119:
                                    case -1:
                                        // Codes 107, 119 and -1 end the session. The login screen
                                        // is started, the server message is shown, and the stored
                                        // token is set to an empty string under the same
                                        // preferences name initData reads. The screen then closes.
                                        Intent logout = new Intent(StatementDetailActivity.this,LoginActivity.class);
                                        startActivity(logout);
                                        Toast.makeText(StatementDetailActivity.this, receivedModel.getMessage(), Toast.LENGTH_SHORT).show();
                                        Map<String,String> tokenmap = new HashMap<>();
                                        tokenmap.put("token","");
                                        DataPersistenceUtil.writeToSp(tokenmap,getResources().getString(R.string.SharedPre));
                                        finish();
                                        break;
                                    default:
                                        // Any other code only shows the server message. The screen
                                        // stays open, with labels that were not filled.
                                        Toast.makeText(StatementDetailActivity.this, receivedModel.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );
            }
        });
    }

    private void initView() {
        // Must run before initData, which reads this intent.
        intent = getIntent();
        RenWuFanKui = findViewById(R.id.RenWuFanKui);
        WoTiJiaoDeNeiRong = findViewById(R.id.WoTiJiaoDeNeiRong);

        platform_tasking = findViewById(R.id.platform_tasking_over);
        type_tasking = findViewById(R.id.type_tasking_over);
        link_tasking = findViewById(R.id.link_tasking_over);
        text_title = findViewById(R.id.task_over_title);
        over_price = findViewById(R.id.price_tasking_over);
        t1_text = findViewById(R.id.fangxiang_tasking_over);
        t1 = findViewById(R.id.t1_tasking_over);
        tasking_back = findViewById(R.id.tasking_back_over);
        p1_recyclerView = findViewById(R.id.p1_recyclerview_tasking_over);
        p2_recyclerView = findViewById(R.id.p2_recyclerview_tasking_over);

        p1 =  findViewById(R.id.p1_tasking_over);
        p2 = findViewById(R.id.p2_tasking_over);
        back_t1 = findViewById(R.id.over_back_t1);
        back_t3 = findViewById(R.id.over_back_t3);
        link_second = findViewById(R.id.link_text_back);
        admin = findViewById(R.id.guanli_back_text);
        // The title is set in code rather than in the layout.
        text_title.setText("任务明细");

        tasking_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only closes this screen.
                finish();
            }
        });
    }

}
