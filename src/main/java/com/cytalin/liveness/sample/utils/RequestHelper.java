package com.cytalin.liveness.sample.utils;

import android.app.Activity;

import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * Form POSTs and the loading dialog of the liveness screen, through the app's HttpUtils and
 * CommonUtils. The loginKey parameter also goes in the loginKey header, as in the app's requests.
 */
public class RequestHelper {

    /**
     * Replaces a dialog that is still showing, so a second request does not leave the first one on
     * screen.
     */
    public static void showLoading(Activity activity) {
        CommonUtils.dismissProgressDialog();
        CommonUtils.showProgressDialog(activity);
    }

    public static void hideLoading() {
        CommonUtils.dismissProgressDialog();
    }

    /**
     * The reply body, or null when the server answers with another status than 200 or no body.
     */
    public static String post(Map<String, String> params, String url) throws Exception {
        return readResult(postRaw(params, url));
    }

    public static InputStream postRaw(Map<String, String> params, String url) throws Exception {
        return HttpUtils.postStream(params, params.get("loginKey"), "Android", url);
    }

    public static String readResult(InputStream stream) {
        return stream == null ? null : CommonUtils.readStreamToString(stream, "UTF-8");
    }
}
