/*
 * Keeps app-wide state in two tiers: public static fields that live only in memory, and
 * SharedPreferences values in one private file that are read back after a restart. onCreate must
 * run before anything else uses this class, because mCtext, set there, backs every prefs() read,
 * the location client and the push registration lookup. It also preloads userName and
 * guidUpdateTime from storage into their static copies. Writes go through save, which picks the
 * typed put from the value's runtime class and commits synchronously. Some setters update both the
 * static copy and storage, while others (order number, amount, partner flag) change memory only
 * and are lost when the process dies.
 */
package com.telterix.CheersApp.bases;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.home.network.respmodel.ADInfo;

import java.io.IOException;
import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/**
 * Application：全局状态，登录信息等需要重启后读取的值保存在SharedPreferences中
 */
public class APLike extends Application {

    /**
     * Every read and write in this class uses this one file name, so changing it orphans all saved
     * values.
     */
    private static final String PREFS = "aplike";

    /**
     * Set in onCreate; prefs(), getloc and getJpushRegistId dereference it, so calling them
     * earlier throws NullPointerException.
     */
    public static Context mCtext;

    /*内存中的全局状态*/
    public static String realNameStatus;
    public static boolean isRefMain;
    public static byte[] ePicData;
    public static String subCount;
    public static String audiRejectReason;
    public static String menuAddress;
    public static boolean isOpentjr;
    public static boolean appIsOpen;
    public static String orderNo;
    public static String amount;
    public static String userName;
    public static String guidUpdateTime;

