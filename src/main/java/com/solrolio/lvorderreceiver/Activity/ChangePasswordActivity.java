/*
 * Changes the signed-in user's password. initData wires the back and confirm buttons, and affirm
 * checks that all three trimmed fields are longer than seven characters and that the new and
 * confirm entries match. It then RSA-encrypts the old and new passwords with the publicKey string
 * resource and posts them with the stored userId and token to updatePwd. The reply is parsed on
 * the UI thread: code 100 toasts success and closes, 107, -1 and 119 clear the token and open
 * LoginActivity, and other codes show the server message.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.RSAUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ChangePasswordActivity extends BaseActivity {
    private ImageButton img_back;
    private Button btn_affirm;
    private EditText edit_oldpwd;
    private EditText edit_newpwd;
    private EditText edit_affpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        initView();
        initData();
    }

    /**
     * Only sets the click handlers. No request is made until the confirm button is pressed.
     */
    private void initData() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affirm();
            }
        });
    }

    /**
     * Builds and posts the password update request. The confirm field must match the new password.
     */
    private void affirm() {
        String url = getResources().getString(R.string.apiUrl)
                + getResources().getString(R.string.lvorder)
                + getResources().getString(R.string.version)
                + "/Receiver/updatePwd";
        // The key comes from a string resource and is used for both encrypted fields.
        String publicKey = getResources().getString(R.string.publicKey);
        String oldpwd = edit_oldpwd.getText().toString().trim();
        String newpwd = edit_newpwd.getText().toString().trim();
        String affpwd = edit_affpwd.getText().toString().trim();
        try {
            // Each field needs at least eight characters after trimming. For example, "1234567"
            // (7) is rejected and "12345678" (8) passes on to the match check.
            if (oldpwd.length() > 7 && newpwd.length() > 7 && affpwd.length() > 7){
            }else {
                Toast.makeText(ChangePasswordActivity.this, "密码格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The match is checked only after the length check, so short input always gets the
            // format toast first.
            if (!newpwd.equals(affpwd)){
                Toast.makeText(ChangePasswordActivity.this, "密码输入不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            SharedPreferences sharedPreferences = ChangePasswordActivity.this.getSharedPreferences(getResources().getString(R.string.SharedPre),MODE_PRIVATE);
            // A missing login leaves "Null" for both values, and that literal is posted.
            String token = sharedPreferences.getString("token","Null");
            String userId = sharedPreferences.getString("userId","Null");
            Map map = new HashMap();
            map.put("userId",userId);
            // Only the old and new passwords are sent. The confirmation value, checked above, never
            // leaves the device.
            map.put("password",RSAUtils.encryptByPublicKey(oldpwd,publicKey));
            map.put("token",token);
            map.put("newPassword",RSAUtils.encryptByPublicKey(newpwd,publicKey));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.postHttpRequest(url, map, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChangePasswordActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's thread. Unlike the other screens, parsing
                    // happens inside the UI-thread runnable.
                    final String string = response.body().string();
                    ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CodeMessageModel baseModel  = GsonUtil.fromJson(string,CodeMessageModel.class);
                            // A reply with no code, or one that is not JSON, is dropped without
                            // any message to the user.
                            if (baseModel == null || baseModel.getCode() == null) return;
                            switch (Integer.parseInt(baseModel.getCode())){
                                case 100:
                                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                    ChangePasswordActivity.this.finish();
                                    break;
                                case 107:
                                case -1:
                                case 119:
                                    Intent intent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
                                    ChangePasswordActivity.this.startActivity(intent);
                                    Toast.makeText(ChangePasswordActivity.this, baseModel.getMessage(), Toast.LENGTH_SHORT).show();
                                    Map map = new HashMap();
                                    map.put("token","");
                                    // The token is overwritten with an empty string in the
                                    // shared-preferences file before the user is sent back to log
                                    // in.
                                    DataPersistenceUtil.writeToSp(map,getResources().getString(R.string.SharedPre));
                                    ChangePasswordActivity.this.finish();
                                    break;
                                default:
                                    Toast.makeText(ChangePasswordActivity.this, baseModel.getMessage(), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
            });

        }catch (Exception e){

        }
    }

    /**
     * Binds the three password fields and two buttons, and must run before initData attaches
     * listeners to them.
     */
    private void initView() {
        edit_oldpwd = findViewById(R.id.ch_oldpassword);
        edit_newpwd = findViewById(R.id.ch_newpassword);
        edit_affpwd = findViewById(R.id.ch_affnewpassword);
        img_back = findViewById(R.id.ch_back);
        btn_affirm = findViewById(R.id.ch_affirm);
    }
}
