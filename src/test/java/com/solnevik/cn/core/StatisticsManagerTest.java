/*
 * Robolectric tests of StatisticsManager and SDKUtils.trackEvent. Umeng calls are recorded through
 * a shadow, and ReYun and Tracking calls are read from the log. Events go to both Umeng and ReYun
 * with common params such as the channel and SDK version, and each one carries the id of the event
 * sent before it, which is kept across restarts.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.SDKUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * instrumentedPackages lets Robolectric instrument the Umeng classes so that the shadow below can
 * replace their methods.
 */
@Config(shadows = StatisticsManagerTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class StatisticsManagerTest extends AppTestBase {

    /** Records what reaches Umeng, whose own state lasts for the whole process. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static, so it lives across tests and is cleared before each one.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> params) {
            calls.add(eventId + " " + params);
        }

        @Implementation
        protected static void onResume(Context context) {
            calls.add("resume");
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("pause");
        }
    }

    @Before
    public void forgetUmengCalls() {
        // Without this, one test's Umeng calls would show up in the next test's list.
        ShadowMobclickAgent.calls.clear();
    }

    /** The last event of that name that ReYun got, with its params. */
    private static String event(String name) {
        // Searches from the end, so the most recent event with that name wins.
        List<String> events = logs("ReYunGame");
        for (int i = events.size() - 1; i >= 0; i--) {
            // The trailing space stops a name from matching a longer one, so "share" would not
            // match "shared".
            if (events.get(i).startsWith("event " + name + " ")) {
                return events.get(i);
            }
        }
        throw new AssertionError("no event " + name + " in " + events);
    }

    private static void assertHas(String event, String... params) {
        for (String param : params) {
            assertTrue(event, event.contains(param));
        }
    }

    @Test
    public void trackEventSendsTheCallersParamsWithTheCommonOnes() {
        launch();
        // The caller's "channel":"x" is overridden by the common channel=taptap, while from and
        // count pass through.
        SDKUtils.trackEvent("share", "{\"from\":\"menu\",\"channel\":\"x\",\"count\":2}");
        assertHas(event("share"), "from=menu", "count=2", "channel=taptap", "platform=Android",
                "pottingMobSDKVersion=1.0.3", "previous_eventid=,");
        // Index 0 is the "resume" from launch, so index 1 is Umeng's record of share with its
        // params. The ReYun line must start with that same text, so both services got identical
        // params.
        assertTrue(event("share").startsWith("event " + ShadowMobclickAgent.calls.get(1) + " appKey="));
        SDKUtils.trackEvent("nested", "{\"a\":{\"b\":1}}");
        // A nested object is not split into params: the whole text goes under DataError, and the
        // common params are still added.
        assertHas(event("nested"), "DataError={\"a\":{\"b\":1}}", "channel=taptap");
    }

    @Test
    public void levelEventsChainPreviousEventIdAcrossRestarts() {
        launch();
        StatisticsManager.startLevel("3");
        StatisticsManager.finishLevel("3");
        StatisticsManager.failLevel("4");
        assertHas(event("um_plus_game_startlevel"), "game_level=3", "previous_eventid=,");
        assertHas(event("um_plus_game_finishlevel"), "game_level=3", "previous_eventid=um_plus_game_startlevel");
        assertHas(event("um_plus_game_faillevel"), "game_level=4", "previous_eventid=um_plus_game_finishlevel");
        // The "after" event with empty params does not become the previous event id: after the
        // restart, restart still points at um_plus_game_faillevel.
        SDKUtils.trackEvent("after", "");
        // Destroying the activity and launching again shows that the previous event id outlives
        // the activity.
        controller.pause().stop().destroy();
        launch();
        SDKUtils.trackEvent("restart", null);
        assertHas(event("restart"), "previous_eventid=um_plus_game_faillevel");
    }

    @Test
    public void economyEventsCarryTheirParams() {
        launch();
        StatisticsManager.buy("sword", 2, 1.5);
        assertHas(event("um_plus_game_pay"), "game_item=sword", "game_amount=2", "game_price=1.5");
        // The two pay overloads log different params under the same event id um_plus_game_pay.
        StatisticsManager.pay(6.0, 60.0, 1);
        assertHas(event("um_plus_game_pay"), "game_cash=6.0", "game_coin=60.0", "game_source=1");
        StatisticsManager.pay(6.0, "gem", 3, 2.0, 2);
        assertHas(event("um_plus_game_pay"), "game_cash=6.0", "game_item=gem", "game_amount=3", "game_price=2.0", "game_source=2");
        StatisticsManager.use("potion", 1, 0.5);
        assertHas(event("um_plus_game_use"), "game_item=potion", "game_amount=1", "game_price=0.5");
        StatisticsManager.bonus(10.0, 3);
        assertHas(event("um_plus_game_bonus"), "game_coin=10.0", "game_source=3");
        StatisticsManager.bonus("key", 1, 4.0, 5);
        // The second bonus lists the first bonus as its previous event.
        assertHas(event("um_plus_game_bonus"), "game_item=key", "game_amount=1", "game_price=4.0", "game_source=5",
                "previous_eventid=um_plus_game_bonus");
    }

    @Test
    public void trackingIoCallsReachTracking() {
        launch();
        StatisticsManager.reyunTrackingIO_setRegisterWithAccountID("u1");
        StatisticsManager.reyunTrackingIO_setLoginSuccessBusiness("u1");
        StatisticsManager.reyunTrackingIO_setPayment("t1", "alipay", "CNY", 6.0f);
        List<String> calls = logs("Tracking");
        // The setup passes no app key or channel to Tracking, and it runs in debug mode.
        assertTrue(calls.toString(), calls.contains("register u1 appKey=null channel=null debug=true"));
        assertTrue(calls.toString(), calls.contains("login u1 appKey=null channel=null debug=true"));
        assertTrue(calls.toString(), calls.contains("payment t1 alipay CNY 6.0 appKey=null channel=null debug=true"));
    }

    @Test
    public void resumeAndPauseReachUmeng() {
        launch();
        controller.pause();
        // Launch and pause produce exactly one resume and one pause, with no other Umeng calls in
        // between.
        assertEquals(Arrays.asList("resume", "pause"), ShadowMobclickAgent.calls);
    }
}
