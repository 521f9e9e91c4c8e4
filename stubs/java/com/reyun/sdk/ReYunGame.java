package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for ReYun's game analytics SDK (an analytics service, served by no registry, is not
 * rebuilt here): it keeps the key and channel it was initialised with and logs each event.
 */
public class ReYunGame {

    private static String sAppKey;
    private static String sChannelId;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        sAppKey = appKey;
        sChannelId = channelId;
        Log.i("ReYunGame", "init appKey=" + appKey + " channel=" + channelId);
    }

    public static void setEvent(String eventName, Map<String, String> params) {
        Log.i("ReYunGame", "event " + eventName + " " + params + " appKey=" + sAppKey + " channel=" + sChannelId);
    }
}
