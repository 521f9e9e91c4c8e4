/*
 * Holds values shared across the ad code: the game object name that every Unity message targets,
 * storage keys used with SPUtils, and ad placement ids.
 */
package com.solnevik.cn.core;

public class Constants {
    public static final String GET_URL = "http://game-api.example/api/remoteconfig/sync?";
    public static final String TestTencentBannerId = "YOUR_TENCENT_BANNER_ID";
    public static final String APP_ID_CONFIG = "appId";
    public static final String TestTencentInterstitial = "YOUR_TENCENT_INTERSTITIAL_ID";
    public static final String TestTencentRewardVideoId = "YOUR_TENCENT_REWARD_VIDEO_ID";
    public static final String TestTencentAppId = "YOUR_TENCENT_APP_ID";
    /**
     * Every UnityPlayerBridge.sendMsg call in the shown ad code targets the game object with this
     * name, so renaming that object in the scene needs the same change here.
     */
    public static final String UNITY_OBJECT = "PottingMobile";

    public static final String TestByteDanceAppId = "YOUR_BYTEDANCE_APP_ID";
    public static final String TestByteDanceBannerId = "YOUR_BYTEDANCE_BANNER_ID";
    public static final String TestByteDanceInterstitial = "YOUR_BYTEDANCE_INTERSTITIAL_ID";
    public static final String TestByteDanceRewardVideoId = "YOUR_BYTEDANCE_REWARD_VIDEO_ID";
    public static final int random = 30;

    public static final String SDK_VERSION = "1.0.3";//版本号
    /**
     * Key under which AdManager.dealData stores the active config JSON, server or default.
     */
    public static final String ConfigData = "ConfigData";
    public static final String previous_eventid = "previous_eventid";
    /**
     * Key for the config version of the last good reply, sent back as lastVer by initAdSdk.
     */
    public static final String LastVersion = "LastVersion";
    public static final String Signature = "Signature";


}
