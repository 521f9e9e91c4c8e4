package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the engine's script bridge (no script engine runs here): it logs each script that
 * the app hands the game's script side.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
