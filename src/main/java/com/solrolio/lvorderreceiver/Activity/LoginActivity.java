/*
 * Login screen that sends the phone and password to LoginPresenter and reacts through the
 * LoginImpl callbacks. A new presenter is made for each login press and receives this activity for
 * both of its arguments. onSuccess opens the home screen and finishes login. The register and
 * forget links open their screens on top, so back returns to login.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.lvorderreceiver.Presenter.LoginPresenter;
import com.solrolio.lvorderreceiver.R;

/**
 * Login screen. LoginPresenter checks the input, posts the login and stores the session; its
 * callbacks may come on a network thread, so the UI work is posted back with runOnUiThread.
 */
public class LoginActivity extends BaseActivity implements LoginImpl {
    private EditText edit_phone;
    private EditText edit_password;
    private Button btn_login;
    private TextView tv_register;
    private TextView tv_forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        edit_phone = findViewById(R.id.login_phone);
        edit_password = findViewById(R.id.login_password);
        btn_login = findViewById(R.id.login_btn);
        tv_register = findViewById(R.id.login_register);
        tv_forget = findViewById(R.id.login_forget);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before the presenter sees them, so spaces at the ends of
                // a password are dropped.
                String phone = edit_phone.getText().toString().trim();
                String password = edit_password.getText().toString().trim();
                // Each press builds a fresh presenter, so nothing is carried over between
                // attempts.
                new LoginPresenter(LoginActivity.this, LoginActivity.this).doLogin(phone, password);
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // This screen is not finished, so leaving registration comes back here.
                startActivity(intent);
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the activity as context, so the toast is tied to this screen.
                Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoginActivity.this, HomePageMainActivity.class);
                startActivity(intent);
                // Finishing removes login from the back stack, so back on the home screen leaves
                // the app instead of returning here.
                finish();
            }
        });
    }
}
