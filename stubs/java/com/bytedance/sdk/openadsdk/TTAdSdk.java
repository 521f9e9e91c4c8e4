package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the ByteDance ad SDK (an ad service is not rebuilt here): it is initialised with an
 * app id and creates TTAdNative, whose ads play locally.
 */
public final class TTAdSdk {

    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
        Log.i("TTAdSdk", "init appId=" + appId);
    }

    static boolean isInitSuccess() {
        return !TextUtils.isEmpty(sAppId);
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
