package com.solnevik.core;

import com.unity3d.player.UnityPlayer;

/**
 * Sends SDK results to a Unity game object.
 */
public class UnityPlayerBridge {

    public static void sendMsg(String gameObject, String method, String msg) {
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }
}
