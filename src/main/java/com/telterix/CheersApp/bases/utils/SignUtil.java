/*
 * Signs request parameters: an object's fields or a map's entries become key=value pairs, sorted
 * case-insensitively by key with "sign" left out, then joined with no separators. The KEY string
 * is appended and the whole text is MD5-hashed through DigestUtil. Both getSign overloads share
 * sortRequestParam and getHmac, so they produce the same layout.
 */
package com.telterix.CheersApp.bases.utils;

import android.util.Log;

import com.pay.common.util.DigestUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SignUtil {
	private static final String KEY = "YOUR_SIGN_KEY";

	public static String getSign(Object object) throws Exception {
		HashMap<String, String> paramValues = new HashMap<String, String>();
		// getDeclaredFields covers only fields declared on the object's own class, static ones
		// included, and not inherited ones.
		paramValues = SignUtil.setSortMap(object.getClass().getDeclaredFields(), object, paramValues);
		for (Map.Entry<String, String> entry : paramValues.entrySet()) {
			Log.e("fk", "getSign Key = " + entry.getKey());
		}
		String requestParamStr = SignUtil.sortRequestParam(paramValues);
		String sign = SignUtil.getHmac(requestParamStr, SignUtil.KEY);
		return sign;
	}

	public static String getSign(Map map) throws Exception {
		String requestParamStr = SignUtil.sortRequestParam(map);
		String sign = SignUtil.getHmac(requestParamStr, SignUtil.KEY);
		return sign;
	}

	public static HashMap<String, String> setSortMap(Field[] properties, Object object, HashMap<String, String> paramValues) throws IllegalAccessException {
		for (int i = 0; i < properties.length; i++) {
			Field property = properties[i];
			property.setAccessible(true);
			Object objValue = property.get(object);
			// Null fields are left out, so unset parameters never enter the signature.
			if(objValue != null) {
				// Non-string values go through String.valueOf, so an Integer 5 signs as "5".
				paramValues.put(property.getName(), String.valueOf(objValue));
			}
		}
		return paramValues;
	}

	private static String sortRequestParam(Map<String, String> paramsMap) throws Exception {
		String value;
		StringBuilder sortedParamStr = new StringBuilder("");
		String key;
		// A null or empty map produces an empty string, which getHmac still hashes together with
		// KEY.
		if (paramsMap != null && !paramsMap.isEmpty()) {
			Set<String> keys = paramsMap.keySet();
			String[] sortebuffer = new String[0];
			String[] sortedKey = keys.toArray(sortebuffer);
			// For the keys pushId, loginKey, osType and sign, the order is loginKey, osType,
			// pushId, and sign is skipped, giving "loginKey=…osType=AndroidpushId=…".
			Arrays.sort(sortedKey, String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < sortedKey.length; i++) {
				key = sortedKey[i];
				if ("sign".equals(key.toString())) {
					continue;
				}
				value = paramsMap.get(key);
				sortedParamStr.append(key).append("=").append(value);
			}
		}
		return sortedParamStr.toString();
	}

	private static String getHmac(String requestparamStr, String KEY) throws Exception {
		if (KEY == null || "".equals(KEY)) {
			throw new Exception("所需加密散列源为空");
		}
		// The result is a plain MD5 over the parameter string with KEY appended, not a keyed HMAC
		// construction.
		String requestSign = DigestUtil.md5(requestparamStr + KEY);
		return requestSign;
	}
}
