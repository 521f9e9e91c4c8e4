/*
 * Starts the ad layer of the game. initAdSdk signs a request with the game id and secret, posts it
 * to the config service and passes the reply to dealData, which decrypts it, stores the config and
 * last version through SPUtils, and initialises the ByteDance SDK with the first configured app
 * id. When the request fails, the reply can't be used, or 3 seconds pass, the default config given
 * at init is stored and used instead. feedback reuses the activity, game id and secret kept by
 * initAdSdk, so it belongs after init.
 */
package com.solnevik.cn.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnevik.cn.core.bean.ConfigBean;
import com.solnevik.cn.core.callback.NetCallback;
import com.solnevik.cn.core.utils.GetPostUrl;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.cn.core.utils.MD5Utils;
import com.solnevik.cn.core.utils.PackageUtils;
import com.solnevik.cn.core.utils.SPUtils;
import com.solnevik.core.UnityPlayerBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    private static final String TAG = "AdManager";
    /**
     * Public and static, so it can also be set directly; false selects the live server.
     */
    public static boolean isDebug = false;
    /**
     * Kept by initAdSdk for feedback, which reads the version code and country code through it;
     * null until init.
     */
    public static Activity mActivity;

    /**
     * Formed at each call, so that setIsDebug applies to later calls.
     */
    private static String configUrl() {
        return server(isDebug ? "https://test-api.example/api/Config/Sync" : "https://api.example/api/Config/Sync");
    }

    private static String feedbackUrl() {
        return server(isDebug ? "https://test-api.example/api/Feedback/Submit" : "https://api.example/api/Feedback/Submit");
    }

    /**
     * The system property pubtap.server (as http://127.0.0.1:8080) replaces "https://", so that the
     * host name comes first in the path of a local server; without it the address stands.
     */
    private static String server(String url) {
        String server = System.getProperty("pubtap.server");
        return TextUtils.isEmpty(server) ? url : url.replace("https://", server + "/");
    }

    private static String mGameId;
    /**
     * Its first 8 characters are the key for the config reply; the secret goes only into the sign,
     * never into a request body.
     */
    private static String mGameSecret;
    /**
     * Raw JSON that is stored and used whenever the server config can't be used.
     */
    private static String mDefaultData;
    /**
     * True while the 3 second timeout of the four-argument initAdSdk is pending; a callback clears
     * it only after its dealData has run.
     */
    private static boolean isOverTime = false;

    public static void setIsDebug(boolean isDebug) {
        AdManager.isDebug = isDebug;
    }

    @Deprecated
    public static void initAdSdk(Activity context, String gameConfigParamsJson) {
        mActivity = context;
        if(TextUtils.isEmpty(gameConfigParamsJson)){
            throw new NullPointerException();
        }
        try {
            JSONObject jsonObject = new JSONObject(gameConfigParamsJson);
            String gameid = jsonObject.getString("gameid");
            String gamesecret = jsonObject.getString("gamesecret");
            mGameId = gameid;
            mGameSecret = gamesecret;
            String appver = jsonObject.getString("appver");
            int lastver = jsonObject.getInt("lastver");
            mDefaultData = jsonObject.getString("defaultjson");
            // nonce and timestamp are both the current time in whole seconds, so the same number
            // appears twice in the signed list.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            String nonce = String.valueOf((int) (System.currentTimeMillis() / 1000));
            List<String> list = new ArrayList<>();
            list.add(appver);
            list.add(String.valueOf(lastver));
            list.add(nonce);
            list.add(String.valueOf(timestamp));
            list.add(gameid);
            list.add(gamesecret);

            // Sign is the MD5 of the sorted values joined with '&'
            Collections.sort(list);
            // Sorting compares strings, not numbers: with appver 120 and lastver 9, 120 comes
            // before 9, and digits come before letters.
            String listToString = MD5Utils.listToString(list, '&');

            String sign = MD5Utils.getMD5String(listToString);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("appVer", appver);
            jsonParam.put("lastVer", lastver);
            jsonParam.put("nonce", nonce);
            jsonParam.put("timestamp", timestamp);
            jsonParam.put("gameid", gameid);
            jsonParam.put("sign", sign);

            GetPostUrl.post(configUrl(), jsonParam.toString(), new NetCallback() {
                @Override
                public void success(String result) {
                    // The secret from the JSON is passed on so dealData can derive the decryption
                    // key.
                    dealData(context, result, gamesecret);
                }

                @Override
                public void failed(String result) {
                    // An empty result and secret send dealData into its default-config branch.
                    dealData(context, "", "");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            dealData(context, "", "");
        }

    }

    public static void initAdSdk(Activity context, String gameId, String gameSecret, String defaultConfig) {
        mActivity = context;
        mGameId = gameId;
        mGameSecret = gameSecret;
        // The fields are set before this check, so a call that throws still replaces the stored
        // activity, game id and secret.
        if(TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameSecret) || TextUtils.isEmpty(defaultConfig)){
            throw new NullPointerException();
        }
        try {
            mDefaultData = defaultConfig;
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            String nonce = String.valueOf((int) (System.currentTimeMillis() / 1000));
            List<String> list = new ArrayList<>();
            // appver is the installed version code, and lastver is the version stored by the last
            // successful dealData, 0 on first run.
            list.add(String.valueOf(PackageUtils.getVersionCode(context)));
            list.add(String.valueOf(SPUtils.getInstance().getInt(Constants.LastVersion, 0)));
            list.add(nonce);
            list.add(String.valueOf(timestamp));
            list.add(gameId);
            list.add(gameSecret);

            Collections.sort(list);
            String listToString = MD5Utils.listToString(list, '&');

            String sign = MD5Utils.getMD5String(listToString);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("appVer", String.valueOf(PackageUtils.getVersionCode(context)));
            jsonParam.put("lastVer", SPUtils.getInstance().getInt(Constants.LastVersion, 0));
            jsonParam.put("nonce", nonce);
            jsonParam.put("timestamp", timestamp);
            jsonParam.put("gameid", gameId);
            jsonParam.put("sign", sign);

            isOverTime = true;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. If neither callback has cleared isOverTime after 3000 ms, the default
            // config is applied; a reply that comes later still runs dealData, so the stored
            // config can change from the default to the server one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isOverTime){
                        dealData(context, "", "");
                    }
                }
            }, 3000);

            GetPostUrl.post(configUrl(), jsonParam.toString(), new NetCallback() {
                @Override
                public void success(String result) {
                    dealData(context, result, gameSecret);
                    isOverTime = false;
                }

                @Override
                public void failed(String result) {
                    dealData(context, "", "");
                    isOverTime = false;
                }
            });
        } catch (JSONException e) {
            // A JSON error here only prints; no config is applied unless the timeout was already
            // scheduled.
            e.printStackTrace();
        }

    }

    public static void feedback(String msg, String contact, String documentinfo) {
        // Returns only when all three texts are empty; one non-empty text is enough to send.
        if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(contact) && TextUtils.isEmpty(documentinfo)) {
            return;
        }
        try {
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            String nonce = String.valueOf((int) (System.currentTimeMillis() / 1000));
            List<String> list = new ArrayList<>();
            list.add(msg);
            list.add(contact);
            list.add(documentinfo);
            list.add(String.valueOf(PackageUtils.getVersionCode(mActivity)));
            // The device is brand and model joined with no separator.
            list.add(Build.BRAND + Build.MODEL);
            list.add(PackageUtils.getCountryZipCode(mActivity));
            list.add(nonce);
            list.add(String.valueOf(timestamp));
            list.add(mGameId);
            list.add(mGameSecret);
            // A null value is left out of the JSON below, so it is left out of the sign too.
            list.removeAll(Collections.singleton(null));
            Collections.sort(list);
            String listToString = MD5Utils.listToString(list, '&');

            String sign = MD5Utils.getMD5String(listToString);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("msg", msg);
            jsonParam.put("contact", contact);
            jsonParam.put("documentinfo", documentinfo);
            jsonParam.put("appVer", String.valueOf(PackageUtils.getVersionCode(mActivity)));
            jsonParam.put("device", Build.BRAND + Build.MODEL);
            jsonParam.put("countryCode", PackageUtils.getCountryZipCode(mActivity));
            jsonParam.put("nonce", nonce);
            jsonParam.put("timestamp", timestamp);
            jsonParam.put("gameid", mGameId);
            jsonParam.put("sign", sign);
            GetPostUrl.post(feedbackUrl(), jsonParam.toString(), new NetCallback() {

                @Override
                public void success(String result) {
                    // Success and failure send the same Unity message with the raw text, so the
                    // game has to read the result to tell them apart.
                    Log.e(TAG, result);
                    UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"feedBackSubmitComplected", result);
                }

                @Override
                public void failed(String result) {
                    Log.e(TAG, result);
                    UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"feedBackSubmitComplected", result);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the server config (decrypted with the first 8 chars of the secret),
     * or the default config when there is no usable response, then inits the ByteDance SDK.
     */
    private static void dealData(Context context, String result, String gameSecret) {

        // A secret shorter than 8 characters can't give the key, so it is treated like a missing
        // reply.
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(gameSecret) || gameSecret.length() < 8) {
            try {
                // The default is stored before it is parsed, so even a default that fails to parse
                // ends up as the stored config.
                SPUtils.getInstance().put(Constants.ConfigData, mDefaultData);
                Gson gson = new Gson();
                // The default JSON is an object whose first key holds an array of ConfigBean
                // entries; the TTAD app id of the first entry is what the SDK init receives.
                String firstKey = getKeyOrNull(gson.fromJson(mDefaultData, Map.class));
                JSONObject jsonObject = new JSONObject(mDefaultData);
                String firstString = jsonObject.getString(firstKey);
                List<ConfigBean> templateBeans = gson.fromJson(firstString, new TypeToken<ArrayList<ConfigBean>>() {
                }.getType());
                if (templateBeans == null || templateBeans.size() <= 0) {
                    LogUtils.e("未配置穿山甲APP ID");
                    return;
                }
                String appid = templateBeans.get(0).getTTAD().getAppid();
                try {
                    // The holder is looked up by name at runtime, so a build without that class
                    // only prints a stack trace and the stored config stays.
                    Class<?> holderClass = Class.forName("com.solnevik.bytedance.TTAdManagerHolder");
                    Method initMethod = holderClass.getMethod("init",Context.class,String.class);
                    initMethod.invoke(null, context,appid);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }




            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("默认配置数据解析异常");
            }
            LogUtils.e(SPUtils.getInstance().getString(Constants.ConfigData));
            return;
        }

        try {
            // For example a secret abcdefgh12345 gives the key abcdefgh.
            String desKey = gameSecret.substring(0, 8);
            String data;
            try {
                // A reply without a data field leaves data null and it is still handed to decrypt;
                // any failure from here on falls back to the default config through the outer
                // catch.
                data = new JSONObject(result).getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
            String decrypted = MD5Utils.decrypt(desKey, data);
            Log.e(TAG, decrypted);
            JSONObject decryptedJson = new JSONObject(decrypted);
            String map = decryptedJson.getString("Map");
            // Lastver is stored so the next initAdSdk sends it back as lastVer; Map becomes the
            // stored config.
            int lastver = decryptedJson.getInt("Lastver");


            Log.e(TAG, "lastVer:" + lastver);
            // Both values are stored before the app id is read, so a config without a ByteDance
            // entry is still kept.
            SPUtils.getInstance().put(Constants.LastVersion, lastver);
            SPUtils.getInstance().put(Constants.ConfigData, map);

            Gson gson = new Gson();
            // Unlike the default branch, this takes the first non-null value of the map rather
            // than the first key.
            String firstConfigString = getFirstOrNull(gson.fromJson(map, Map.class));
            List<ConfigBean> templateBeans = gson.fromJson(firstConfigString, new TypeToken<ArrayList<ConfigBean>>() {
            }.getType());
            if (templateBeans == null || templateBeans.size() <= 0) {
                LogUtils.e("未配置穿山甲APP ID");
                return;
            }
            String appid = templateBeans.get(0).getTTAD().getAppid();
            try {
                Class<?> holderClass = Class.forName("com.solnevik.bytedance.TTAdManagerHolder");
                Method initMethod = holderClass.getMethod("init",Context.class,String.class);
                initMethod.invoke(null, context,appid);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The recursive call stores and uses the default config; a LastVersion already stored
            // above stays.
            dealData(context, "", "");
        }
        LogUtils.e(SPUtils.getInstance().getString(Constants.ConfigData));
    }

    /**
     * Walks the entries in iteration order and stops at the first non-null value; returns null for
     * an empty map or one whose values are all null. A null map throws, which the catch in
     * dealData turns into the default config.
     */
    private static String getFirstOrNull(Map<String, String> map) {
        String value = null;
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for(Map.Entry<String, String> entry : entries) {
            value =  entry.getValue();
            if (value != null) {
                break;
            }
        }
        return value;
    }

    /**
     * Same walk over the keys: returns the first non-null key, or null for an empty map.
     */
    private static String getKeyOrNull(Map<String, Object> map) {
        String key = null;
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry: entries) {
            key = entry.getKey();
            if (key != null) {
                break;
            }
        }
        return key;
    }


}
