/*
 * Shows the details of a task the user has already handed in, and for a rejected task lets the
 * user send a new submission. onCreate binds the views and reads the task status, platform, type
 * and task id from the launching intent. It then posts a taskDetail request and sets up three
 * image grids. On the UI thread, the response fills the texts and two read-only grids, and the
 * status decides which feedback blocks appear. A picker grid collects local media into selectList,
 * and the submit button, after validation and a confirm dialog, uploads those paths and the typed
 * fields as a multipart form while a progress dialog tracks the bytes sent.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.solrolio.lvorderreceiver.Adapter.GridImageAdapter;
import com.solrolio.lvorderreceiver.Adapter.TaskDetailAdapter;
import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.Model.ReceivedModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own click listener, but onClick only serves the two buttons of the confirm dialog
 * built in initDialog; every other view gets its own anonymous listener.
 */
public class TaskOverAcitvity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private RelativeLayout over_relativelayout_t1;
    private RelativeLayout over_relativelayout_t2;
    private RelativeLayout over_relativelayout_t3;
    private RelativeLayout over_r1;
    private RelativeLayout over_r2;
    private ImageButton tasking_back;
    private TextView platform_tasking;
    private TextView type_tasking;
    private TextView link_tasking;
    private TextView over_price;
    private TextView t1_text;
    private TextView text_title;

    private Button btn_ok;
    private TextView p1;
    private TextView p2;
    private TextView p3;
    private TextView t1;
    public RecyclerView p1_recyclerView;
    private RecyclerView p2_recyclerView;
    private RecyclerView mRecyclerView;
    private ConstraintLayout fankui_layout;
    private ConstraintLayout RenWuFanKui;
    private ConstraintLayout WoTiJiaoDeNeiRong;
    private TextView zhuangtai_text;
    public TextView uploadInfo;
    public ProgressBar uploadProgress;
    private View zhanwei_view;
    private View wenan_view;
    private TextView beizhu_tasking_over;
    private TextView link_second;
    private Dialog dialog;
    private TextView back_t1;
    private TextView admin;
    private TextView wenan_text_back;
    private TextView wenan_back;
    private TextView fankui;

    private EditText link_seconda_fankui;

    private EditText wenan_tasking_edit_fankui;

    private TextView wenan_tasking_fankui;

    /**
     * Matches one character in the range U+4E00 to U+9FA5; submitTask deletes every match from a
     * file name before using it as the upload part name.
     */
    private static String REGEX_CHINESE = "[\u4e00-\u9fa5]";// 中文正则

    /**
     * Holds the file paths of selectList in the same order; the submit button checks its size, and
     * submitTask reads it to build the upload.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * list1 receives the task's own media and list2 the photos the user submitted earlier; both
     * are filled only by the detail response, and because the adapters hold these same list
     * objects, notifyDataSetChanged is enough to show new items.
     */
    public List<String> list1 = new ArrayList<>();
    public List<String> list2 = new ArrayList<>();

    public TaskDetailAdapter adapter1;
    public TaskDetailAdapter adapter2;

    /**
     * The same cap goes to the picker and to the grid adapter, so both limit the selection to this
     * count.
     */
    private int maxSelectNum = 1000;
    private List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter adapter;
    /**
     * Opens a multi-select gallery of images with a camera button; the request code 188 given to
     * forResult must match the case in onActivityResult, or the picked media are never added.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            PictureSelector.create(TaskOverAcitvity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)//单选/多选模式
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true) //开启图片选择缩放效果
                    .glideOverride(160, 160)// glide 加载
                    .withAspectRatio(1, 1)// 裁剪比例
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .forResult(188);//结果回调onActivityResult code
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_over);
        // initView must run first, because initData and initWidget write into the views it looks
        // up, and initData also reads the intent.
        initView();
        initData();
        initWidget();

        // The adapters are created after initData has started its request, which still works: the
        // response handler is posted with runOnUiThread from a worker thread, so it is queued
        // behind onCreate and finds adapter1 and adapter2 already set.
        if (list1 != null) {
            // Three columns, filled vertically; nested scrolling is turned off so the grid scrolls
            // with the page.
            StaggeredGridLayoutManager layoutManager1 = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
            p1_recyclerView.setLayoutManager(layoutManager1);
            p1_recyclerView.setHasFixedSize(true);
            p1_recyclerView.setNestedScrollingEnabled(false);//禁止滑动
            adapter1 = new TaskDetailAdapter(list1, this);
            p1_recyclerView.setAdapter(adapter1);
            adapter1.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position, String url, int s) {
                    String url2 = list1.get(position);

                    // The extension is the text after the last dot: "media/a.mp4" splits into
                    // "media/a" and "mp4" and opens the video player, while a path with no dot
                    // stays one piece and goes to the photo viewer.
                    String[] split = url2.split("\\.");
                    System.out.println(split[split.length-1]);
                    if (split[split.length-1].equals("mp4")){
                        Intent intent = new Intent(TaskOverAcitvity.this, NiceVideo.class);
                        // A video from list1 gets the Uri base string put in front of its path,
                        // while the photo branch passes the path unchanged together with the whole
                        // list and the tapped position as a string.
                        intent.putExtra("video_url", getResources().getString(R.string.Uri)+url2);
                        startActivity(intent);
                    }else {
                        Intent intent1 = new Intent(TaskOverAcitvity.this, PhotoActivity.class);
                        intent1.putExtra("position", position + "");
                        intent1.putExtra("url", url2);
                        intent1.putStringArrayListExtra("list", (ArrayList<String>) list1);
                        startActivity(intent1);
                    }
                }
            });


        }
        if (list2 != null) {

            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
            p2_recyclerView.setLayoutManager(layoutManager);
            p2_recyclerView.setHasFixedSize(true);
            p2_recyclerView.setNestedScrollingEnabled(false);//禁止滑动
            adapter2 = new TaskDetailAdapter(list2, this);
            p2_recyclerView.setAdapter(adapter2);
            adapter2.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position, String url, int s) {
                    String url1 = list2.get(position);

                    String[] split = url1.split("\\.");
                    System.out.println(split[split.length-1]);
                    if (split[split.length-1].equals("mp4")){
                        Intent intent = new Intent(TaskOverAcitvity.this, NiceVideo.class);
                        // Unlike list1, a video from list2 is passed to the player exactly as the
                        // server returned it, with no base prefix.
                        intent.putExtra("video_url",url1);
                        startActivity(intent);
                    }else {
                        Intent intent1 = new Intent(TaskOverAcitvity.this, PhotoActivity.class);
                        intent1.putExtra("position", position + "");
                        intent1.putExtra("url",url1);
                        intent1.putStringArrayListExtra("list", (ArrayList<String>) list2);
                        startActivity(intent1);
                    }
                }
            });
        }
    }

    private void initData() {
        // The endpoint is joined from the apiUrl, lvorder and version string resources plus the
        // taskDetail path.
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReceiveTask/taskDetail";

        intent = getIntent();
        String taskStatus = intent.getStringExtra("taskStatus");

        // taskStatus must be a numeric string. Values 1 to 5 each set a title, any other number
        // leaves the title from the layout, and status 4 also opens the resubmission form here,
        // before any response arrives.
        if (Integer.parseInt(taskStatus) == 1) {
            text_title.setText("审核中任务");
        } else if (Integer.parseInt(taskStatus) == 2) {
            text_title.setText("已完成任务");
        } else if (Integer.parseInt(taskStatus) == 3) {
            text_title.setText("未达标任务");
        } else if (Integer.parseInt(taskStatus) == 4) {
            fankui_layout.setVisibility(View.VISIBLE);
            zhuangtai_text.setText("被驳回");
            text_title.setText("驳回任务");
        } else if (Integer.parseInt(taskStatus) == 5) {
            text_title.setText("已超时任务");
        }

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        // A missing preference gives the literal text "Null", which is then sent to the server as
        // it is.
        String token = sharedPreferences.getString("token", "Null");
        String userId = sharedPreferences.getString("userId", "Null");


        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        // The task id comes from the "taskid" extra, the same key submitTask reads later.
        map.put("taskId", intent.getStringExtra("taskid"));

        LogUtil.i("TaskOver", "taskId == " + map.get("taskId"));

        new HttpUtil().postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskOverAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String string = response.body().string();
                LogUtil.i("taskover", "response = " + string);

                // Parsing runs on the OkHttp worker thread. Only the view updates are posted to
                // the UI thread. An empty or non-JSON body gives a null model.
                final ReceivedModel model = GsonUtil.fromJson(string, ReceivedModel.class);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null model or a null code is treated as a network problem. This also
                        // covers a response that parsed into an empty model.
                        if (model == null || model.getCode() == null) {
                            Toast.makeText(TaskOverAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Code 100 fills the page, codes 107, 119 and -1 send the user back to
                        // login, and any other code only shows the server's message.
                        if (Integer.parseInt(model.getCode()) == 100) {

                            if (model.getUnitPrice() != null) {
                                // The unit price is shown with the 元 currency suffix appended.
                                over_price.setText(model.getUnitPrice() + "元");
                            }

                            // A non-empty rText reveals the over_r2 block; otherwise that block
                            // keeps the visibility set in the layout.
                            if (model.getrText() != null && model.getrText().length() > 0) {
                                over_r2.setVisibility(View.VISIBLE);
                                wenan_text_back.setText(model.getrText().trim());
                            }

                            // An empty or missing remark hides the whole t3 block instead of
                            // showing an empty label.
                            if (model.getRemark()!= null && model.getRemark().length()>0){
                                beizhu_tasking_over.setText(model.getRemark().trim());
                            }else {
                                over_relativelayout_t3.setVisibility(View.GONE);
                            }

                            // With a returned link the row is labelled and filled; without one the
                            // over_r1 row is hidden.
                            if (model.getrLink() != null && model.getrLink().length() > 0) {
                                back_t1.setText("链接：");
                                link_second.setText(model.getrLink());
                            } else {
                                over_r1.setVisibility(View.GONE);
                            }

                            // taskStatus is captured from initData, so the status read at start-up
                            // decides the layout. Status 3 shows the refusal cause, and status 4
                            // shows the rejection cause together with the resubmission form.
                            if ( Integer.parseInt(taskStatus) == 3){
                                RenWuFanKui.setVisibility(View.VISIBLE);
                                if (model.getRefuseCause() != null) {
                                    admin.setText(model.getRefuseCause());
                                }
                            }

                            if (Integer.parseInt(taskStatus) == 4) {
                                RenWuFanKui.setVisibility(View.VISIBLE);
                                fankui_layout.setVisibility(View.VISIBLE);
                                if (model.getRejectCause() != null) {
                                    admin.setText(model.getRejectCause());
                                }
                            }

                            // For status 5 the user's own submission block is hidden, and the
                            // feedback block appears, marked as cancelled, only when the server
                            // sent feedback.
                            if (Integer.parseInt(taskStatus) == 5) {
                                WoTiJiaoDeNeiRong.setVisibility(View.GONE);
                                if (model.getFeedback() != null) {
                                    RenWuFanKui.setVisibility(View.VISIBLE);
                                    zhuangtai_text.setText("已取消");
                                    admin.setText(model.getFeedback());
                                }
                            }

                            // rPhoto is a comma-separated list: "a.jpg,b.mp4" becomes two cells,
                            // the second opening the video player. When rPhoto is null the
                            // screenshot label is hidden.
                            if (model.getrPhoto() != null) {
                                p2.setText("截图：");
                                list2.addAll(Arrays.asList(model.getrPhoto().split(",")));
                                adapter2.notifyDataSetChanged();
                            } else {
                                p2.setVisibility(View.GONE);
                            }

                            // A missing link is shown as a single space rather than left with the
                            // layout text.
                            if (model.getLink() == null) {
                                link_tasking.setText(" ");
                            } else {
                                link_tasking.setText(model.getLink());
                            }

                            // The task content is chosen in this order: direction images, then
                            // direction text, then the content object, then mediaPath. For
                            // example, direction images "x.jpg,y.jpg" with no direction hide the
                            // t1 text row and put two cells into list1.
                            if (model.getDirectionImgs() == null) {
                                //图片信息是null
                                if (model.getDirection() == null) {
                                    //方向信息是null
                                    if (model.getContent() == null) {
                                        //复合体显示的信息是为null的 判断MediaPath
                                        if (model.getMediaPath() == null) {
                                            //都为null
                                            over_relativelayout_t1.setVisibility(View.GONE);
                                            over_relativelayout_t2.setVisibility(View.GONE);
                                        } else {
                                            over_relativelayout_t1.setVisibility(View.GONE);
                                            p1.setText("任务图片：");
                                            // mediaPath is comma-separated like the other image
                                            // fields, and each piece becomes one cell in list1.
                                            list1.addAll(Arrays.asList(model.getMediaPath().split(",")));
                                            adapter1.notifyDataSetChanged();
                                        }
                                    } else {
                                        //复合体
                                        if (model.getContent().getContent() == null) {
                                            //文案为空
                                            over_relativelayout_t1.setVisibility(View.GONE);

                                        } else {
                                            //文案不为空
                                            t1.setText("文案：");
                                            t1_text.setText(model.getContent().getContent());
                                            if (model.getContent().getMedia() == null) {
                                                //图片数据为空
                                                over_relativelayout_t2.setVisibility(View.GONE);
                                            } else {
                                                //图片数据不为空
                                                p1.setText("文案图片：");
                                                // The content's media arrive already as a list, so
                                                // they are added without splitting.
                                                list1.addAll(model.getContent().getMedia());
                                                adapter1.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else {
                                    // With direction text but no direction images, the image row
                                    // is hidden and only the text is shown.
                                    over_relativelayout_t2.setVisibility(View.GONE);
                                    //方向不为null
                                    t1.setText("方向：");
                                    t1_text.setText(model.getDirection());
                                }
                            } else {
                                if (model.getDirection() == null) {
                                    over_relativelayout_t1.setVisibility(View.GONE);
                                    p1.setText("方向图片：");
                                    list1.addAll(Arrays.asList(model.getDirectionImgs().split(",")));
                                    adapter1.notifyDataSetChanged();
                                } else {
                                    // With both fields present, the text row and the image grid
                                    // are both filled.
                                    t1.setText("方向：");
                                    t1_text.setText(model.getDirection());

                                    p1.setText("方向图片：");
                                    list1.addAll(Arrays.asList(model.getDirectionImgs().split(",")));
                                    adapter1.notifyDataSetChanged();
                                }
                            }
                        } else if (Integer.parseInt(model.getCode()) == 107 || Integer.parseInt(model.getCode()) == 119 || Integer.parseInt(model.getCode()) == -1) {
                            // The session is treated as invalid: the login screen opens, the
                            // stored token is blanked so later requests carry an empty token, and
                            // this activity finishes so Back does not return to it.
                            Intent intent = new Intent(TaskOverAcitvity.this, LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(TaskOverAcitvity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                            Map<String, Object> map = new HashMap<>();
                            map.put("token", "");
                            DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
                            finish();
                        } else {
                            Toast.makeText(TaskOverAcitvity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });


    }

    private void initView() {

        // The launching intent is read again in initData and submitTask; all three use the same
        // intent.
        intent = getIntent();
        beizhu_tasking_over = findViewById(R.id.beizhu_tasking_over);
        over_r1 = findViewById(R.id.over_r1);
        over_r2 = findViewById(R.id.over_r2);
        over_relativelayout_t1 = findViewById(R.id.over_relativelayout_t1);
        over_relativelayout_t2 = findViewById(R.id.over_relativelayout_t2);
        over_relativelayout_t3 = findViewById(R.id.over_relativelayout_t3);
        zhuangtai_text = findViewById(R.id.kehu_back_text);
        wenan_back = findViewById(R.id.wenan_back);
        wenan_text_back = findViewById(R.id.wenan_text_back);
        RenWuFanKui = findViewById(R.id.RenWuFanKui);
        WoTiJiaoDeNeiRong = findViewById(R.id.WoTiJiaoDeNeiRong);
        platform_tasking = findViewById(R.id.platform_tasking_over);
        type_tasking = findViewById(R.id.type_tasking_over);
        link_tasking = findViewById(R.id.link_tasking_over);
        text_title = findViewById(R.id.task_over_title);
        over_price = findViewById(R.id.price_tasking_over);
        t1_text = findViewById(R.id.fangxiang_tasking_over);
        t1 = findViewById(R.id.t1_tasking_over);
        zhanwei_view = findViewById(R.id.newpwViews_fankui);
        wenan_view = findViewById(R.id.wenan_view_fankui);
        tasking_back = findViewById(R.id.tasking_back_over);
        p1_recyclerView = findViewById(R.id.p1_recyclerview_tasking_over);
        p2_recyclerView = findViewById(R.id.p2_recyclerview_tasking_over);
        mRecyclerView = findViewById(R.id.p3_recyclerview_fankui);
        p1 = findViewById(R.id.p1_tasking_over);
        p2 = findViewById(R.id.p2_tasking_over);
        p3 = findViewById(R.id.p3_fankui);
        btn_ok = findViewById(R.id.tasking_fankui);

        wenan_tasking_fankui = findViewById(R.id.wenan_tasking_fankui);
        wenan_tasking_edit_fankui = findViewById(R.id.wenan_tasking_edit_fankui);

        back_t1 = findViewById(R.id.over_back_t1);
        link_second = findViewById(R.id.link_text_back);
        admin = findViewById(R.id.guanli_back_text);
        link_seconda_fankui = findViewById(R.id.link_seconda_fankui);

        // The type and platform names are shown straight from the intent extras; the platform text
        // is also what the submit check compares.
        type_tasking.setText(intent.getStringExtra("TypeName"));
        platform_tasking.setText(intent.getStringExtra("platform"));

        fankui_layout = findViewById(R.id.fankui_layout);

        tasking_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The copy-writing platform gets the text box for the resubmission, and its spacer view is
        // swapped for the copy-writing one.
        if (intent.getStringExtra("platform").equals("文案撰写")) {
            wenan_tasking_fankui.setVisibility(View.VISIBLE);
            wenan_tasking_edit_fankui.setVisibility(View.VISIBLE);
            wenan_view.setVisibility(View.VISIBLE);
            zhanwei_view.setVisibility(View.GONE);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the copy-writing platform, both images and text are required, so two images
                // with blank text still show the toast; other platforms need only one image. The
                // link field is not checked in either case.
                if (platform_tasking.getText().equals("文案撰写")) {
                    if (selectedPaths.size() == 0 || wenan_tasking_edit_fankui.getText().toString().trim().length() <= 0) {
                        Toast.makeText(TaskOverAcitvity.this, "请添加图片或文案", Toast.LENGTH_SHORT).show();
                    } else {
                        //提交
                        initDialog();
                    }
                } else {
                    if (selectedPaths.size() == 0) {
                        Toast.makeText(TaskOverAcitvity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                    } else {
                        //提交
                        initDialog();
                    }
                }
            }
        });

    }

    private void initWidget() {
        // The third grid holds the new media for the resubmission. It shares selectList with the
        // adapter, and its add cell opens the picker.
        p3.setText("截图：");
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Taps are ignored while nothing is selected; otherwise the media type decides
                // between the image, video and audio previews.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    LogUtil.i("Taskinggo", "position = " + position + "   media   " + media);
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(TaskOverAcitvity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(TaskOverAcitvity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(TaskOverAcitvity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // selectedPaths is rebuilt from selectList after every change. This keeps the
                // upload paths in the same order as the grid.
                selectList.remove(position);
                selectedPaths.clear();
                for (int i = 0; i < selectList.size(); i++) {
                    selectedPaths.add(selectList.get(i).getPath());
                }
                adapter.notifyDataSetChanged();
            }


        });

    }


    /**
     * This holds the most recent picker result. Each time it is appended to selectList, and the two
     * are not kept otherwise in sync.
     */
    List<LocalMedia> images;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with code 188 is handled; a cancelled picker leaves the current
        // selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    images = PictureSelector.obtainMultipleResult(data);
                    // New picks are appended, so opening the picker twice adds up both batches,
                    // and selectedPaths is rebuilt to match.
                    selectList.addAll(images);
                    selectedPaths.clear();
                    for (int i = 0; i < selectList.size(); i++) {
                        selectedPaths.add(selectList.get(i).getPath());
                    }
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void initDialog() {

        // A new confirm dialog is built for each tap, and the dialog field keeps the latest one so
        // onClick can dismiss it.
        dialog = new Dialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_submit, null);//绑定布局

        // Both buttons are routed to this activity's onClick, which tells them apart by view id.
        inflate.findViewById(R.id.dialog_true_sub).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_false_sub).setOnClickListener(this);

        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(inflate);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (window == null) {
            return;
        }
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        // Confirm starts the upload first and then closes the confirm dialog; the upload shows its
        // own progress dialog.
        switch (v.getId()) {
            case R.id.dialog_true_sub:
                submitTask();
                dialog.dismiss();
                break;
            case R.id.dialog_false_sub:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    public void submitTask() {

        // The upload is built from selectedPaths at the moment of confirmation. Changes made to the
        // grid later do not affect the request already sent.
        final Dialog show_Dialog = new Dialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);//绑定布局
        // The public uploadInfo and uploadProgress fields are pointed at this progress dialog's
        // views, so the progress listener below updates the dialog now on screen.
        uploadInfo = inflate.findViewById(R.id.uploadInfo);
        uploadProgress = inflate.findViewById(R.id.uploadProgress);

        Window window = show_Dialog.getWindow();
        show_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        show_Dialog.getWindow().setContentView(inflate);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (window == null) {
            return;
        }
        show_Dialog.show();

        intent = getIntent();
        SharedPreferences shp = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        String token = shp.getString("token", "Null");
        String userId = shp.getString("userId", "Null");
        // The upload goes to the publishTask path, built from the same resource base as the detail
        // request.
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReceiveTask/publishTask";

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < selectedPaths.size(); i++) {
            File file = new File(selectedPaths.get(i));
            Pattern pattern = Pattern.compile(REGEX_CHINESE);
            Matcher matcher = pattern.matcher(file.getName());
            String string = matcher.replaceAll("").trim();
            builder.addFormDataPart("files", userId + string, RequestBody.create(MediaType.parse("image/*"), file));
        }
        // The text fields are always added, even when empty; for non-copy-writing platforms the
        // text box is hidden and usually sends an empty string.
        builder.addFormDataPart("userId", userId);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("link", link_seconda_fankui.getText().toString().trim());
        builder.addFormDataPart("taskId", intent.getStringExtra("taskid"));
        builder.addFormDataPart("text", wenan_tasking_edit_fankui.getText().toString().trim());
        MultipartBody multipartBody = builder.build();
        LogUtil.i("taskoversssss", "body = " + multipartBody);

        // The multipart body is wrapped so that bytes written during the upload report progress
        // through UI-thread callbacks.
        RequestBody progressRequestBody = ProgressHelper.withProgress(multipartBody, new ProgressUIListener() {

            @Override
            public void onUIProgressStart(long totalBytes) {
                super.onUIProgressStart(totalBytes);
                Log.e("TAG", "onUIProgressStart:" + totalBytes);

            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // percent is scaled by 100 and cut to an integer, so 0.456 shows 45 on the bar and
                // "45 %" in the label.
                uploadProgress.setProgress((int) (100 * percent));
                uploadInfo.setText((int) (100 * percent) + " %");
            }

            @Override
            public void onUIProgressFinish() {
                super.onUIProgressFinish();


            }

        });

        Request request = new Request.Builder().url(url).post(progressRequestBody).build();
        LogUtil.i("taskoversssss", "request = " + request + "request = " + progressRequestBody);
        // A separate client is built for this upload rather than going through HttpUtil.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_Dialog.dismiss();
                        Toast.makeText(TaskOverAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Responses that do not parse or carry no code return early. In that case the
                // progress dialog stays open and the activity is not finished.
                final CodeMessageModel models = GsonUtil.fromJson(response.body().string(), CodeMessageModel.class);
                if (models == null || models.getCode() == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here only code 107 sends the user back to login, unlike the detail
                        // request, which also does so for 119 and -1. Success only shows a toast.
                        if (Integer.parseInt(models.getCode()) == 100) {
                            Toast.makeText(TaskOverAcitvity.this, "任务提交成功", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(models.getCode()) == 107) {
                            Intent intent1 = new Intent(TaskOverAcitvity.this, LoginActivity.class);
                            startActivity(intent1);
                            Toast.makeText(TaskOverAcitvity.this, models.getMessage(), Toast.LENGTH_SHORT).show();
                            Map<String, Object> map = new HashMap<>();
                            map.put("token", "");
                            DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
                        }else {
                            Toast.makeText(TaskOverAcitvity.this, models.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Once a response has parsed with a code, the progress dialog is closed and the
                // activity finishes, whatever the code was.
                show_Dialog.dismiss();
                finish();

            }
        });


    }

}
