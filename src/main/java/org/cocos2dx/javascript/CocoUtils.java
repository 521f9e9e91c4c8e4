/*
 * Static helpers for the Cocos2d-x JavaScript layer. invokeJsMethod builds a call expression from
 * a method name and one argument, then evaluates it through the JavaScript bridge on the GL
 * thread. getJson reads a JSON asset, parses it with fastjson and keeps the result in a static map
 * keyed by asset name, so later calls skip the read.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CocoUtils {
    public static boolean DEBUG;

    /**
     * Parsed assets by asset name; an entry that is null or has no keys counts as missing, so
     * getJson reads that asset again.
     */
    private static HashMap<String, JSONObject> sInternalMap             = new HashMap<>();

    public static void log(String pattern, Object... args) {
        Log.d("CocoUtils", String.format(pattern, args));
    }

    /**
     * Does nothing unless context is a Cocos2dxActivity and method is non-empty; the script is
     * built and run later on the GL thread, so the caller never waits for it.
     */
    public static void invokeJsMethod(Context context, final String method, final Object args) {
        if (context instanceof Cocos2dxActivity) {
            if (TextUtils.isEmpty(method)) {
                return;
            }
            ((Cocos2dxActivity)context).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder script = new StringBuilder(method);
                    script.append("(");
                    if (args instanceof String) {
                        // quoted and escaped as a JS string literal
                        script.append(JSON.toJSONString(args));
                    } else if (args instanceof Float
                            || args instanceof Integer
                            || args instanceof Long
                            || args instanceof Double) {
                        // Numbers are appended by toString as bare literals, e.g. method "onScore"
                        // with Integer 5 gives onScore(5).
                        script.append(args);
                    } else {
                        // Any other value goes through fastjson serialization, so a map becomes an
                        // object literal.
                        script.append(JSON.toJSONString(args));
                    }
                    script.append(")");
                    CocoUtils.log("invoke script:%s", script);
                    Cocos2dxJavascriptJavaBridge.evalString(script.toString());
                }
            });
        }
    }

    public static JSONObject getJson(Context context, String assetName) {
        JSONObject jsonObject = sInternalMap.get(assetName);
        if (jsonObject == null || jsonObject.isEmpty()) {
            StringBuilder result = new StringBuilder();
            AssetManager assetManager = context.getAssets();
            // Lines are concatenated with their line breaks dropped before parsing.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(assetName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read clears the buffer so a partly read file is never parsed.
                result.delete(0, result.length());
            }
            sInternalMap.put(assetName, JSON.parseObject(result.toString().trim()));
        }
        return sInternalMap.get(assetName);
    }
}
