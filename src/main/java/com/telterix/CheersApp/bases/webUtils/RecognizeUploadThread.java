/*
 * Uploads file parts only, with no text params, and expects the reply to be a recognized identity
 * number. run treats a non-200 status or any body containing "html" as failure code 788. Otherwise
 * it strips spaces and newlines from the body and checks it against the rules chosen by
 * WVA.recognizeType. A passing number is sent as 787 with "recognizeData"; a failing one is sent
 * back as 788 with the cleaned text as "sendError".
 */
package com.telterix.CheersApp.bases.webUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.IdCardUtils;
import com.telterix.CheersApp.models.WVA;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;

public class RecognizeUploadThread extends Thread {
    private Handler handler = null;

    private Context context;

    private Map<String, String> fileParts;

    private String url;

    private String userAgent;

    private String loginKey;

    public RecognizeUploadThread(Handler handler, Context context, String url, String userAgent,
            String loginKey, Map<String, String> fileParts) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.userAgent = userAgent;
        this.loginKey = loginKey;
        this.fileParts = fileParts;
    }

    @Override
    public void run() {
        Message message = new Message();
        UploadTool uploadTool = new UploadTool(AppConfig.agentBaseUrl + url, userAgent, loginKey);
        uploadTool.setFileParts(fileParts);
        UploadTool.ResponseBody responseBody = uploadTool.upload();
        if (HttpStatus.SC_OK != responseBody.responseCode) {
            message.what = 788;
            Bundle data = new Bundle();
            // An HTML body is replaced by the localized http_server_error text; any other body is
            // passed on as the error.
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
            // 判断返回的证件号是否为有效证件号
            Bundle data = new Bundle();
            if (responseBody != null && responseBody.responseMsg != null
                    && responseBody.responseMsg.contains("html")) {
                message.what = 788;
                data.putString("sendError", context.getResources().getString(
                        R.string.http_server_error));
            } else {
                // Spaces and newlines are removed first, so "1234 5678\n" is checked as
                // "12345678", and that cleaned text is what gets reported.
                responseBody.responseMsg = responseBody.responseMsg.replaceAll(" ", "");
                responseBody.responseMsg = responseBody.responseMsg.replaceAll("\n", "");
                boolean check = isValidIdNumber(responseBody.responseMsg);
                if (check) {
                    message.what = 787;
                    data.putString("recognizeData", responseBody.responseMsg);
                } else {
                    message.what = 788;
                    // The rejected text is wrapped in newlines before it reaches the handler.
                    data.putString("sendError", "\n" + responseBody.responseMsg + "\n");
                }
            }
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    /**
     * 检测是否是有效证件号
     * 
     * @param responseMsg
     * @return
     */
    private boolean isValidIdNumber(String responseMsg) {
        boolean result = false;
        if ("0".equals(WVA.recognizeType)) {
            // Type "0" accepts 6 to 20 digits and nothing else; "12345" fails with only five.
            String pattern = "^(\\d{6,20})$";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(responseMsg);
            // The ^ and $ anchors make find cover the whole string.
            result = m.find();
        } else if ("1".equals(WVA.recognizeType)) {
            // Type "1" accepts 18 or 15 digits, or 17 digits followed by x or X. A string of the
            // right shape must also pass IdCardUtils.isValidIdCard.
            String pattern = "^(\\d{18,18}|\\d{15,15}|\\d{17,17}x|\\d{17,17}X)$";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(responseMsg);
            if (m.find()) {
                if (IdCardUtils.isValidIdCard(responseMsg)) {
                    result = true;
                }
            }
        }

        // Any other recognizeType, including null, leaves false, so the reply is reported as 788.
        return result;
    }
}
