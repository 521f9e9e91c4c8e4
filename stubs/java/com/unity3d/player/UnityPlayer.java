package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity player (the engine is not rebuilt here): it logs each message that the app
 * sends to a Unity game object.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
