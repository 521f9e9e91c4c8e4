/*
 * A singleton over one SharedPreferences file. The file is looked up again on each call from
 * AdManager.mActivity, so AdManager must have set that activity before any read or write.
 */
package com.solnevik.cn.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnevik.cn.core.AdManager;

/**
 * The SDK's stored values, in the preferences of the activity the SDK was initialised with.
 */
public class SPUtils {

    private static final String NAME = "solnevik_sdk";
    private static final SPUtils instance = new SPUtils();

    public static SPUtils getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return AdManager.mActivity.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but reads see the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }
}
