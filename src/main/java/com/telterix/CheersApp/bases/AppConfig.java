/*
 * Central static settings: log gating by level, external-storage paths, backend base URLs and int
 * reads and writes to SharedPreferences. Every member is static, so callers use the class directly
 * and never create an instance. The log helpers compare the shared logThreshold against a level
 * constant before calling android.util.Log with the fixed tag "applog". Each directory path is
 * built once when the class loads, from the external storage root.
 */
package com.telterix.CheersApp.bases;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

/**
 * Application配置类
 *         服务地址、存储目录、日志输出与SharedPreferences读写
 */
public class AppConfig {

    /*log调试等级*/
    public static int logThreshold = 6;
    /**
     * A log call prints only when logThreshold is strictly greater than its level. With the
     * threshold at 6, error (1) and info (3) both print; at 3 only error calls print; at 1 nothing
     * prints.
     */
    public static int levelError = 1;
    public static int levelWarn = 2;
    public static int levelInfo = 3;
    public static int levelDebug = 4;
    public static int levelVerbose = 5;


    /**
     * Built from the same expression as appRootDir, so both fields hold the same path.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory() + "/sample-app";


    public static void logError(String msg) {
        if (AppConfig.logThreshold > AppConfig.levelError) {
            Log.e("applog", msg);
        }
    }

    /**
     * Logs at error priority with the caller's simple class name and a comma as prefix, for
     * example "AppManager,msg".
     */
    public static void logTagged(Class className, String msg) {
        if (AppConfig.logThreshold > AppConfig.levelError) {
            Log.e("applog", className.getSimpleName() + "," + msg);
        }
    }

    /**
     * Passing the throwable makes Log append its stack trace to the message.
     */
    public static void logErrorWithThrowable(String msg, Throwable throwable) {
        if (AppConfig.logThreshold > AppConfig.levelError) {
            Log.e("applog", msg, throwable);
        }
    }

    public static void logInfo(String msg) {
        if (AppConfig.logThreshold > AppConfig.levelInfo) {
            Log.i("applog", msg);
        }
    }


    /**
     * Returns 0 when the key is absent, so a stored 0 cannot be told apart from a missing value.
     */
    public static int getIntPref(Context context, String name, String key) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void putIntPref(Context context, String name, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit() writes synchronously and returns a success flag, which is dropped here.
        editor.commit();
    }


    /**
     * Each directory path ends with a slash, so a file name can be appended directly.
     */
    public static final String spcdDir = storageRoot + "/spcd/";
    public static final String epsDir = storageRoot + "/eps/";
    public static final String fxDir = storageRoot + "/fx/";
    public static final String upchatDir = storageRoot + "/upchat/";
    public static final String ewmDir = storageRoot + "/ewm/";

    // 前端地址
    public static String frontBaseUrl = "https://v.payments.example/alliance-front/";

    // 代理接口地址
    public static String agentBaseUrl = "https://v.payments.example/agentmobile/";


    // 跳转h5页面地址
    public static String h5BaseUrl = "https://v.payments.example/alliance-source/h5/";

    public static String letouBaseUrl = "http://lottery.payments.example/";

    // 零成本分享页地址（合伙人页）
    public static String zeroCostBaseUrl = "http://172.28.3.29:3100/";

    public static final String appRootDir = Environment.getExternalStorageDirectory() + "/sample-app";

    //实名认证保存的图片路径
    public static final String smrzPicDir = appRootDir + "/smrzPic/";

    //分享图片保存路径
    public static final String sharePicDir = appRootDir + "/sharePic/";

    //协议保存路径
    public static final String agreementDir = appRootDir + "/saveAgreement/";

    // 缓存目录
    public static final String cacheDir = appRootDir + "/cache/";

    // 更新目录
    public static final String updateDir = appRootDir + "/appUpdate/";
    // apk路径
    public static final String apkPath = updateDir + "sampleapp.apk";

    public static final String tpsDir = appRootDir + "/tps/";


    public static String assetPrefix = "file:///android_asset/";
    /**
     * Computed once when the class loads, so reassigning assetPrefix later does not change
     * pageUrl.
     */
    public static String pageUrl = assetPrefix + "page.html";
}
