/*
 * Runs one multipart upload on its own thread and turns the result into a single Handler message.
 * run builds an UploadTool from the base URL, user agent and login key, gives it the text and file
 * maps, and calls upload once. The status code picks the branch, but the body is also inspected:
 * any body containing "html" counts as a failure, so only a 200 with a non-HTML body reaches the
 * success code.
 */
package com.telterix.CheersApp.bases.webUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;

import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * Uploads text params plus file parts through UploadTool to AppConfig.agentBaseUrl +
 * url. It replies to handler with 790 and "resData", or 791 and "sendError".
 */
public class DataUploadThread extends Thread {
    private Handler handler = null;

    private Context context;

    private Map<String, String> textParams;

    private Map<String, String> fileParts;

    private String url;

    private String userAgent;

    private String loginKey;

    public DataUploadThread(Handler handler, Context context, String url, String userAgent,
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
        // The url field is relative and is appended to the configured agent base URL.
        UploadTool uploadTool = new UploadTool(AppConfig.agentBaseUrl + url, userAgent, loginKey);
        uploadTool.setTextParams(textParams);
        uploadTool.setFileParts(fileParts);
        UploadTool.ResponseBody responseBody = uploadTool.upload();
        if (HttpStatus.SC_OK != responseBody.responseCode) {
            message.what = 791;
            Bundle data = new Bundle();
            // A body containing "html" is treated as a server error page and replaced by the
            // localized http_server_error text. Any other body, e.g. a 500 with "timeout", is
            // passed through as the error.
            if (responseBody != null && responseBody.responseMsg != null
                    && responseBody.responseMsg.contains("html")) {
                data.putString("sendError", context.getResources().getString(
                        R.string.http_server_error));
            } else {
                data.putString("sendError", responseBody.responseMsg);
            }
            message.setData(data);
            handler.sendMessage(message);
        } else {
            Bundle data = new Bundle();
            // Even a 200 is downgraded to 791 when the body looks like HTML.
            if (responseBody != null && responseBody.responseMsg != null
                    && responseBody.responseMsg.contains("html")) {
                message.what = 791;
                data.putString("sendError", context.getResources().getString(
                        R.string.http_server_error));
            } else {
                message.what = 790;
                // The raw body goes to the handler unparsed.
                data.putString("resData", responseBody.responseMsg);
            }
            message.setData(data);
            handler.sendMessage(message);
        }
    }
}
