/*
 * Classifies the active network as "wifi", one of several WAP access-point labels, "net" for any
 * other mobile connection, or "unknown". The result stays "unknown" when the context or service is
 * missing, no network is active or available, or the type is neither mobile nor wifi.
 */
package com.telterix.CheersApp.bases.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static String getNetworkType(Context context) {
		String netWorkType = "unknown";
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					int nType = networkInfo.getType();
					if (nType == ConnectivityManager.TYPE_MOBILE) {
						// On mobile networks the extra info holds the access-point name. The first
						// three labels match case-insensitively, while "ctwap" matches as a
						// case-sensitive substring; null or anything else falls through to "net".
						String extra = networkInfo.getExtraInfo();
						if (extra != null && extra.equalsIgnoreCase("cmwap")) {
							netWorkType = "cmwap";
						} else if (extra != null && extra.equalsIgnoreCase("uniwap")) {
							netWorkType = "uniwap";
						} else if (extra != null && extra.equalsIgnoreCase("3gwap")) {
							netWorkType = "3gwap";
						} else if (extra != null && extra.contains("ctwap")) {
							netWorkType = "ctwap";
						} else {
							netWorkType = "net";
						}
					} else if (nType == ConnectivityManager.TYPE_WIFI) {
						netWorkType = "wifi";
					}
				}
			}
		}
		return netWorkType;
	}

}
