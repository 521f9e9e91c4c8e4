/*
 * Reads the app's own version code and the user's country from the system.
 */
package com.solnevik.cn.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class PackageUtils {

    public static int getVersionCode(Context context) {
        try {
            // Looks up this app's own package, so the not-found branch that returns 0 is not
            // expected to be taken.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The country of the SIM, else of the device's locale, in upper case; never null.
     */
    public static String getCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ROOT makes the upper-casing independent of the device language. A locale with no
        // country gives "".
        return country.toUpperCase(Locale.ROOT);
    }
}
