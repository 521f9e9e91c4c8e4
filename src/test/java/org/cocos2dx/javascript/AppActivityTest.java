/*
 * Checks the startup of AppActivity and the CocoUtils helpers by reading what ShadowLog captured
 * under the log tags of the SDK classes and of the script bridge.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.cn.core.AdManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startInitialisesTheSdkFromTheSettingsFileWithThePlusView() {
        launch();
        assertTrue(logs("ScreenShotDetector").contains("onResume: "));
        assertSame(activity, AdManager.mActivity);
        assertTrue(Cocos2dxGLSurfaceView.getInstance() instanceof Cocos2dxGLSurfaceViewPlus);
        JSONObject settings = CocoUtils.getJson(activity, AppActivity.SETTINGS);
        // The expected init line is built from the reyunKey value in the settings asset, with the
        // channel set to the fixed string shown.
        assertTrue(logs("ReYunGame").contains("init appKey=" + settings.getString("reyunKey") + " channel=taptap"));
        assertTrue(logs("StatisticsManager").contains(settings.getString("umengAppKey")));
    }

    @Test
    public void getJsonParsesAnAssetAndCachesIt() {
        launch();
        JSONObject settings = CocoUtils.getJson(activity, AppActivity.SETTINGS);
        assertEquals("pubtap", settings.getString("gameId"));
        // assertSame proves that the second call returns the cached object and does not parse the
        // asset again.
        assertSame(settings, CocoUtils.getJson(activity, AppActivity.SETTINGS));
    }

    @Test
    public void aScriptCallCarriesAPercentSign() {
        launch();
        // Delivery happens later on the looper, hence the await. The expected text checks that the
        // percent sign arrives unchanged and that the argument is wrapped in double quotes.
        CocoUtils.invokeJsMethod(activity, "onText", "100% done");
        await(() -> !scripts().isEmpty());
        assertEquals("onText(\"100% done\")", scripts().get(0));
    }
}
