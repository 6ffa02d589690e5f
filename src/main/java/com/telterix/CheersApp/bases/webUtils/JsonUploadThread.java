/*
 * Runs one multipart upload on its own thread and reads the reply as a JSON object with returnCode
 * and showMsg fields. Either status branch first rejects a null body, or one Validator does not
 * accept, by reporting the localized http_server_error text. For a non-200 status the JSON showMsg
 * becomes the error. For a 200 the returnCode decides success, and the raw body is attached as
 * "resData" whenever it passed validation.
 */
package com.telterix.CheersApp.bases.webUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.Validator;

import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads text params plus file parts through UploadTool to AppConfig.agentBaseUrl +
 * url. It replies to handler with 805 on success or 806 with "sendError".
 */
public class JsonUploadThread extends Thread {
    private Handler handler = null;

    private Context context;

    private Map<String, String> textParams;

    private Map<String, String> fileParts;

    private String url;

    private String userAgent;

    private String loginKey;

    public JsonUploadThread(Handler handler, Context context, String url, String userAgent,
            String loginKey, Map<String, String> fileParts, Map<String, String> textParams) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.userAgent = userAgent;
        this.loginKey = loginKey;
        this.textParams = textParams;
        this.fileParts = fileParts;
    }

    @Override
    public void run() {
        Message message = new Message();
        UploadTool uploadTool = new UploadTool(AppConfig.agentBaseUrl + url, userAgent, loginKey);
        uploadTool.setTextParams(textParams);
        uploadTool.setFileParts(fileParts);
        UploadTool.ResponseBody responseBody = uploadTool.upload();
        if (HttpStatus.SC_OK != responseBody.responseCode) {
            message.what = 806;
            Bundle data = new Bundle();
            Validator v = new Validator();
            // A null or Validator-rejected body gets the generic server error instead of being
            // parsed.
            if (responseBody == null || responseBody.responseMsg == null
                    || !v.isValid(responseBody.responseMsg)) {
                data.putString("sendError", context.getResources().getString(
                        R.string.http_server_error));
            } else {
                JSONObject result;
                try {
                    result = new JSONObject(responseBody.responseMsg);
                    // getString throws JSONException when showMsg is missing or the body is not
                    // JSON, which falls back to the generic error.
                    String showMsg = result.getString("showMsg");
                    data.putString("sendError", showMsg);
                } catch (JSONException e) {
                    data.putString("sendError", context.getResources().getString(
                            R.string.http_server_error));
                }
            }
            message.setData(data);
            handler.sendMessage(message);
        } else {
            Bundle data = new Bundle();
            Validator v = new Validator();
            if (responseBody == null || responseBody.responseMsg == null
                    || !v.isValid(responseBody.responseMsg)) {
                message.what = 806;
                data.putString("sendError", context.getResources().getString(
                        R.string.http_server_error));
            } else {
                JSONObject result;
                try {
                    result = new JSONObject(responseBody.responseMsg);
                    // Both keys are read before returnCode is compared, so
                    // {"returnCode":"SUCCESS"} without showMsg throws and ends as 806 with the
                    // generic error.
                    String success = result.getString("returnCode");
                    String showMsg = result.getString("showMsg");
                    // The match is exact and case-sensitive; any other value, e.g. "FAIL", gives
                    // 806 with showMsg as the error.
                    if ("SUCCESS".equals(success)) {
                        message.what = 805;
                    } else {
                        message.what = 806;
                        data.putString("sendError", showMsg);
                    }
                } catch (JSONException e) {
                    message.what = 806;
                    data.putString("sendError", context.getResources().getString(
                            R.string.http_server_error));
                }

                // This is added after the try, so a 200 that ends as 806 still carries the whole
                // body. For example, {"returnCode":"FAIL","showMsg":"x"} gives sendError "x" plus
                // resData holding the full JSON.
                data.putString("resData", responseBody.responseMsg);
            }
            message.setData(data);
            handler.sendMessage(message);
        }
    }
}
