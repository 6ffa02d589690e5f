/*
 * Derives a device identifier by concatenating many Build fields with the telephony device ID and
 * MD5-hashing the result into a lowercase hex string. md5Bytes computes the digest over the
 * string's default-charset bytes, and md5Hex formats each byte as exactly two hex digits.
 */
package com.telterix.CheersApp.bases.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("InlinedApi")
public class DeviceFingerprintUtil {

	/**
	 * 获取当前设备的标识<br/>
	 * @param context
	 */
	public String getDeviceFingerprint(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		if(tm != null){
			// If getDeviceId returns null, string concatenation appends the text "null", so the
			// hash still gets computed.
			deviceId = tm.getDeviceId();
		}
		String uniqueId = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE
				+ Build.DISPLAY + Build.FINGERPRINT + Build.HOST + Build.ID
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS
				+ Build.TIME + Build.TYPE + Build.USER + Build.TYPE + Build.BOOTLOADER
				+ Build.CPU_ABI2 + Build.HARDWARE + Build.VERSION.CODENAME
				+ Build.VERSION.INCREMENTAL + Build.VERSION.RELEASE + Build.VERSION.SDK_INT + deviceId;
		return md5Hex(uniqueId);
	}

	public static String md5Hex(String s) {
		byte[] b =md5Bytes(s);

		String str = "";
	  	for (int i = 0; i < b.length; i++) {

	  		// Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example, -1
	  		// becomes 255, which prints as "ff". Values below 16 get a leading zero, so 10 prints
	  		// as "0a" and every byte contributes two characters.
	  		int s1 = b[i];
    		if(s1 < 0)
    		{
    			s1 = 256+s1;
    		}
    		if(s1 < 16)
    		{
    			str+="0";
    		}
    		str+= Integer.toHexString(s1);
    	}
    	return str;
	}

	public static byte[] md5Bytes(String str){
		MessageDigest	MsgDigest;
		// Stays null when no MD5 provider is found; the exception is only printed.
		byte[] digest = null;
		try {
			MsgDigest = MessageDigest.getInstance("MD5");
			MsgDigest.update(str.getBytes());
			digest = MsgDigest.digest();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return digest;
	}
}
