package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ReYun's TrackingIO SDK (an analytics service, served by no registry, is not rebuilt
 * here): it keeps the key and channel it was initialised with and logs each call.
 */
public class Tracking {

    private static final String TAG = "Tracking";
    private static String sAppKey;
    private static String sChannelId;
    private static boolean sDebugMode;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        sAppKey = appKey;
        sChannelId = channelId;
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channelId);
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
        Log.i(TAG, "debugMode=" + debugMode);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "register " + accountId + state());
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i(TAG, "login " + accountId + state());
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        Log.i(TAG, "payment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount + state());
    }

    private static String state() {
        return " appKey=" + sAppKey + " channel=" + sChannelId + " debug=" + sDebugMode;
    }
}
