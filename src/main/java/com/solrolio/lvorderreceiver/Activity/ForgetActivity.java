/*
 * Lets the user request an SMS code for a phone number and then set a new password with that code.
 * Both buttons read and trim the fields and pass the strings to one UserPresenter, made in
 * onCreate. Each call gets its own UserResult that overrides only the callbacks this screen reacts
 * to. A code request that succeeds starts the resend countdown on the send button. A reset that
 * succeeds shows the server message and closes the screen.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Presenter.UserPresenter;
import com.solrolio.lvorderreceiver.R;
import com.solrolio.lvorderreceiver.Result.UserResult;
import com.solrolio.lvorderreceiver.utils.CountDownTimerUtil;

/**
 * Resets a forgotten password with an SMS code. UserPresenter checks the input and posts its
 * results to the main thread.
 */
public class ForgetActivity extends BaseActivity {
    private ImageButton img_back;
    private EditText edit_phone;
    private EditText edit_code;
    private EditText edit_password;
    private EditText edit_affirm;
    private Button btn_sendcode;
    private Button btn_affirm;

    /**
     * Made once in onCreate and used by both buttons, so it must exist before initView sets the
     * listeners.
     */
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        userPresenter = new UserPresenter(this);
        // Runs after setContentView, because the findViewById calls inside need the inflated
        // layout.
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.forget_back);
        edit_phone = findViewById(R.id.forget_phone);
        edit_code = findViewById(R.id.forget_code);
        edit_password = findViewById(R.id.forget_password);
        edit_affirm = findViewById(R.id.forget_affirm_password);
        btn_sendcode = findViewById(R.id.forget_sendcode);
        btn_affirm = findViewById(R.id.forget_affirm);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, so the user returns to whatever screen opened it.
                finish();
            }
        });
        btn_sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed here, so spaces the user typed at either end never reach
                // the presenter.
                userPresenter.sendCode(edit_phone.getText().toString().trim(), new UserResult() {
                    @Override
                    public void sendCodeSuccess() {
                        // Starts a countdown on the send button lasting 60000 ms, ticking every
                        // 1000 ms, which is 60 steps of one second; it runs only after the
                        // presenter reports that the code was sent.
                        new CountDownTimerUtil(btn_sendcode, 60000, 1000).start();
                    }

                    @Override
                    public void doToast(String text) {
                        Toast.makeText(ForgetActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        btn_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments go in this order: phone, SMS code, new password, repeated
                // password. Each is trimmed, so a password with only spaces at its ends arrives
                // shortened.
                userPresenter.doForget(edit_phone.getText().toString().trim(),
                        edit_code.getText().toString().trim(),
                        edit_password.getText().toString().trim(),
                        edit_affirm.getText().toString().trim(),
                        new UserResult() {
                            @Override
                            public void forgetSuccess(String message) {
                                Toast.makeText(ForgetActivity.this, message, Toast.LENGTH_SHORT).show();
                                // Finishes after the toast is queued, so the message still shows
                                // over the screen the user returns to.
                                finish();
                            }

                            @Override
                            public void doToast(String text) {
                                Toast.makeText(ForgetActivity.this, text, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
