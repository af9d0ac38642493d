package com.solrolio.lvorderreceiver;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that are called without one.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, so the static field holds no activity; it is null before this
        // runs, as in a ContentProvider's onCreate.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
