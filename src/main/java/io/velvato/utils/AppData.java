package io.velvato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * App version and small stored values. Values live in the same preferences file as Utils
 * (Utils.PrefName).
 */
public class AppData {

    public static String getVersionName(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null when the key was never set.
     */
    public static String getData(Context mContext, String key) {
        SharedPreferences appSharePreference = mContext.getSharedPreferences(Utils.PrefName, Activity.MODE_PRIVATE);
        return appSharePreference.getString(key, null);
    }

    public static void setData(Context mContext, String key, String value) {
        Utils.setStringByKey(mContext, value, key);
    }
}
