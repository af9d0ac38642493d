/*
 * Shows the page named by the protocolUrl resource in a WebView with JavaScript on, and closes the
 * screen from a back button.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.solrolio.lvorderreceiver.R;

public class ProtocolActivity extends BaseActivity {
    private WebView webView;
    private ImageButton btn_out;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol);
        // initView must run first, because initData uses the WebView and the button that it looks
        // up.
        initView();
        initData();
    }

    private void initData() {
        webView.loadUrl(getResources().getString(R.string.protocolUrl));
        webView.getSettings().setJavaScriptEnabled(true);
        btn_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        webView = findViewById(R.id.webview);
        btn_out = findViewById(R.id.out_protocol);
    }

}