    private static boolean isOpenParther;
    private static String realTimeData;
    /**
     * Created lazily by getloc and kept for the life of the process.
     */
    private static LocationClient locationClient;
    /**
     * Written only by the listener from initLocation; stays empty until the first non-null fix
     * arrives.
     */
    private static String locateData = "";
    private static String adress = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the reads below, since read() goes through prefs(), which needs mCtext.
        mCtext = this;
        appIsOpen = true;
        userName = getUserName();
        guidUpdateTime = read("guidUpdateTime");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private static SharedPreferences prefs() {
        return mCtext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Dispatches on the runtime type: Boolean, Integer and Long get typed puts, and anything else
     * is cast to String. Another type, such as a Float, therefore throws ClassCastException. A
     * null value falls through to putString, which removes the key. commit() writes synchronously
     * and blocks the calling thread until the file is written.
     */
    private static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * Missing keys come back as the empty string, not null, so callers should test for emptiness.
     */
    private static String read(String key) {
        return prefs().getString(key, "");
    }

    /*登录状态*/
    public static boolean isLoginStatus() {
        // False until a login has been saved, and again after logOut.
        return prefs().getBoolean("loginStatus", false);
    }

    public static void setLoginStatus(Context context, boolean status) {
        save(context, "loginStatus", status);
    }

    public static String getLoginKey() {
        return read("loginKey");
    }

    public static void setLoginKey(Context context, String loginKey) {
        save(context, "loginKey", loginKey);
    }

    public static String getUserType() {
        return read("userType");
    }

    public static void setUserType(Context context, String userType) {
        save(context, "userType", userType);
    }

    public static String getUserName() {
        return read("userName");
    }

    public static void setUserName(Context context, String name) {
        // The static copy is updated first, so readers of APLike.userName see the new name without
        // reading prefs again.
        userName = name;
        save(context, "userName", name);
    }

    /**
     * 退出登录：清除登录状态与登录key
     */
    public static void logOut(Context context) {
        // Only these two keys are reset; user name, user type, device and home-page values survive
        // logout.
        save(context, "loginStatus", false);
        save(context, "loginKey", "");
    }

    /*设备信息*/
    public static String getDevUniqueID() {
        return read("devUniqueID");
    }

    public static void setDevUniqueID(Context context, String id) {
        save(context, "devUniqueID", id);
    }

    public static int getDisplayWidth() {
        // 0 means no width has been stored yet; the same holds for the height below.
        return prefs().getInt("displayWidth", 0);
    }

    public static void setDisplayWidth(Context context, int width) {
        save(context, "displayWidth", width);
    }

    public static int getDisplayHeight() {
        return prefs().getInt("displayHeight", 0);
    }

    public static void setDisplayHeight(Context context, int height) {
        save(context, "displayHeight", height);
    }

    public static String getversonCode() {
        return read("versonCode");
    }

    public static void setVersonCode(Context context, String version) {
        save(context, "versonCode", version);
    }

    /*首页资源*/
    public static String getPageIndex() {
        return read("pageIndex");
    }

    public static void setPageIndex(Context context, String path) {
        save(context, "pageIndex", path);
    }

    public static String getHomeUpdateTime() {
        return read("homeUpdateTime");
    }

    public static void setHomeUpdateTime(Context context, String time) {
        save(context, "homeUpdateTime", time);
    }

    public static void setGuidUpdateTime(Context context, String time) {
        guidUpdateTime = time;
        save(context, "guidUpdateTime", time);
    }

    public static String getImaupdatetime() {
        return read("imaupdatetime");
    }

    public static void setImaupdatetime(Context context, String time) {
        save(context, "imaupdatetime", time);
    }

    public static String getImaList() {
        return read("imaList");
    }

    public static void setImaList(Context context, ArrayList<ADInfo> list) throws IOException {
        // The list is stored as the String that CommonUtils.encodeAdList produces, and getImaList
        // returns that encoded form unchanged.
        save(context, "imaList", CommonUtils.encodeAdList(list));
    }

    public static void setAppUpdateTime(Context context, long time) {
        // Goes through the Long branch of save, so reading it back needs getLong, not getString.
        save(context, "appUpdateTime", time);
    }

    /*消息*/
    public static int getReadMsgCount() {
        return prefs().getInt("readMsgCount", 0);
    }

    public static void setReadMsgCount(Context context, int count) {
        save(context, "readMsgCount", count);
    }

    public static String commonReadData(Context context, String key) {
        // The "data_" prefix keeps these free-form keys apart from the fixed keys in this file.
        // Callers pass the unprefixed key to both commonReadData and commonSaveData.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("data_" + key, "");
    }

    public static void commonSaveData(Context context, String key, String value) {
        save(context, "data_" + key, value);
    }

    public static boolean getRiskQuery() {
        return prefs().getBoolean("riskQuery", false);
    }

    public static void setRiskQuery(Context context, boolean open) {
        save(context, "riskQuery", open);
    }

    public static void setXMPP(Context context, boolean open) {
        save(context, "xmpp", open);
    }

    /*支付*/
    public static void setOrderNo(Context context, String no) {
        // Memory only: the context argument is not used, and the value is gone after a process
        // restart.
        orderNo = no;
    }

    public static void setAmount(Context context, String value) {
        amount = value;
    }

    /**
     * Writes the same field as setOrderNo.
     */
    public static void setJoinOrderNo(String no) {
        orderNo = no;
    }

    /*合伙人*/
    public static boolean getIsOpenParther() {
        return isOpenParther;
    }

    public static void setIsOpenParTher(boolean open) {
        isOpenParther = open;
    }

    public static void setRealTimeData(String json) {
        realTimeData = json;
    }

    public static String getRealTimeDefultData() {
        // Until setRealTimeData is called, and again after it is passed null, this returns a JSON
        // reply with responseCode "0000" and an empty content array.
        return realTimeData != null ? realTimeData : "{\"responseCode\":\"0000\",\"content\":[]}";
    }

    public static void setShowAllValue(boolean show) {
    }

    public static void checkIntroPager(boolean checked) {
    }

    public static String getJpushRegistId() {
        // Uses mCtext, so it only works after onCreate.
        return JPushInterface.getRegistrationID(mCtext);
    }

    /*定位*/
    public static LocationClient getloc() {
        // The first call creates the client with the application context; later calls return the
        // same object.
        if (locationClient == null) {
            locationClient = new LocationClient(mCtext);
        }
        return locationClient;
    }

    public static void initLocation() {
        // This only registers a listener. Fixes arrive only once the client returned by getloc is
        // started, and every call to initLocation adds one more listener.
        getloc().registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    // Longitude comes first, for example 116.4 and 39.9 give "116.4,39.9". adress
                    // holds whatever getAdCode returns, not a street address.
                    locateData = location.getLongitude() + "," + location.getLatitude();
                    adress = location.getAdCode();
                }
            }
        });
    }

    public static String getLocateData() {
        return locateData;
    }

    public static String getAdress() {
        return adress;
    }
}
