package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ByteDance ad SDK's loader (an ad service is not rebuilt here): it answers on the
 * main looper with an ad for the code id asked for, or with onError when the SDK was not
 * initialised.
 */
public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TTAdSdk.isInitSuccess()) {
                    listener.onError(-1, "sdk not initialised");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.getCodeId()));
                listener.onRewardVideoCached();
            }
        });
    }
}
