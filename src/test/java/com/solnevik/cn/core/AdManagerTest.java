/*
 * Robolectric tests of AdManager's config sync and feedback, and of DataUtil.getParams. They check
 * what was stored through SPUtils, the app id of the last TTAdSdk init log line, and the messages
 * sent to Unity. The pubtap.server system property chooses which server the SDK talks to. Four
 * cases are covered: a reachable server, a refused port, a silent one and a wrong secret.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnevik.cn.core.bean.ConfigBean;
import com.solnevik.cn.core.utils.DataUtil;
import com.solnevik.cn.core.utils.SPUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AdManagerTest extends AppTestBase {

    /**
     * The game secret these tests' server accepts; jsonFormStoresTheServerConfig reaches version 7
     * with it, while WrongSecret12345 gets no data.
     */
    private static final String SECRET = "P7f2Yb9tJ7sA8rZm";
    /**
     * Maps normal_reward_video to a one-entry list whose channel "2" entry has TTAD appid 5000009.
     * The inner list is JSON text inside a JSON string, hence the double escaping.
     */
    private static final String DEFAULT = "{\"normal_reward_video\":\"[{\\\"channel\\\":\\\"2\\\",\\\"TTAD\\\":{\\\"appid\\\":\\\"5000009\\\"}}]\"}";

    /**
     * The SPUtils readers need AdManager.mActivity, so they are only called after launch.
     */
    private static String config() {
        return SPUtils.getInstance().getString(Constants.ConfigData);
    }

    private static int lastVersion() {
        return SPUtils.getInstance().getInt(Constants.LastVersion, 0);
    }

    /**
     * The last TTAdSdk log line, which is the most recent init; it throws if the SDK was never
     * initialised.
     */
    private static String adSdkAppId() {
        List<String> inits = logs("TTAdSdk");
        return inits.get(inits.size() - 1);
    }

    @Test
    public void syncStoresTheServerConfigAndInitialisesTheAdSdkWithItsAppId() {
        launch();
        assertEquals(7, lastVersion());
        assertTrue(config().contains("5100002"));
        assertEquals("init appId=5100001", adSdkAppId());
    }

    @Test
    public void withNoServerTheDefaultConfigIsUsed() {
        // Port 1 on loopback is used as a server that is not there.
        System.setProperty("pubtap.server", "http://127.0.0.1:1");
        launch();
        assertEquals(0, lastVersion());
        assertTrue(config().contains("5000002"));
        assertEquals("init appId=5000002", adSdkAppId());
    }

    @Test
    public void aServerSilentForThreeSecondsGetsTheDefaultConfig() throws Exception {
        // With a backlog of 1 the socket accepts the connection but never answers, so the request
        // hangs instead of failing.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("pubtap.server", "http://127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildActivity(AppActivity.class).setup();
            // Waits just past the three seconds the test name gives, after which the default
            // config must already be stored.
            idle(3100);
            assertTrue(config().contains("5000002"));
        }
        // Waits for a second TTAdSdk init line before the silent server is closed.
        await(() -> logs("TTAdSdk").size() == 2);
    }

    @Test
    public void aWrongSignGetsNoDataAndTheDefaultConfigIsUsed() {
        launch();
        // A second init with a wrong secret: the stored config becomes exactly DEFAULT, so the ad
        // SDK gets its appid 5000009.
        AdManager.initAdSdk(activity, "pubtap", "WrongSecret12345", DEFAULT);
        await(() -> config().equals(DEFAULT));
        assertEquals("init appId=5000009", adSdkAppId());
    }

    @Test
    public void jsonFormStoresTheServerConfig() throws Exception {
        System.setProperty("pubtap.server", "http://127.0.0.1:1");
        launch();
        pointAtServer();
        // Clears the secret left from launch, so the only secret AdManager has is the one in the
        // JSON form.
        ReflectionHelpers.setStaticField(AdManager.class, "mGameSecret", null);
        AdManager.initAdSdk(activity, "{\"gameid\":\"pubtap\",\"gamesecret\":\"" + SECRET
                + "\",\"appver\":\"120\",\"lastver\":3,\"defaultjson\":" + JSONObject.quote(DEFAULT) + "}");
        await(() -> lastVersion() == 7);
        assertEquals("init appId=5100001", adSdkAppId());
        // A code-0 feedback answer shows that later calls also work after the JSON form of init.
        AdManager.feedback("after the json form", "", "");
        await(() -> !unity().isEmpty());
        assertTrue(unity().get(0), unity().get(0).contains("{\"code\":0,"));
    }

    @Test
    public void setIsDebugSendsLaterCallsToTheTestServer() {
        launch();
        // After setIsDebug(true) the next init ends with version 2 and app id 5900002, values that
        // differ from those of the normal server.
        AdManager.setIsDebug(true);
        AdManager.initAdSdk(activity, "pubtap", SECRET, DEFAULT);
        await(() -> lastVersion() == 2);
        assertEquals("init appId=5900002", adSdkAppId());
    }

    @Test
    public void feedbackIsSignedAndTheAnswerGoesToUnityUnlessAllIsEmpty() {
        launch();
        // With all three fields empty, nothing reaches Unity even after 500 ms.
        AdManager.feedback("", "", "");
        idle(500);
        assertTrue(unity().isEmpty());
        AdManager.feedback("crash on level 3", "me@example.org", "");
        await(() -> !unity().isEmpty());
        String answer = unity().get(0);
        assertTrue(answer, answer.startsWith("PottingMobile.feedBackSubmitComplected({\"code\":0,"));
        assertTrue(answer, answer.contains("\"msg\":\"crash on level 3\"") && answer.contains("\"countryCode\":\"US\""));
        // Null contact fields still get a code-0 answer, as the second Unity message.
        AdManager.feedback("no contact given", null, null);
        await(() -> unity().size() == 2);
        assertTrue(unity().get(1), unity().get(1).contains("{\"code\":0,"));
    }

    @Test
    public void getParamsPicksThePositionsEntryForTheChannel() {
        // Position p holds entries for channels "1" and "2"; only the channel "2" entry has rate
        // 40.
        String config = "{\"p\":\"[{\\\"channel\\\":\\\"1\\\",\\\"TTAD\\\":{\\\"advertId\\\":\\\"a1\\\"}},"
                + "{\\\"channel\\\":\\\"2\\\",\\\"TTAD\\\":{\\\"advertId\\\":\\\"a2\\\",\\\"rate\\\":40}}]\"}";
        ConfigBean bean = DataUtil.getParams(config, "p", "2");
        assertEquals("a2", bean.getTTAD().getAdvertId());
        assertEquals(40, bean.getTTAD().getRate());
        // No channel "3" entry, and no "other" key, so optString gives null and getParams returns
        // null.
        assertNull(DataUtil.getParams(config, "p", "3"));
        assertNull(DataUtil.getParams(config, "other", "2"));
        // Text that is not JSON throws inside getParams, which catches it and returns null.
        assertNull(DataUtil.getParams("not json", "p", "2"));
        // The list text here is an object, so Gson's parse into a list throws, which also ends in
        // null.
        assertNull(DataUtil.getParams("{\"p\":\"{}\"}", "p", "2"));
    }
}
