// Stands in for the JPush client SDK: there is no push service here, so the device never gets a
// registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Broadcast sent when the push service hands out a registration id. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** The registration id in that broadcast. */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    /**
     * Empty while the device is not registered.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
