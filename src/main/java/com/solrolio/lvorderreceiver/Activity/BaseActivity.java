package com.solrolio.lvorderreceiver.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The screens' common parent.
 */
public class BaseActivity extends AppCompatActivity {
}
