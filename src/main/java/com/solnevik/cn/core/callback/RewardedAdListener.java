package com.solnevik.cn.core.callback;

/**
 * Events of a rewarded video, raised by the platform module that loaded it.
 */
public interface RewardedAdListener {

    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailure(String reason);

    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();

    void onRewardedVideoStarted();
}
