/*
 * Gives a device id that stays the same across launches.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {

    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private static final String PREFS = "device_id";

    /**
     * The system's ANDROID_ID; where it gives none, an id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Null only before the first fallback id has been stored; after that, every call returns
        // the same UUID.
        id = preferences.getString(PREFS, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(PREFS, id).apply();
        }
        return id;
    }
}
