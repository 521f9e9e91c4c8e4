package com.solnevik.bytedance;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the ByteDance ad SDK: AdManager initialises it, by reflection, with the app id of the
 * config, and the ad modules create their TTAdNative from it.
 */
public class TTAdManagerHolder {

    private static Context sContext;

    public static void init(Context context, String appId) {
        sContext = context.getApplicationContext();
        TTAdSdk.init(sContext, appId);
    }

    public static TTAdNative createAdNative() {
        return TTAdSdk.createAdNative(sContext);
    }
}
