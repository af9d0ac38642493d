package com.solrolio.lvorderreceiver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrolio.lvorderreceiver.MyApplication;

import java.util.Map;

/**
 * Writes values into the app's SharedPreferences without a Context from the caller.
 */
public class DataPersistenceUtil {

    /**
     * Stores each value as a string under its key in the named preferences; a null value removes
     * the key.
     */
    public static void writeToSp(Map<String, ?> map, String name) {
        // Needs MyApplication.onCreate to have run, or getContext is null.
        SharedPreferences.Editor editor = MyApplication.getContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        // apply writes to disk in the background; getString in this process sees the values at
        // once.
        editor.apply();
    }
}
