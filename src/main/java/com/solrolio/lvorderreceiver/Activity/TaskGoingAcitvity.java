/*
 * Shows a task the user has already taken and lets them either submit proof for it or cancel it.
 * Views are bound from the launching intent's extras (taskid, TypeName, platform), and the
 * taskDetail endpoint is then asked for the task; its reply fills the text rows and the
 * three-column task media grid backed by list1. Screenshots picked in the gallery under request
 * code 188 collect in selectList, with their paths mirrored in selectedPaths. The submit button
 * checks those paths, confirms in a dialog and uploads them as a multipart form while a progress
 * dialog is shown. The cancel link opens a reason dialog whose radio choice sets cancel_reason for
 * the cancelTask request, and every request reads userId and token from the same shared
 * preferences file.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.shinichi.library.ImagePreview;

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
 * Serves as the click listener for the buttons of both the submit and cancel dialogs, and as the
 * listener for the cancel-reason radio group, so onClick and onCheckedChanged dispatch on view
 * ids.
 */
public class TaskGoingAcitvity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView not_finish_text;
    private EditText wenan_edit;
    private TextView wenan_text;
    private View wenan_view;
    private RelativeLayout tasking_r3;
    private RecyclerView p1_recyclerView1;
    private TextView p1;
    private TextView p3;
    private TextView type_tasking;
    private TextView link_tasking;
    private EditText link_second_text_going;
    private Button button;
    private TextView platform_tasking;
    private ImageButton tasking_back;
    private TextView price_tasking;

    private TextView t1_text;
    private TextView t1;
    private TextView t3_tasking_text;
    /**
     * Relative paths of the task's own media, shown in the top grid; the base from R.string.Uri is
     * only prepended when an entry is opened.
     */
    public List<String> list1 = new ArrayList<>();
    /**
     * Rebuilt on every image click from list1 as full URLs with videos left out, and handed to the
     * image previewer.
     */
    public List<String> list = new ArrayList<>();
    private TaskDetailAdapter adapter1;
    private RecyclerView mRecyclerView;
    private RelativeLayout tasking_r1;
    private RelativeLayout tasking_r2;
    private Intent intent;
    private View zhanwei_view;
    private Dialog dialog;
    private Dialog cancel_dialog;
    /**
     * Holds only the latest picker result; selectList keeps the selections from every pick.
     */
    List<LocalMedia> images;
    private EditText cancel_qita_edit;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasking);
        // initView must run first because initData and initWidget use the views it binds. initData
        // only starts the request, and its reply is posted to the UI thread, so it runs after
        // onCreate returns and adapter1 below already exists.
        initView();
        initData();
        initWidget();
        if (list1 != null) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            p1_recyclerView1.setLayoutManager(staggeredGridLayoutManager);
            p1_recyclerView1.setHasFixedSize(true);
            p1_recyclerView1.setNestedScrollingEnabled(false);
            adapter1 = new TaskDetailAdapter(list1, TaskGoingAcitvity.this);
            p1_recyclerView1.setAdapter(adapter1);
            adapter1.setOnItemClickListener(new TaskDetailAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position, String url, int size) {
                    String url1 = list1.get(position);
                    // The extension is the text after the last dot, so "a/b.mp4" gives "mp4" and
                    // opens the player. A path with no dot gives the whole string, and "MP4" does
                    // not match, so both go to the image preview.
                    String[] parts = url1.split("\\.");
                    System.out.println(parts[parts.length - 1]);
                    if (parts[parts.length - 1].equals("mp4")) {
                        Intent intent = new Intent(TaskGoingAcitvity.this, NiceVideo.class);
                        // The player gets the untrimmed base string plus the relative path, while
                        // the preview URLs below use the trimmed base.
                        intent.putExtra("video_url", getResources().getString(R.string.Uri) + url1);
                        startActivity(intent);
                    } else {
                        list.clear();
                        int index = 0;
                        // Example: list1 = [a.jpg, b.mp4, c.jpg] and a tap on position 2 give list
                        // = [base+a.jpg, base+c.jpg] and index = 1.
                        for (int i = 0; i < list1.size(); i++) {
                            String previewUrl = getResources().getString(R.string.Uri).trim() + list1.get(i);
                            String[] previewParts = previewUrl.split("\\.");
                            if (!previewParts[previewParts.length - 1].equals("mp4")) {
                                LogUtil.i("TaskDetailActivitys", "TaskDetailActivity = " + getResources().getString(R.string.Uri).trim() + list1.get(i));
                                if (i == position) {
                                    index = list.size();
                                }
                                list.add(previewUrl);
                                LogUtil.i("TaskDetailActivitys", "TaskDetailActivity = " + list);
                            }
                        }
                        // The index passed is the clicked image's place in the preview list, which
                        // skips the videos before it in list1.
                        ImagePreview.getInstance().setContext(TaskGoingAcitvity.this).setIndex(index).setImageList(list).start();
                    }
                }
            });
        }


    }


    /**
     * Posts userId, token and the taskid extra to the taskDetail endpoint, then fills price, link,
     * remark and one content source from the reply. The list1 entries added here are what the
     * click handler in onCreate opens.
     */
    private void initData() {

        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReceiveTask/taskDetail";
        intent = getIntent();
        SharedPreferences shared = this.getSharedPreferences(this.getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        // A missing preference is sent as the literal text "Null", not left out.
        String token = shared.getString("token", "Null");
        String userId = shared.getString("userId", "Null");
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("taskId", intent.getStringExtra("taskid"));
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskGoingAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read on OkHttp's callback thread, and only the view updates are
                // posted to the UI thread.
                String responseData = response.body().string();

                LogUtil.i("taskover", "response = " + responseData);

                final ReceivedModel model = GsonUtil.fromJson(responseData, ReceivedModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that does not parse, or a response without a code, is reported as
                        // a network problem instead of being parsed as an integer.
                        if (model == null || model.getCode() == null) {
                            Toast.makeText(TaskGoingAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(model.getCode()) == 100) {
                            //返回数据正常的操作
                            if (model.getUnitPrice() != null) {
                                // A missing price leaves the layout's default text in place.
                                price_tasking.setText(model.getUnitPrice() + "元");
                            }
                            if (model.getLink() == null) {
                                link_tasking.setText(" ");
                            } else {
                                link_tasking.setText(model.getLink());
                            }
                            if (model.getRemark() != null && model.getRemark().length() > 0) {
                                t3_tasking_text.setText(model.getRemark().trim());
                            } else {
                                // With no remark, or an empty one, the whole remark row is hidden
                                // instead of showing blank text.
                                tasking_r3.setVisibility(View.GONE);
                            }
                            // The content sources are checked in a fixed priority: comment media,
                            // then direction images, then direction or copy text. Only the first
                            // one present is shown, but direction images also show the direction
                            // text.
                            if (model.getMediaPath() != null) {
                                // In this method tasking_r1 is hidden whenever nothing is put into
                                // t1_text, and tasking_r2 whenever nothing is added to the grid.
                                tasking_r1.setVisibility(View.GONE);
                                p1.setText("评论图片：");
                                // mediaPath arrives as an array, directionImgs as a
                                // comma-separated string and the content media as a list, so each
                                // is turned into list entries differently.
                                list1.addAll(Arrays.asList(model.getMediaPath()));
                                adapter1.notifyDataSetChanged();
                            } else if (model.getDirectionImgs() != null) {
                                if (model.getDirection() == null) {
                                    tasking_r1.setVisibility(View.GONE);
                                    p1.setText("方向图片：");
                                    // Example: "x/1.jpg,x/2.png" becomes two grid entries. Nothing
                                    // trims the pieces, so a space after a comma stays in the
                                    // path.
                                    list1.addAll(Arrays.asList(model.getDirectionImgs().split(",")));
                                    adapter1.notifyDataSetChanged();
                                } else {
                                    t1.setText("方向：");
                                    t1_text.setText(model.getDirection());
                                    p1.setText("方向图片：");
                                    list1.addAll(Arrays.asList(model.getDirectionImgs().split(",")));
                                    adapter1.notifyDataSetChanged();
                                }

                            } else if (model.getDirection() == null) {
                                if (model.getContent() == null) {
                                    // With neither images, direction nor content, both rows keep
                                    // the visibility set in the layout.
                                    return;
                                }
                                if (model.getContent().getContent() == null) {
                                    tasking_r1.setVisibility(View.GONE);
                                    tasking_r2.setVisibility(View.GONE);
                                } else {
                                    t1.setText("文案：");
                                    t1_text.setText(model.getContent().getContent());
                                    if (model.getContent().getMedia() == null) {
                                        tasking_r2.setVisibility(View.GONE);
                                    } else {
                                        p1.setText("文案图片：");
                                        list1.addAll(model.getContent().getMedia());
                                        adapter1.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                tasking_r2.setVisibility(View.GONE);
                                t1.setText("方向：");
                                t1_text.setText(model.getDirection());
                            }


                        } else if (Integer.parseInt(model.getCode()) == 100) {
                            Toast.makeText(TaskGoingAcitvity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (Integer.parseInt(model.getCode()) == 107
                                || Integer.parseInt(model.getCode()) == 119
                                || Integer.parseInt(model.getCode()) == -1) {
                            // Codes 107, 119 and -1 open the login page, blank the stored token
                            // and close this page, so the next request sends an empty token.
                            Intent intent = new Intent(TaskGoingAcitvity.this, LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(TaskGoingAcitvity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("token", "");
                            DataPersistenceUtil.writeToSp(map1, getResources().getString(R.string.SharedPre));
                            finish();
                        } else {
                            // Any other code only shows the server's message and leaves the page
                            // open with its default content.
                            Toast.makeText(TaskGoingAcitvity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private GridImageAdapter adapter;
    /**
     * Used both as the picker's selection limit and as the grid adapter's cap.
     */
    private int maxSelectNum = 1000;
    private List<LocalMedia> selectList = new ArrayList<>();
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Matches one character in the basic CJK ideograph range U+4E00 to U+9FA5; the upload uses it
     * to strip such characters from file names.
     */
    private static String REGEX_CHINESE = "[\u4e00-\u9fa5]";// 中文正则

    /**
     * Sets up the screenshot grid over selectList. Taps preview the tapped item by its media type,
     * and the delete icon removes it.
     */
    private void initWidget() {
        p3.setText("截图：");
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position indexes selectList, which is the list given to the adapter, so the
                // guard only stops taps while nothing has been picked.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    LogUtil.i("Taskinggo", "position = " + position + "   media   " + media);
                    // The mapped value picks the previewer named in each case; a value outside 1
                    // to 3 matches no case and nothing opens.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(TaskGoingAcitvity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(TaskGoingAcitvity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(TaskGoingAcitvity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // selectedPaths mirrors selectList and is rebuilt after every change. The submit
                // check and the upload read selectedPaths, not selectList.
                selectList.remove(position);
                selectedPaths.clear();
                for (int i = 0; i < selectList.size(); i++) {
                    selectedPaths.add(selectList.get(i).getPath());
                }
                LogUtil.i("Taskinggo33", "uri = " + selectedPaths);
                adapter.notifyDataSetChanged();

            }
        });
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Only images are offered. The result comes back through onActivityResult with request
            // code 188, and that value must match the case there for the pick to be kept.
            PictureSelector.create(TaskGoingAcitvity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .forResult(188);
            //结果回调onActivityResult code
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    images = PictureSelector.obtainMultipleResult(data);
                    // New picks are appended, and nothing removes repeats, so an image picked
                    // twice appears twice and is uploaded twice.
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

    /**
     * Binds every view field, fills the header from the intent extras and wires the link, back,
     * cancel and submit taps. The intent stored here is read again later by the submit button's
     * listener.
     */
    private void initView() {

        intent = getIntent();
        zhanwei_view = findViewById(R.id.newpwViews);
        platform_tasking = findViewById(R.id.platform_tasking);
        type_tasking = findViewById(R.id.type_tasking);
        link_tasking = findViewById(R.id.link_tasking);
        link_tasking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever text the link view holds. An empty link is set to a single space
                // by initData; no app opens that, and then the tap does nothing.
                Uri uri =  Uri.parse(link_tasking.getText().toString());
                Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        price_tasking = findViewById(R.id.price_tasking);

        t1_text = findViewById(R.id.fangxiang_tasking);
        t1 = findViewById(R.id.t1_tasking);
        link_second_text_going = findViewById(R.id.link_seconda);
        button = findViewById(R.id.tasking);
        tasking_back = findViewById(R.id.tasking_back);
        p1_recyclerView1 = findViewById(R.id.p1_recyclerview_taskings);
        mRecyclerView = findViewById(R.id.p3_recyclerview);
        p1 = findViewById(R.id.p1_tasking);
        p3 = findViewById(R.id.p3);
        t3_tasking_text = findViewById(R.id.t3_tasking_text);
        tasking_r1 = findViewById(R.id.tasking_layout1);
        tasking_r2 = findViewById(R.id.tasking_layout2);
        tasking_r3 = findViewById(R.id.tasking_layout3);
        wenan_text = findViewById(R.id.wenan_tasking);
        wenan_edit = findViewById(R.id.wenan_tasking_edit);
        wenan_view = findViewById(R.id.wenan_view);
        not_finish_text = findViewById(R.id.not_finish);
        not_finish_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCancelDialog();
            }
        });
        // TypeName and platform extras go straight into the header without any check.
        type_tasking.setText(intent.getStringExtra("TypeName"));
        platform_tasking.setText(intent.getStringExtra("platform"));
        LogUtil.i("TaskGoingActivity", "platform_tasking = " + intent.getStringExtra("platform"));
        // The launching intent must carry the platform extra, since equals is called on it
        // directly. The copy-writing platform text shows the copy input and hides zhanwei_view.
        if (intent.getStringExtra("platform").equals("文案撰写")) {
            wenan_view.setVisibility(View.VISIBLE);
            wenan_edit.setVisibility(View.VISIBLE);
            wenan_text.setVisibility(View.VISIBLE);
            zhanwei_view.setVisibility(View.GONE);
        }
        tasking_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the copy-writing platform, both at least one screenshot and non-blank text
                // are required before the confirm dialog opens; other platforms need only a
                // screenshot.
                if (intent.getStringExtra("platform").equals("文案撰写")) {
                    if (selectedPaths.size() == 0 || wenan_edit.getText().toString().trim().length() <= 0) {
                        Toast.makeText(TaskGoingAcitvity.this, "请添加图片或文案", Toast.LENGTH_SHORT).show();
                    } else {
                        initDialog();
                    }
                } else {
                    if (selectedPaths.size() == 0) {
                        Toast.makeText(TaskGoingAcitvity.this, "请添加图片", Toast.LENGTH_SHORT).show();
                    } else {
                        initDialog();
                    }
                }
            }
        });
    }

    /**
     * Builds a new cancel dialog on every tap. The linearLayout and cancel_qita_edit fields are
     * repointed to the newest dialog's views, which onCheckedChanged and initCancelHttp read,
     * while cancel_reason keeps whatever value it last had.
     */
    private void initCancelDialog() {

        cancel_dialog = new Dialog(this);
        View view_cancel = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_task, null);
        RadioGroup reasonGroup = view_cancel.findViewById(R.id.cancel_main);
        linearLayout = view_cancel.findViewById(R.id.cancel_qita_linearlayout);
        reasonGroup.setOnCheckedChangeListener(this);
        cancel_qita_edit = view_cancel.findViewById(R.id.qita_edit);
        view_cancel.findViewById(R.id.cancel_true).setOnClickListener(this);
        view_cancel.findViewById(R.id.cancel_false).setOnClickListener(this);
        Window window1 = cancel_dialog.getWindow();
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        cancel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancel_dialog.getWindow().setContentView(view_cancel);
        ColorDrawable cd = new ColorDrawable(0xffffffff);
        // This changes the activity's own window background to opaque white, not the dialog's.
        TaskGoingAcitvity.this.getWindow().setBackgroundDrawable(cd);
        if (window1 == null) {
            return;
        }
        cancel_dialog.show();
    }

    /**
     * Builds the submit confirmation dialog; its two buttons come back through onClick, where the
     * dialog field is used to dismiss it.
     */
    private void initDialog() {
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_submit, null);
        view.findViewById(R.id.dialog_true_sub).setOnClickListener(this);
        view.findViewById(R.id.dialog_false_sub).setOnClickListener(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(view);
        ColorDrawable cd = new ColorDrawable(0xffffffff);
        TaskGoingAcitvity.this.getWindow().setBackgroundDrawable(cd);
        if (window == null) {
            return;
        }
        dialog.show();
    }


    @Override
    public void onClick(View view) {
        // The ids handled here exist only inside the two dialogs, so dialog or cancel_dialog has
        // always been assigned before its case can run.
        switch (view.getId()) {
            case R.id.dialog_true_sub:
                // The upload's own progress dialog is opened by submitTask before this
                // confirmation dialog is dismissed.
                submitTask();
                dialog.dismiss();
                break;
            case R.id.dialog_false_sub:
                dialog.dismiss();

                break;
            case R.id.cancel_true:
                cancel_dialog.dismiss();
                // The dialog is closed first; cancel_reason and the text box still hold the user's
                // choice for the request.
                initCancelHttp();
                break;
            case R.id.cancel_false:
                cancel_dialog.dismiss();
                break;
        }
    }

    /**
     * Sends the cancel request with the chosen reason. A reply with code 100 shows success and
     * closes the page, and any other code shows the server message and keeps the page open.
     */
    private void initCancelHttp() {
        intent = getIntent();
        SharedPreferences shared = this.getSharedPreferences(this.getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        String token = shared.getString("token", "Null");
        String userId = shared.getString("userId", "Null");

        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder) + getResources().getString(R.string.version) + "/ReceiveTask/cancelTask";
        // 预设原因之外的选项使用输入框中的内容
        if (!cancel_reason.equals("链接已被删除") && !cancel_reason.equals("无法查看任务内容")) {
            // This assignment overwrites cancel_reason, so a later cancel from the same page sends
            // the new dialog's text box unless a radio item is chosen again.
            cancel_reason = cancel_qita_edit.getText().toString().trim();
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("token", token);
        map.put("taskId", intent.getStringExtra("taskid"));
        // Example: with the third option chosen and "abc" typed, feedback is "abc"; with that
        // option and an empty box, an empty string is sent.
        map.put("feedback", cancel_reason);
        // A copy with the token removed is what gets logged, so the token does not reach the log.
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtil.i("taskoverss","map = "+logMap);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaskGoingAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseData = response.body().string();

                LogUtil.i("taskoverss", "response = " + responseData);

                final CodeMessageModel codeMessageModel = GsonUtil.fromJson(responseData, CodeMessageModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that does not parse, or has no code, is reported with a toast
                        // and leaves the page open.
                        if (codeMessageModel == null || codeMessageModel.getCode() == null) {
                            Toast.makeText(TaskGoingAcitvity.this, "请检查网络或服务器问题", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(codeMessageModel.getCode()) == 100) {
                            //返回数据正常的操作
                            Toast.makeText(TaskGoingAcitvity.this, "任务取消成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            //返回code码非100的操作
                            Toast.makeText(TaskGoingAcitvity.this, codeMessageModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads the picked screenshots with the link, task id and copy text as one multipart form
     * and shows byte progress in a dialog. Its own OkHttp client is used so the body can be
     * wrapped for progress callbacks.
     */
    public void submitTask() {
        final Dialog show_Dialog = new Dialog(this);
        View show_view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        // These fields point to the newest progress dialog's views so the progress listener below
        // can update them.
        uploadInfo = show_view.findViewById(R.id.uploadInfo);
        uploadProgress = show_view.findViewById(R.id.uploadProgress);
        Window show_window = show_Dialog.getWindow();
        show_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        show_Dialog.getWindow().setContentView(show_view);
        ColorDrawable cd = new ColorDrawable(0xffffffff);
        TaskGoingAcitvity.this.getWindow().setBackgroundDrawable(cd);
        if (show_window == null) {
            return;
        }
        show_Dialog.show();
        intent = getIntent();
        SharedPreferences shared = this.getSharedPreferences(this.getResources().getString(R.string.SharedPre), MODE_PRIVATE);
        String token = shared.getString("token", "Null");
        String userId = shared.getString("userId", "Null");
        String url = getResources().getString(R.string.apiUrl) + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version) + "/ReceiveTask/publishTask";

        String path = "";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < selectedPaths.size(); i++) {
            path = selectedPaths.get(i);
            File file = new File(path);
            Pattern p = Pattern.compile(REGEX_CHINESE);
            Matcher m = p.matcher(file.getName());
            String data = m.replaceAll("").trim();// 去掉文件名中的中文字符
            builder.addFormDataPart("files", userId + data, RequestBody.create(MediaType.parse("image/*"), file));
        }
        builder.addFormDataPart("userId", userId);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("link", link_second_text_going.getText().toString().trim());
        builder.addFormDataPart("taskId", intent.getStringExtra("taskid"));
        // text is always sent; for platforms without the copy input it holds whatever the hidden
        // field contains, normally empty.
        builder.addFormDataPart("text", wenan_edit.getText().toString().trim());
        MultipartBody multipartBody = builder.build();
        LogUtil.i("taskoversssss", "body = " + multipartBody);
        // The wrapper reports bytes written for the whole body, files and text fields together.
        RequestBody requestBody = ProgressHelper.withProgress(multipartBody, new ProgressUIListener() {
            @Override
            public void onUIProgressStart(long totalBytes) {
                super.onUIProgressStart(totalBytes);
                Log.e("TAG", "onUIProgressStart:" + totalBytes);
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // percent is a fraction of the total, so 0.456 gives 45, truncated rather than
                // rounded.
                int per = (int) (100 * percent);
                uploadProgress.setProgress(per);
                uploadInfo.setText(per + " %");
            }

            @Override
            public void onUIProgressFinish() {
                super.onUIProgressFinish();
            }
        });
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        LogUtil.i("taskoversssss", "request = " + request + "request = " + requestBody);

        // A new client is built for each submit, separate from any client HttpUtil uses.
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_Dialog.dismiss();
                        Toast.makeText(TaskGoingAcitvity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread before anything is posted to the UI.
                final CodeMessageModel models = GsonUtil.fromJson(response.body().string(), CodeMessageModel.class);
                // With a body that does not parse or no code in the response, this returns early,
                // and the progress dialog stays open and the page is not closed.
                if (models == null || models.getCode() == null) {

                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 100 shows success, 107 opens login and blanks the stored token, and
                        // other codes show the server message. For every parsed code the progress
                        // dialog is then dismissed and the page finished, not only on success.
                        if (Integer.parseInt(models.getCode()) == 100) {
                            Toast.makeText(TaskGoingAcitvity.this, "任务提交成功", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(models.getCode()) == 107) {
                            Intent intent = new Intent(TaskGoingAcitvity.this, LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(TaskGoingAcitvity.this, models.getMessage(), Toast.LENGTH_SHORT).show();
                            Map<String, String> map = new HashMap<>();
                            map.put("token", "");
                            DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
                        } else {
                            Toast.makeText(TaskGoingAcitvity.this, models.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                show_Dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Assigned anew by each submitTask call and read by its progress listener.
     */
    public TextView uploadInfo;

    public ProgressBar uploadProgress;


    /**
     * Starts at the first preset reason, so confirming without touching the radio group sends that
     * text, unless an earlier cancel already replaced it with box text.
     */
    private String cancel_reason = "链接已被删除";

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The first two items set a preset reason and hide the text box. The third shows the box
        // and sets a marker text that matches neither preset, so initCancelHttp replaces it with
        // the box contents.
        switch (i) {
            case R.id.cancel_item1:
                cancel_reason = "链接已被删除";
                linearLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_item2:
                linearLayout.setVisibility(View.GONE);
                cancel_reason = "无法查看任务内容";
                break;
            case R.id.cancel_item3:
                linearLayout.setVisibility(View.VISIBLE);
                cancel_reason = "其他";
                break;

        }
    }

}
