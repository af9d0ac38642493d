/*
 * Collects the details for a new account, asks the server to text a verification code to the
 * entered phone number, and then submits the registration. Both actions post through HttpUtil.
 * Their okhttp callbacks parse the body with GsonUtil and switch back with runOnUiThread before
 * they touch views or show toasts. sendcode needs only a valid phone number. registernext checks
 * every field in a fixed order and stops at the first failure with its own toast. A server code of
 * 100 means success, and 107, -1 or 119 blank the saved token and open LoginActivity.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Model.CodeMessageModel;
import com.solrolio.lvorderreceiver.Model.CodeModel;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.utils.CheckUtil;
import com.solrolio.lvorderreceiver.utils.CountDownTimerUtil;
import com.solrolio.lvorderreceiver.utils.DataPersistenceUtil;
import com.solrolio.lvorderreceiver.utils.GsonUtil;
import com.solrolio.lvorderreceiver.utils.HttpUtil;
import com.solrolio.lvorderreceiver.utils.LogUtil;
import com.solrolio.lvorderreceiver.utils.RSAUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity {

	private EditText edit_groupname;// 组织名称
	private EditText edit_username;// 用户名称
	private EditText edit_phone_number;// 手机号编辑框
	private EditText edit_code;// 验证码编辑框
	private EditText edit_password;// 密码编辑框
	private EditText edit_affirm;// 确认密码编辑框
	private Button btn_sendcode;
	private Button btn_protocol;
	private Button btn_register_next;

	/**
	 * Set to the running screen in onCreate and not cleared in this class, so it holds the most
	 * recently created register screen.
	 */
	public static RegisterActivity instance = null;// 创建静态变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_ss);

		instance = this;
		initView();

	}

	/**
	 * Must run after setContentView, because findViewById looks the views up in the inflated
	 * register_ss layout; it binds the six inputs and wires the three buttons.
	 */
	private void initView() {
		edit_groupname = findViewById(R.id.re_groupname);
		edit_username = findViewById(R.id.re_username);
		edit_phone_number = findViewById(R.id.re_phnumber);
		edit_code = findViewById(R.id.re_verify);
		edit_password = findViewById(R.id.re_pwnumber);
		edit_affirm = findViewById(R.id.re_confirmpw);

		btn_protocol = findViewById(R.id.re_protocol);
		btn_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
				RegisterActivity.this.startActivity(intent);
			}
		});
		btn_sendcode = findViewById(R.id.re_sendcode);
		btn_sendcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendcode();
			}
		});
		btn_register_next = findViewById(R.id.re_next);
		btn_register_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registernext();
			}
		});
	}

	/**
	 * 通过网络请求向手机号码发送验证码
	 */
	private void sendcode() {
		// 获得输入的手机号
		final String phone_number = edit_phone_number.getText().toString().trim();

		// 首先验证是否是一个手机号
		if (phone_number != null && CheckUtil.isMobileNO(phone_number)) {
			// 网络请求
			try {
				// Public key from resources, used below to RSA-encrypt the phone number into the
				// request token.
				String pubkey = getResources().getString(R.string.publicKey);
				// The endpoint is plain concatenation of the apiUrl, lvorder and version resources
				// and the path, with no separator added between them.
				String url = getResources().getString(R.string.apiUrl)
						+ getResources().getString(R.string.lvorder)
						+ getResources().getString(R.string.version)
						+ "/sendSmsCode";
				Map<String, String> params = new HashMap<>();
				params.put("phoneNum", phone_number);// 存入手机号
				// The token field is the same phone number encrypted with the public key, sent
				// next to the plain number.
				params.put("token", RSAUtils.encryptByPublicKey(phone_number,pubkey));// 存入手机号的Token
				HttpUtil httpUtil = new HttpUtil();
				// okhttp calls onFailure and onResponse on a worker thread, which is why each
				// branch posts its UI work through runOnUiThread.
				httpUtil.postHttpRequest(url, params, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RegisterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// string() reads the whole body at once, and the body can be read only
						// once.
						String jsonString = response.body().string();
						final CodeModel codeModel = GsonUtil.fromJson(jsonString,CodeModel.class);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A response without a code, or an empty or non-JSON one, is
								// dropped silently; a non-numeric code would make parseInt throw
								// on the UI thread.
								if(codeModel == null || codeModel.getCode() == null){
									return;
								}
								LogUtil.i("RegisterSecond", "sendcode" + codeModel.getCode());
								if(Integer.parseInt(codeModel.getCode()) == 100){
									//发送成功,验证码按钮开始读秒
									CountDownTimerUtil countDownTimer = new CountDownTimerUtil(btn_sendcode,60000,1000);
									countDownTimer.start();
								}else{
									Toast.makeText(RegisterActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});

			} catch (Exception e) {}
		} else {
			// No request is made for an invalid number; the toast uses the application context.
			Toast.makeText(getApplication(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in a fixed order: group name, user name, phone, code, password length, then
	 * match. The first failure shows its toast and ends the method. For example, a valid phone
	 * with the code "12345" stops at the code check before the passwords are read.
	 */
	private void registernext() {
		//首先校验组织名称有没有填
		if(edit_groupname.getText().toString().trim().length()>0){
			//然后校验姓名有没有填
			if(edit_username.getText().toString().trim().length()>0){
				final String phone_number = edit_phone_number.getText().toString().trim();// 手机号码
				String verCode = edit_code.getText().toString().trim();// 获得验证码
				String password = edit_password.getText().toString().trim();// 获得用户设置的密码
				final String password_affirm = edit_affirm.getText().toString().trim();// 再次确认密码

				
				//首先判断输入的手机号是否合法
				if (CheckUtil.isMobileNO(phone_number)) {
					
					//然后判断输入的验证码是否合法
					if (verCode.length() == 4) {
						//最后判断两次输入的密码是否符合要求,且相同
						if (password.length() > 7) {
							
							//确认两次输入的密码相同
							if (password.equals(password_affirm)) {
								//网络请求
								try {
									//获取推送服务ID 
									SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.SharedPre), MODE_PRIVATE);
									// Reads the push registration id saved under "regId"; when the
									// key is absent, the literal default "Null" is what gets sent.
									String pushToken = sharedPreferences.getString("regId", "Null");
									
									//防止空字符串
									if(pushToken.length() == 0){
										// Only an empty stored id is replaced, so the pushToken
										// field is never empty in the request.
										pushToken = "1";
									}
									
									final Intent intent =getIntent();
									// Built with the version_two resource rather than the version
									// resource that sendcode uses.
									String url = getResources().getString(R.string.apiUrl)
											+ getResources().getString(R.string.lvorder)
											+ getResources().getString(R.string.version_two)
											+ "/Receiver/register";
									
									String pubkey = getResources().getString(R.string.publicKey);
									
									//通过系统提供的唯一标识获取到DeviceID
									String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
									
									//注册的请求
									Map map = new HashMap<String,String>();
									map.put("groupName",edit_groupname.getText().toString().trim());//组织名称
									map.put("userName",edit_username.getText().toString().trim());//姓名
									map.put("phoneNum",phone_number);//注册申请手机号
									map.put("verifyCode",verCode);//验证码
									// Only the password is encrypted, with the same public key as
									// the SMS token; the other fields go as plain form values, and
									// password_affirm is compared locally but never sent.
									map.put("password",RSAUtils.encryptByPublicKey(password,pubkey));//密码
									map.put("platform","2");//平台
									map.put("deviceId",android_id);//设备ID
									map.put("pushToken",pushToken);//推送设备ID
									
									LogUtil.d("Register", "map == " + map);
									HttpUtil httpUtil = new HttpUtil();
									// 传递数据			
									httpUtil.postHttpRequest(url,map,new okhttp3.Callback() {
												@Override
												public void onFailure(Call call, IOException e) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(RegisterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
														}
													});
												}

												@Override
												public void onResponse(Call call, Response response) throws IOException {
													// 获取响应数据
													String jsonString = response.body().string();
													
													
													// Parsed into CodeMessageModel, which also carries
													// the server message shown in the toasts below.
													final CodeMessageModel codeModel = GsonUtil.fromJson(jsonString,CodeMessageModel.class);
													LogUtil.d("loginnn", "jsonString == " + jsonString);
													
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															// As in sendcode, a null model or code ends here
															// with nothing shown.
															if(codeModel == null || codeModel.getCode() == null){
																return;
															}
															int code = Integer.parseInt(codeModel.getCode());
															LogUtil.d("loginnn", "code == " + code + "    message == " + codeModel.getMessage());
															
														
															if (code == 100) {
																Toast.makeText(RegisterActivity.this, "注册请求已提交,账号审核中", Toast.LENGTH_SHORT).show();
																
																// Finishes the screen held in instance as well as
																// this one; they are the same object unless another
																// register screen was created later.
																if(instance != null) {
																	instance.finish();
																}
																RegisterActivity.this.finish();
															} else if(code == 107 || code == -1 || code == 119){
																// Codes 107, -1 and 119 start LoginActivity first,
																// then blank the token, then close this screen.
																Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
																RegisterActivity.this.startActivity(intent);
																Toast.makeText(RegisterActivity.this, codeModel.getMessage(), Toast.LENGTH_SHORT).show();
																
																//写入历史的Token为空的
																Map map = new HashMap<String,String>();
																// Blanking the stored token ends the session, so the next
																// start opens the login screen, not the home screen.
																map.put("token","");
																// Writes into the preferences file named by
																// SharedPre, the same file the push id was read
																// from.
																DataPersistenceUtil.writeToSp(map, getResources().getString(R.string.SharedPre));
																
																RegisterActivity.this.finish();
															} else{
																// Any other code shows the server's message and
																// leaves the form open for another try.
																Toast.makeText(getApplicationContext(), codeModel.getMessage(), Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											});
								} catch (Exception e) {
								}
							} else {
								Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
							}
						} else {
							// Length is checked on the trimmed text and must exceed 7, so
							// "abcd1234" (8) passes and "abcd123" (7) fails.
							Toast.makeText(this, "密码长度最少8位", Toast.LENGTH_SHORT).show();
						}
					} else {
						// The code must be exactly 4 characters after trimming; whether they are
						// digits is not checked.
						Toast.makeText(this, "验证码格式错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请输入组名", Toast.LENGTH_SHORT).show();
		}
	}

}
