/*
 * Adds a new task account or edits an existing one, choosing the mode by whether the launching
 * intent carries a "tid" extra. initData sets the title and either the input hint or the
 * pre-filled values, and hides the membership and comment controls unless pid is "1". initOnClick
 * wires the save button to posthttp when adding and to changeAccount when editing. Each of these
 * reads the two check boxes into member and comments and posts the form with the stored userId and
 * token. On the UI thread, code 100 finishes, 107, 119 and -1 clear the token and open
 * LoginActivity, and other codes toast the server message.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AddAccountActivity extends BaseActivity {
    private TextView tv_title;
    private CheckBox checkBox_member;
    private CheckBox checkBox_comments;
    private EditText editText;
    private Button btn_add;
    /**
     * "1" when their box is checked and "0" when not, set on each save and sent as member and
     * with_photo in either request map.
     */
    private String member = "0";
    private String comments = "0";
    private ImageButton img_back;
    private TextView textView_member;
    private TextView textView_comments;
    /**
     * Set only in add mode from the "taskAccountTypes" extra. "1" selects the UID hint, "2" the
     * user-name hint, and any other value keeps the layout's own hint.
     */
    public  String taskAccountType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_account_layout);
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "tid" means add mode, where an empty trimmed account is rejected before any
                // request. Edit mode goes straight to changeAccount without this length check.
                if (getIntent().getStringExtra("tid") == null){
                    String account = editText.getText().toString().trim();
                    if (account.length() == 0){
                        Toast.makeText(AddAccountActivity.this, "请输入正确账号", Toast.LENGTH_SHORT).show();
                    }else{
                        posthttp();
                    }
                }else {
                    changeAccount();
                }
            }
        });
    }

    /**
     * Edit request. It refreshes the two flags from the check boxes like posthttp, but identifies
     * the row by accountId (the passed tid) instead of by platformId.
     */
    private void changeAccount() {
        if (checkBox_member.isChecked()){
            member = "1";
        }else {
            member = "0";
        }
        if (checkBox_comments.isChecked()){
            comments = "1";
        }else {
            comments = "0";
        }
        String url = getResources().getString(R.string.apiUrl)
                + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version)
                + "/TaskAccount/updatePlatformAccount";
        SharedPreferences sharedPreferences = AddAccountActivity.this.getSharedPreferences(getResources().getString(R.string.SharedPre),MODE_PRIVATE);
        // A missing login leaves "Null" for both values, and that literal is posted.
        String token = sharedPreferences.getString("token","Null");
        String userId = sharedPreferences.getString("userId","Null");
        Map map = new HashMap();
        map.put("userId",userId);
        map.put("token",token);
        map.put("accountId",getIntent().getStringExtra("tid"));
        // The edited name is trimmed, so surrounding spaces never reach the server.
        map.put("taskAccount",editText.getText().toString().trim());
        map.put("member",member);
        map.put("with_photo",comments);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AddAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddAccountActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogUtil.i("AddAccount","response = "+res);
                // A null code, or a body that is not JSON, is handled on the UI thread with a
                // timeout toast. This path does not return early the way posthttp does.
                final CodeMessageModel model = GsonUtil.fromJson(res,CodeMessageModel.class);
                AddAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model == null || model.getCode() == null){
                            Toast.makeText(AddAccountActivity.this, "服务器连接超时", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        switch (Integer.parseInt(model.getCode())){
                            // Finishing returns to AccountListActivity, whose onRestart reloads
                            // the list with the change.
                            case 100:
                                AddAccountActivity.this.finish();
                                break;
                            // Session codes: the stored token is overwritten with an empty string,
                            // and the user is sent to LoginActivity before this screen closes.
                            case 107:
                            case 119:
                            case -1:
                                Intent intent = new Intent(AddAccountActivity.this,LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(AddAccountActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                Map map = new HashMap();
                                map.put("token","");
                                DataPersistenceUtil.writeToSp(map,getResources().getString(R.string.SharedPre));
                                AddAccountActivity.this.finish();
                                break;
                            default:
                                Toast.makeText(AddAccountActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * Add request. It posts the trimmed account under the platform given by the "pid" extra, along
     * with the member and with_photo flags read from the check boxes just above.
     */
    private void posthttp() {
        if (checkBox_member.isChecked()){
            member = "1";
        }else {
            member = "0";
        }
        if (checkBox_comments.isChecked()){
            comments = "1";
        }else {
            comments = "0";
        }
        String url = getResources().getString(R.string.apiUrl)
                + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version)
                + "/TaskAccount/addTaskAccount";
        SharedPreferences sharedPreferences = AddAccountActivity.this.getSharedPreferences(getResources().getString(R.string.SharedPre),MODE_PRIVATE);
        String token = sharedPreferences.getString("token","Null");
        String userId = sharedPreferences.getString("userId","Null");
        Map map = new HashMap();
        map.put("userId",userId);
        map.put("token",token);
        // The platform id comes from the "pid" extra passed by AccountListActivity.
        map.put("platformId",getIntent().getStringExtra("pid"));
        map.put("taskAccount",editText.getText().toString().trim());
        map.put("member",member);
        map.put("with_photo",comments);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AddAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddAccountActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogUtil.i("AddAccount_posthttp","response = "+res);
                final CodeMessageModel model = GsonUtil.fromJson(res,CodeMessageModel.class);
                // A reply with no code, or not JSON, is dropped without any feedback to the user.
                if (model == null || model.getCode() == null)return;
                AddAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (Integer.parseInt(model.getCode())){
                            case 100:
                                AddAccountActivity.this.finish();
                                break;
                            case 107:
                            case 119:
                            case -1:
                                Intent intent = new Intent(AddAccountActivity.this,LoginActivity.class);
                                startActivity(intent);
                                Toast.makeText(AddAccountActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                Map map = new HashMap();
                                map.put("token","");
                                DataPersistenceUtil.writeToSp(map,getResources().getString(R.string.SharedPre));
                                AddAccountActivity.this.finish();
                                break;
                            default:
                                Toast.makeText(AddAccountActivity.this, model.getMessage(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });


    }

    /**
     * Configures the screen from the intent extras. It must run after initView, because it writes
     * to the views found there.
     */
    private void initData() {
        if (getIntent().getStringExtra("tid") == null){
             taskAccountType = getIntent().getStringExtra("taskAccountTypes");
            LogUtil.i("TaskAccount","taskAccountType = "+taskAccountType);
            // In add mode the "taskAccountTypes" extra must be present, since equals is called on
            // it directly.
            if (taskAccountType.equals("1")){
                SpannableString span = new SpannableString("请添加账号UID");
                editText.setHint(span);
            }else if (taskAccountType.equals("2")){
                SpannableString span = new SpannableString("请添加账号用户名");
                editText.setHint(span);
            }
            tv_title.setText("添加"+getIntent().getStringExtra("pname"));
        }else {
            // Edit mode labels the title as a change and pre-fills the fields from the extras of
            // the tapped row.
            tv_title.setText("修改"+getIntent().getStringExtra("pname"));
            editText.setText(getIntent().getStringExtra("taccount"));
            // Each box is checked only when its extra is exactly "1". The "1".equals form also
            // leaves it unchecked when the extra is absent.
            checkBox_member.setChecked("1".equals(getIntent().getStringExtra("member")));
            checkBox_comments.setChecked("1".equals(getIntent().getStringExtra("with_photo")));
        }
        // The membership and comment controls show only when the "pid" extra equals "1".
        // Otherwise all four views are hidden. A missing pid throws here.
        if (!getIntent().getStringExtra("pid").equals("1")){
            checkBox_comments.setVisibility(View.GONE);
            checkBox_member.setVisibility(View.GONE);
            textView_comments.setVisibility(View.GONE);
            textView_member.setVisibility(View.GONE);
        }
    }

    private void initView() {
        checkBox_comments = findViewById(R.id.add_comments);
        checkBox_member = findViewById(R.id.add_member);
        textView_member = findViewById(R.id.add_text_mem);
        textView_comments = findViewById(R.id.add_text_com);
        img_back = findViewById(R.id.la_back);
        tv_title = findViewById(R.id.title_textview);
        editText = findViewById(R.id.add_account_number);
        btn_add = findViewById(R.id.add_account);
    }
}
