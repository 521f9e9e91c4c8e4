/*
 * Robolectric tests of rewarded videos through the script bridge (SDKUtils.showRewardAd) and
 * through the Unity-facing RewardVideo class. They check the order of the callbacks to the script
 * and to Unity, that a failed load is reported, and that a shown or destroyed ad plays no more.
 */
package com.solnevik.cn.core.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnevik.cn.core.AdManager;
import com.solnevik.cn.core.callback.RewardedAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.SDKUtils;
import org.junit.Test;

public class RewardVideoTest extends AppTestBase {

    @Test
    public void showRewardAdPlaysTheAdAndTellsTheScript() {
        launch();
        // A true result means the show was accepted. The callbacks then arrive later, so the test
        // waits for the closed one.
        assertTrue(SDKUtils.showRewardAd("onReward"));
        await(() -> scripts().contains("onReward(\"onRewardedVideoClosed\")"));
        // The script hears load, start, completion and close in that order, each passed as a
        // quoted name to the callback given.
        assertEquals(Arrays.asList("onReward(\"onRewardedVideoLoadSuccess\")", "onReward(\"onRewardedVideoStarted\")",
                "onReward(\"onRewardedVideoCompleted\")", "onReward(\"onRewardedVideoClosed\")"), scripts());
        // Shows that the ad unit 945100002 from the stored config was used.
        assertTrue(logs("TTRewardVideoAd").contains("show 945100002"));
    }

    @Test
    public void aLoadErrorTellsTheScriptFailed() {
        System.setProperty("pubtap.server", "http://127.0.0.1:1");
        launch();
        // Server unreachable and a default config with an empty TTAD appid, so the ad SDK is
        // initialised with appId="" and loading fails.
        AdManager.initAdSdk(activity, "pubtap", "P7q2Xk9mW4rT8sLd",
                "{\"normal_reward_video\":\"[{\\\"channel\\\":\\\"2\\\",\\\"TTAD\\\":{\\\"appid\\\":\\\"\\\",\\\"advertId\\\":\\\"9\\\"}}]\"}");
        await(() -> logs("TTAdSdk").contains("init appId="));
        SDKUtils.showRewardAd("onReward");
        await(() -> !scripts().isEmpty());
        assertEquals(Arrays.asList("onReward(\"onRewardedVideoFailed\")"), scripts());
        // A failure reaches both sides: the script gets onRewardedVideoFailed and Unity gets the
        // code and reason.
        assertTrue(unity().contains("PottingMobile.onRewardedVideoLoadFailure(-1:sdk not initialised)"));
    }

    @Test
    public void unityCallersLoadShowAndListenUntilDestroyed() {
        launch();
        RewardVideo rewardVideo = new RewardVideo();
        rewardVideo.loadRewardedVideoAd("normal_reward_video");
        await(() -> unity().contains("PottingMobile.onRewardedVideoLoadSuccess(normal_reward_video)"));
        List<String> heard = new ArrayList<>();
        // Set after the load, so "loaded" is not heard; only the events of the show reach this
        // listener.
        rewardVideo.setOnRewardVideoAdListener(new RewardedAdListener() {
            public void onRewardedVideoLoadSuccess() { heard.add("loaded"); }
            public void onRewardedVideoLoadFailure(String reason) { heard.add("failed"); }
            public void onRewardedVideoClicked() { heard.add("clicked"); }
            public void onRewardedVideoClosed() { heard.add("closed"); }
            public void onRewardedVideoCompleted() { heard.add("completed"); }
            public void onRewardedVideoStarted() { heard.add("started"); }
        });
        rewardVideo.showRewardedVideoAd();
        idle(100);
        assertEquals(Arrays.asList("started", "completed", "closed"), heard);
        assertEquals(Arrays.asList("PottingMobile.onRewardedVideoLoadSuccess(normal_reward_video)",
                "PottingMobile.onRewardedVideoStarted()", "PottingMobile.onRewardedVideoCompleted()",
                "PottingMobile.onRewardedVideoClosed()"), unity());
        // A second show without a new load plays nothing, so the listener gets no more events.
        rewardVideo.showRewardedVideoAd();
        idle(100);
        assertEquals("a shown ad is used up", 3, heard.size());
        // After destroy, a show neither plays nor calls the listener.
        rewardVideo.destroyRewardVideo();
        rewardVideo.showRewardedVideoAd();
        idle(100);
        assertEquals(3, heard.size());
    }

    @Test
    public void aPositionWithoutConfigLoadsNothingAndAShowBeforeAnyLoadIsLogged() {
        launch();
        RewardVideo rewardVideo = new RewardVideo();
        // A show before any load, and then a load of a position the config lacks, each only leave
        // a RewardVideo log line; nothing reaches Unity.
        rewardVideo.showRewardedVideoAd();
        idle(100);
        assertTrue(logs("RewardVideo").contains("未开始缓存"));
        rewardVideo.loadRewardedVideoAd("missing_position");
        idle(100);
        assertTrue(logs("RewardVideo").contains("广告配置数据异常"));
        assertTrue(unity().isEmpty());
    }
}
