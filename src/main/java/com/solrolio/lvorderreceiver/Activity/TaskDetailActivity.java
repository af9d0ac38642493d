/*
 * Shows one task's details and lets the user take the task. The task id comes from the Intent, and
 * the detail is fetched from the ReleaseTask/taskDetail endpoint. The response fills the price,
 * link and remark rows, one text row and a three-column media grid. It also records contentId and
 * mediaId, which the order confirmation later posts to ReceiveTask/receiveTask. Tapping a grid
 * item plays an mp4 in NiceVideo or opens every non-video item in an image preview. initView must
 * run before initHttp, because the response writes into the views it binds.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.shinichi.library.ImagePreview;

import com.solrolio.lvorderreceiver.Adapter.TaskDetailAdapter;
import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.Model.TaskDetailModel;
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

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView t1;
    private TextView p1;
    private TextView t1_text;
    private RecyclerView p1_recyclerView;
    private Intent intent;
    private ImageButton img_back;
    private Button btn_order;
    private TextView tv_platform;
    private TextView tv_link;
    private TextView tv_type;
    private TextView tv_price;
    private TextView tv_beizhu_text;
    private RelativeLayout relativeLayout_r1;
    private RelativeLayout relativeLayout_r2;
    private RelativeLayout relativeLayout_r3;
    private Dialog dialog;
    private String mediaId;
    private String token;
    private String userID;
    /**
     * Relative media paths from the detail response, in response order. The grid adapter and the
     * tap handler both read this list.
     */
    private List<String> list1 = new ArrayList<>();
    /**
     * Full image URLs for the preview. This list is rebuilt from list1 on each image tap.
     */
    private List<String> list = new ArrayList<>();
    private TaskDetailAdapter adapter1;
    /**
     * Sent as the contentId of the order request. It stays "0" unless the response takes the
     * content branch and carries a contentId.
     */
    public String contentId = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskdetail);
        // A missing token or userId reads as the literal "Null", and that value is sent to the
        // server as it is.
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.SharedPre), Context.MODE_PRIVATE);
        token = preferences.getString("token", "Null");
        userID = preferences.getString("userId", "Null");
        initView();
        initHttp();
        // Sets up a three-column vertical grid that does not join nested scrolling. adapter1 is
        // created after initHttp is called, but the response is posted to the main thread. That
        // post can only run after onCreate returns, so adapter1 is set by the time the response
        // uses it.
        StaggeredGridLayoutManager manager1 = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        p1_recyclerView.setLayoutManager(manager1);
        p1_recyclerView.setHasFixedSize(true);
        p1_recyclerView.setNestedScrollingEnabled(false);
        adapter1 = new TaskDetailAdapter(list1, this);
        p1_recyclerView.setAdapter(adapter1);
        adapter1.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position, String fileName, int size) {
                // position is an index into list1, the raw relative paths, not into the preview list
                // built below.
                String url = list1.get(position);
                // Splits on a literal dot and takes the last piece as the extension, so "v/a.mp4"
                // gives "mp4". A path with no dot is compared whole.
                String[] name = url.split("\\.");
                System.out.println(name[name.length - 1]);
                if (name[name.length - 1].equals("mp4")) {
                    Intent intent = new Intent(TaskDetailActivity.this, NiceVideo.class);
                    // The video URL joins the base Uri untrimmed with the path. The image URLs
                    // below use the trimmed base.
                    intent.putExtra("video_url", getResources().getString(R.string.Uri) + url);
                    startActivity(intent);
                } else {
                    // The preview list is rebuilt on every tap. It holds only non-mp4 entries,
                    // each prefixed with the trimmed base Uri, so the tapped image's place in it
                    // is counted apart from position.
                    list.clear();
                    // With list1 = [a.jpg, b.mp4, c.jpg] and position 2, list ends as [a.jpg,
                    // c.jpg]. When i reaches 2, list.size() is 1, so the preview opens at index 1.
                    int index = 0;
                    for (int i = 0; i < list1.size(); i++) {
                        String p = getResources().getString(R.string.Uri).trim() + list1.get(i);
                        String[] names = p.split("\\.");
                        if (!names[names.length - 1].equals("mp4")) {
                            LogUtil.i("TaskDetailActivitys", "TaskDetailActivity = " + getResources().getString(R.string.Uri).trim() + list1.get(i));
                            if (i == position) {
                                index = list.size();
                            }
                            list.add(p);
                            LogUtil.i("TaskDetailActivitys", "TaskDetailActivity = " + String.valueOf(list));
                        }
                    }
                    ImagePreview
                            .getInstance()
                            .setContext(TaskDetailActivity.this)
                            // 设置从第几张开始看（索引从0开始）
                            .setIndex(index)
                            .setImageList(list)
                            // 开启预览
                            .start();
                }
            }
        });
    }

    /**
     * Loads the task detail for the taskId passed in the Intent. A failed request is reported with
     * a toast, and the screen keeps its layout defaults.
     */
    private void initHttp() {
        intent = getIntent();
        // The endpoint is the apiUrl, lvorder and version resources joined, then the ReleaseTask
        // path.
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReleaseTask/taskDetail";
        Map<String, String> p = new HashMap<>();
        p.put("userId", userID);
        p.put("token", token);
        p.put("taskId", intent.getStringExtra("taskId"));
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both parsing and
                // logging.
                String res = response.body().string();
                final TaskDetailModel model = GsonUtil.fromJson(res, TaskDetailModel.class);
                LogUtil.i("TaskDetailActivity", res);
                // A body Gson cannot map ends the callback silently: no toast, and the views keep
                // their defaults.
                if (model == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 100 is success. Codes 107, -1 and 119 open the login screen, blank
                        // the stored token and finish this screen. Any other code only shows the
                        // server message.
                        if (model.getCode() != 100) {
                            if (model.getCode() == 107 || model.getCode() == -1 || model.getCode() == 119) {
                                Intent intent = new Intent(TaskDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(TaskDetailActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                Map<String, String> map3 = new HashMap<>();
                                map3.put("token", "");
                                DataPersistenceUtil.writeToSp(map3, getResources().getString(R.string.SharedPre));
                                finish();
                            } else {
                                Toast.makeText(TaskDetailActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With no unit price, the price view keeps its layout text.
                            if (model.getUnitPrice() != null) {
                                tv_price.setText(model.getUnitPrice() + "元");
                            }
                            // The media id is kept for the order request, where a null value
                            // becomes "0".
                            if (model.getMediaId() != null) {
                                mediaId = model.getMediaId();
                            }
                            if (model.getLink() == null) {
                                tv_link.setText(" ");
                            } else {
                                tv_link.setText(model.getLink());
                            }
                            // A remark made only of spaces has a length above zero, so its row
                            // stays visible with empty text after trim.
                            if (model.getRemark() == null || model.getRemark().length() <= 0) {
                                relativeLayout_r3.setVisibility(View.GONE);
                            } else {
                                tv_beizhu_text.setText(model.getRemark().trim());
                            }
                            // The text and image rows are fed from the sources checked in this
                            // order: direction, then directionImgs, then mediaPath, then content.
                            // The first non-null one wins, but direction text also shows its
                            // directionImgs.
                            if (model.getDirection() == null) {
                                if (model.getDirectionImgs() == null) {
                                    if (model.getMediaPath() == null) {
                                        if (model.getContent() == null) {
                                            // With none of the four sources present, both the text
                                            // row and the image row are hidden.
                                            relativeLayout_r1.setVisibility(View.GONE);
                                            relativeLayout_r2.setVisibility(View.GONE);
                                        } else {
                                            if (model.getContent().getContentId() != null) {
                                                contentId = model.getContent().getContentId();
                                            }
                                            t1.setText("文案：");
                                            t1_text.setText(model.getContent().getContent());
                                            if (model.getContent().getMedia() == null) {
                                                relativeLayout_r2.setVisibility(View.GONE);
                                            } else {
                                                p1.setText("文案图片：");
                                                // Appends to list1. initHttp runs once per screen,
                                                // so the list starts empty here.
                                                list1.addAll(model.getContent().getMedia());
                                                adapter1.notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        relativeLayout_r1.setVisibility(View.GONE);
                                        p1.setText("评论图片：");
                                        // The single mediaPath becomes a one-item grid, and the
                                        // text row is hidden.
                                        String[] url = {model.getMediaPath()};
                                        list1.addAll(Arrays.asList(url));
                                        adapter1.notifyDataSetChanged();
                                    }

                                } else {
                                    relativeLayout_r1.setVisibility(View.GONE);
                                    p1.setText("方向图片：");
                                    // Comma-separated paths become grid items. String.split drops
                                    // trailing empty pieces, so "a.jpg,b.jpg," yields two items.
                                    String[] url = model.getDirectionImgs().split(",");
                                    list1.addAll(Arrays.asList(url));
                                    adapter1.notifyDataSetChanged();
                                }
                            } else {
                                t1.setText("方向：");
                                t1_text.setText(model.getDirection());
                                if (model.getDirectionImgs() == null) {
                                    relativeLayout_r2.setVisibility(View.GONE);
                                } else {
                                    p1.setText("方向图片：");
                                    String[] url = model.getDirectionImgs().split(",");
                                    list1.addAll(Arrays.asList(url));
                                    adapter1.notifyDataSetChanged();
                                }

                            }
                        }


                    }
                });
            }
        });
    }

    private void initView() {
        // The task type and platform come straight from Intent extras, not from the detail
        // response.
        intent = getIntent();
        t1 = findViewById(R.id.t1);
        t1_text = findViewById(R.id.t1_text);
        p1 = findViewById(R.id.p1);
        p1_recyclerView = findViewById(R.id.p1_recyclerview);
        img_back = findViewById(R.id.ta_back);
        btn_order = findViewById(R.id.task_canorder);
        tv_platform = findViewById(R.id.platform_textview);
        tv_link = findViewById(R.id.link_textview);
        tv_type = findViewById(R.id.type_textview);
        tv_price = findViewById(R.id.price_textview);
        tv_beizhu_text = findViewById(R.id.task_beizhu_text);
        relativeLayout_r1 = findViewById(R.id.task_relativelayout1);
        relativeLayout_r2 = findViewById(R.id.task_relativelayout2);
        relativeLayout_r3 = findViewById(R.id.task_relativelayout3);

        tv_type.setText(intent.getStringExtra("TypeName"));
        tv_platform.setText(intent.getStringExtra("platform"));
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDialog();
            }
        });
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    private void initDialog() {
        // A new Dialog is built on every tap of the order button. Both of its buttons route to
        // this activity's onClick.
        dialog = new Dialog(TaskDetailActivity.this);
        View view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.dialog_canorder, null);
        view.findViewById(R.id.dialog_true).setOnClickListener(this);
        view.findViewById(R.id.dialog_false).setOnClickListener(this);
        Window dialogWindow = dialog.getWindow();
        // Android requires window features to be requested before content is set, so this call
        // precedes setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(view);
        // This call sets the activity's own window background, not the dialog's.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // If the dialog has no window, it is not shown.
        if (dialogWindow == null) {
            return;
        }
        TaskDetailActivity.this.dialog.show();
    }

    /**
     * Handles the two dialog buttons. Cancel only dismisses. Confirm posts the order request, then
     * dismisses and finishes without waiting for the result.
     */
    @Override
    public void onClick(View view) {
        intent = getIntent();
        switch (view.getId()) {
            case R.id.dialog_false:
                dialog.dismiss();
                break;
            case R.id.dialog_true:
                String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReceiveTask/receiveTask";
                Map<String, String> map = new HashMap<>();
                map.put("userId", userID);
                map.put("token", token);
                map.put("taskId", intent.getStringExtra("taskId"));
                map.put("detailId", intent.getStringExtra("detailId"));
                // If the detail response never supplied them, or has not arrived yet, contentId
                // and mediaId both go out as "0".
                map.put("contentId", contentId);
                if (mediaId == null) {
                    mediaId = "0";
                }
                map.put("mediaId", mediaId);
                HttpUtil httpUtils = new HttpUtil();
                LogUtil.i("sssasaaa", " taskId = " + map.get("taskId"));
                httpUtils.postHttpRequest(url, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The screen has finished by now; the toast still shows, as the result
                        // toasts below do.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TaskDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        LogUtil.i("sssasaaa", " res = " + res);
                        final CodeMessageModel models = GsonUtil.fromJson(res, CodeMessageModel.class);
                        // A body Gson cannot map, or a missing code, leaves the result silent,
                        // with no toast.
                        if (models == null || models.getCode() == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The code arrives as a string and is parsed here. Only 100 counts
                                // as a successful order.
                                int code = Integer.parseInt(models.getCode());
                                if (code == 100) {
                                    Toast.makeText(TaskDetailActivity.this, "接单成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(TaskDetailActivity.this, models.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                // These run right after the request is queued, so the screen closes before any
                // result arrives.
                dialog.dismiss();
                finish();
                break;
        }

    }

}
