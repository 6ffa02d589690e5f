// Stands in for the OCR SDK's settings helper: reads the app's default shared preferences.
package com.dalbelia.passport.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }
}
