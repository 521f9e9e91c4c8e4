/*
 * Sends game analytics events to as many as three optional SDKs (Umeng, ReYun game and ReYun
 * Tracking) through static methods that share one set of static state. initStatistics must run
 * first: it stores the Activity and channel, and it sets one flag per SDK by probing for that
 * SDK's class. The custom, level, item and lifecycle methods return without doing anything while
 * the Activity is unset. Each event method builds a string map, adds the common parameters, and
 * sends the map to Umeng and ReYunGame when their flags are on. The level, item, pay and bonus
 * methods then store their event id, so the next event carries it as previous_eventid.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.reyun.sdk.ReYunGame;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.SPUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static volatile StatisticsManager instance;

    /**
     * initStatistics sets this and nothing clears it. While it is still null, the event and
     * lifecycle methods treat the manager as not initialised and return early.
     */
    private static Activity mActivity;

    /**
     * This becomes true as soon as the UMConfigure class is found, even when the app key is empty.
     * Events then still go to MobclickAgent.
     */
    private static boolean useUmeng = false;
    /**
     * initStatistics replaces this value. It is sent with every event through getCommonParams and
     * also passed to both ReYun init calls.
     */
    private static String mChannel = "default";

    private static boolean useReYun = false;

    private static boolean useTrackingIO = false;


    /**
     * An empty or null channel becomes "default". Each flag depends only on whether the SDK class
     * is present, never on the key. An empty key skips that SDK's init call but leaves its flag
     * true. Calling this again overwrites the Activity, the channel and all three flags.
     */
    public static void initStatistics(Activity activity, String umengAppKey, String reyunKey, String reyunTrackingKey, String channel) {
        mActivity = activity;
        if (TextUtils.isEmpty(channel)) {
            channel = "default";
        }
        mChannel = channel;
        // Each SDK is optional; probe the classpath before using it.
        try {
            Class.forName("com.umeng.commonsdk.UMConfigure");
            useUmeng = true;
            if (!TextUtils.isEmpty(umengAppKey)) {
                // Umeng is initialised with the Application, so its setup does not depend on the
                // lifetime of this Activity.
                UMConfigure.init(mActivity.getApplication(), umengAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
                UMConfigure.setLogEnabled(true);
                LogUtils.i(TAG, umengAppKey);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            useUmeng = false;
        }
        try {
            Class.forName("com.reyun.sdk.ReYunGame");
            if (!TextUtils.isEmpty(reyunKey)) {
                ReYunGame.initWithKeyAndChannelId(mActivity, reyunKey, mChannel);
            }
            // This is set whether or not the key was present. An empty reyunKey still routes
            // events to ReYunGame.setEvent.
            useReYun = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            useReYun = false;
        }
        try {
            Class.forName("com.reyun.tracking.sdk.Tracking");
            if (!TextUtils.isEmpty(reyunTrackingKey)) {
                Tracking.initWithKeyAndChannelId(mActivity.getApplication(), reyunTrackingKey, mChannel);
            }
            // Debug mode is switched on even when the init call above was skipped because the key
            // was empty.
            Tracking.setDebugMode(true);
            useTrackingIO = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            useTrackingIO = false;
        }
    }

    /**
     * paramsJson must be a JSON object with string values. For example, {"a":"1"} becomes {a=1}
     * plus the common keys. Malformed input such as {bad produces a map with DataError={bad}. This
     * method never calls savePreviousEventId, so custom events do not change the stored
     * previous_eventid.
     */
    public static void customEvent(String eventId, String paramsJson) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                params = gson.fromJson(paramsJson, type);
                // Gson can return null, for example when the input is the literal null. Replacing
                // it keeps the putAll below from failing.
                if (params == null) {
                    params = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (params == null) {
                    params = new HashMap<>();
                }
                // The exception is thrown before any assignment, so params is still the empty map.
                // The raw text is kept under DataError so the bad payload is still reported.
                params.put("DataError", paramsJson);
            }
        }

        // The common keys go in last, so they overwrite any caller keys with the same name. For
        // example, a "channel" key in paramsJson is replaced by mChannel.
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), eventId, params);
        }

        if (useReYun) {
            ReYunGame.setEvent(eventId, params);
        }
    }

    public static void startLevel(String level) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_level", level);
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_startlevel", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_startlevel", params);
        }

        // The id is saved only after sending. This event therefore reports the id that came before
        // it, and the next event reports this one.
        savePreviousEventId("um_plus_game_startlevel");

        LogUtils.i(TAG, "startLevel:" + level);
    }

    public static void finishLevel(String level) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_level", level);
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_finishlevel", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_finishlevel", params);
        }

        savePreviousEventId("um_plus_game_finishlevel");

        LogUtils.i(TAG, "finishLevel:" + level);
    }

    public static void failLevel(String level) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_level", level);
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_faillevel", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_faillevel", params);
        }

        savePreviousEventId("um_plus_game_faillevel");

        LogUtils.i(TAG, "failLevel:" + level);
    }

    /**
     * buy reports under the same um_plus_game_pay id as both pay overloads. The events differ only
     * in which keys they carry (item, amount and price here, instead of cash).
     */
    public static void buy(String goods, int amount, double price) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_item", goods);
        params.put("game_amount", String.valueOf(amount));
        // Doubles are written with String.valueOf, so a price of 6 is sent as "6.0".
        params.put("game_price", String.valueOf(price));
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_pay", params);
        }

        savePreviousEventId("um_plus_game_pay");

        LogUtils.i(TAG, "buy" + params.toString());
    }

    /**
     * This is a currency purchase. Cash, coin and source are sent as strings, for example cash 6.0
     * and source 1 become "6.0" and "1".
     */
    public static void pay(double cash, double coin, int source) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_cash", String.valueOf(cash));
        params.put("game_source", String.valueOf(source));
        params.put("game_coin", String.valueOf(coin));
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_pay", params);
        }

        savePreviousEventId("um_plus_game_pay");

        LogUtils.i(TAG, "pay" + params.toString());
    }

    /**
     * This combines the two kinds of purchase: cash paid together with an item bought, all under
     * um_plus_game_pay.
     */
    public static void pay(double cash, String goods, int amount, double price, int source) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_cash", String.valueOf(cash));
        params.put("game_source", String.valueOf(source));
        params.put("game_item", goods);
        params.put("game_amount", String.valueOf(amount));
        params.put("game_price", String.valueOf(price));
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_pay", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_pay", params);
        }

        savePreviousEventId("um_plus_game_pay");

        LogUtils.i(TAG, "pay" + params.toString());
    }

    /**
     * This has the same shape as buy but uses the um_plus_game_use event id.
     */
    public static void use(String goods, int amount, double price) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_item", goods);
        params.put("game_amount", String.valueOf(amount));
        params.put("game_price", String.valueOf(price));
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_use", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_use", params);
        }

        savePreviousEventId("um_plus_game_use");

        LogUtils.i(TAG, "use" + params.toString());
    }

    /**
     * This records coins granted, keyed by source, under um_plus_game_bonus.
     */
    public static void bonus(double coin, int source) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_source", String.valueOf(source));
        params.put("game_coin", String.valueOf(coin));
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_bonus", params);
        }

        savePreviousEventId("um_plus_game_bonus");

        LogUtils.i(TAG, "bonus" + params.toString());
    }

    /**
     * This records an item granted instead of coins. It shares the um_plus_game_bonus event id
     * with the coin overload.
     */
    public static void bonus(String goods, int amount, double price, int source) {
        if (mActivity == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("game_item", goods);
        params.put("game_amount", String.valueOf(amount));
        params.put("game_price", String.valueOf(price));
        params.put("game_source", String.valueOf(source));
        params.putAll(getCommonParams());

        if (useUmeng) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "um_plus_game_bonus", params);
        }
        if (useReYun) {
            ReYunGame.setEvent("um_plus_game_bonus", params);
        }

        savePreviousEventId("um_plus_game_bonus");

        LogUtils.i(TAG, "bonus" + params.toString());
    }

    /**
     * The Tracking methods check only useTrackingIO, not mActivity. Before initStatistics the flag
     * is false, so they do nothing.
     */
    public static void reyunTrackingIO_setRegisterWithAccountID(String accountID) {
        if (useTrackingIO) {
            Tracking.setRegisterWithAccountID(accountID);
        }
    }

    public static void reyunTrackingIO_setLoginSuccessBusiness(String accountID) {
        if (useTrackingIO) {
            Tracking.setLoginSuccessBusiness(accountID);
        }
    }

    /**
     * The arguments are passed to Tracking.setPayment unchanged. Nothing here validates or
     * converts them, and the amount stays a float.
     */
    public static void reyunTrackingIO_setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        if (useTrackingIO) {
            Tracking.setPayment(transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    /**
     * The id is kept through SPUtils under Constants.previous_eventid. Each later call overwrites
     * it, so only the most recent event id is held.
     */
    private static void savePreviousEventId(String eventId) {
        SPUtils.getInstance().put(Constants.previous_eventid, eventId);
    }

    private static String getPreviousEventId() {
        // This returns an empty string before any event id has been stored.
        return SPUtils.getInstance().getString(Constants.previous_eventid, "");
    }

    private static Map<String, String> getCommonParams() {
        Map<String, String> result = new HashMap<>();
        // This value is read before the current event saves its own id, which is why it refers to
        // the event before this one.
        result.put("previous_eventid", getPreviousEventId());
        result.put("channel", mChannel);
        result.put("platform", "Android");
        // The platform is always "Android", and the version comes from Constants.SDK_VERSION. Both
        // are the same on every event.
        result.put("pottingMobSDKVersion", Constants.SDK_VERSION);

        // The stored id is read a second time here, only for debug logging.
        LogUtils.d("PreviousEventID", getPreviousEventId());
        return result;
    }

    /**
     * Forwards resume to Umeng session tracking. It uses the Activity stored at init, not
     * whichever Activity is currently resuming.
     */
    public static void onResume() {
        if (mActivity == null) {
            return;
        }
        MobclickAgent.onResume(mActivity);
    }

    /**
     * This is the pause counterpart of onResume. It is guarded the same way and also uses the
     * Activity stored at init.
     */
    public static void onPause() {
        if (mActivity == null) {
            return;
        }
        MobclickAgent.onPause(mActivity);
    }
}
