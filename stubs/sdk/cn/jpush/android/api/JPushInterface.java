// Stands in for the JPush client SDK: there is no push service here; the device's registration id is
// made on first use and kept in the app's preferences, as the service would hand out one id per device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    /** Broadcast sent when the push service hands out a registration id. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** The registration id in that broadcast. */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("registrationId", id).commit();
        }
        return id;
    }
}
