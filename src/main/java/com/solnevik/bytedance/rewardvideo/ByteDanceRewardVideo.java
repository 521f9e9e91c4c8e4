/*
 * Wraps one reward-video ad from the ByteDance ad SDK. loadTTRewardVideo requests an ad
 * asynchronously with this object as the load listener, onRewardVideoAdLoad keeps the returned ad,
 * and showTTRewardedVideo plays it once with this object as the interaction listener. Each SDK
 * event is forwarded first as a message through UnityPlayerBridge.sendMsg to the game object named
 * by Constants.UNITY_OBJECT, then to the optional RewardedAdListener. Callers must load, wait for
 * the load-success event, then show; a show before any load does nothing.
 */
package com.solnevik.bytedance.rewardvideo;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.solnevik.bytedance.TTAdManagerHolder;
import com.solnevik.cn.core.Constants;
import com.solnevik.cn.core.callback.RewardedAdListener;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.core.UnityPlayerBridge;

public class ByteDanceRewardVideo implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    private  static final String TAG = "ByteDanceRewardVideo";
    /**
     * Static, so one listener is shared by every instance; setRewardedAdListener on any instance
     * replaces it for all of them.
     */
    private static RewardedAdListener mRewardedAdListener;

    /**
     * Sent to Unity as the payload of the load-success message so the game can tell which
     * placement loaded; null if setPosId was never called.
     */
    private String mPosId;
    /**
     * Set only by a non-empty loadTTRewardVideo call; showTTRewardedVideo uses it as the sign that
     * a load was ever requested.
     */
    private String mRewardId;
    /**
     * The loaded ad waiting to be shown: set by onRewardVideoAdLoad, cleared by
     * showTTRewardedVideo.
     */
    public TTRewardVideoAd mttRewardVideoAd;


    public ByteDanceRewardVideo(){

    }

    public void setPosId(String posId){
        mPosId = posId;
    }

    public String getPosId() {
        return mPosId;
    }

    public TTRewardVideoAd getMttRewardVideoAd(){
        return mttRewardVideoAd;
    }

    /**
     * 加载穿山甲激励视频广告
     *  @param ttRewardId
     */
    public void loadTTRewardVideo(String ttRewardId) {
        // An empty id makes no request and leaves mRewardId as it was, so no load callback
        // follows.
        if (TextUtils.isEmpty(ttRewardId)){
            return;
        }
        mRewardId = ttRewardId;
        //step2:创建TTAdNative对象
        TTAdNative adNative = TTAdManagerHolder.createAdNative();
        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttRewardId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        //step4:请求广告，调用激励视频广告异步请求接口
        adNative.loadRewardVideoAd(adSlot, this);
    }

    /**
     * 展示穿山甲激励视频广告
     */
    public void showTTRewardedVideo(Activity activity) {
        // Before any load request this returns silently; only the case of a requested but not yet
        // loaded, or already shown, ad is logged.
        if (mRewardId == null) {
            return;
        }
        if(mttRewardVideoAd == null){
            LogUtils.e(TAG, "暂无穿山甲激励视频广告");
            return;
        }
        // Set just before showing so that onAdShow, onAdClose and the other interaction callbacks
        // of this ad reach this object.
        mttRewardVideoAd.setRewardAdInteractionListener(this);
        //展示广告
        mttRewardVideoAd.showRewardVideoAd(activity);
        // An ad plays once: it is not available, nor shown, again.
        mttRewardVideoAd = null;
    }

    /**
     * True between a successful load and the next show; a failed load leaves the previous state
     * untouched.
     */
    public boolean hasByteDanceRewardVideo() {
        return mttRewardVideoAd != null;
    }

    public void setRewardedAdListener(RewardedAdListener adListener) {
        mRewardedAdListener = adListener;
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.e(TAG + "ByteDance",code+":"+message);
        UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoLoadFailure", code + ":" + message);
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoLoadFailure(code + ":" + message);
        }

    }

    @Override
    public void onRewardVideoCached() {

    }


    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        mttRewardVideoAd = ttRewardVideoAd;
        try {
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoLoadSuccess", mPosId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoLoadSuccess();
        }

    }

    @Override
    public void onAdShow() {
        try {
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoStarted", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoStarted();
        }

    }

    @Override
    public void onAdVideoBarClick() {
        try {
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoClicked", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoClicked();
        }

    }

    @Override
    public void onAdClose() {
        try {
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoClosed", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoClosed();
        }

    }

    @Override
    public void onVideoComplete() {
        LogUtils.e(TAG, "onVideoComplete");
        try {
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoCompleted", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoCompleted();
        }

    }

    @Override
    public void onVideoError() {
        try {
            UnityPlayerBridge.sendMsg(Constants.UNITY_OBJECT,"onRewardedVideoLoadFailure", "byte dance ad播放失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRewardedAdListener != null) {
            mRewardedAdListener.onRewardedVideoLoadFailure("byte dance ad播放失败");
        }

    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

    }

    @Override
    public void onSkippedVideo() {

    }
}
