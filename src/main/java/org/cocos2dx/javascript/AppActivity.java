package org.cocos2dx.javascript;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.cn.core.StatisticsManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: the GL view is the Plus view, so the script can capture frames, and the SDK
 * is initialised with the keys of the settings file in the assets.
 */
public class AppActivity extends Cocos2dxActivity {

    static final String SETTINGS = "settings.json";

    private final ScreenshotDetector mScreenshotDetector = new ScreenshotDetector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject settings = CocoUtils.getJson(this, SETTINGS);
        SDKUtils.init(this, settings.getString("gameId"), settings.getString("gameSecret"),
                settings.getString("defaultConfig"), settings.getString("umengAppKey"),
                settings.getString("reyunKey"));
        mScreenshotDetector.init(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceViewPlus(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScreenshotDetector.onResume();
        StatisticsManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScreenshotDetector.onPause();
        StatisticsManager.onPause();
    }

    @Override
    protected void onDestroy() {
        mScreenshotDetector.onDestroy();
        VibratorUtils.release();
        super.onDestroy();
    }
}
