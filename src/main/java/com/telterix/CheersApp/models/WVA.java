/*
 * Hosts a WebView page whose JavaScript calls native code through a JsBridge object registered as
 * LocalDevice, for form uploads, photo capture or album picking, ticket archive downloads and
 * in-page navigation. Worker threads and helper classes hand their results to UiHandler, which
 * runs on the main thread and switches on message codes. Depending on the code it toggles the
 * loading mask, calls page functions such as picCallBack or identifyImgCallBack, or starts other
 * activities. The photo flows share fields (imagePath, recognizeType, countPic, waitingPhoto) and
 * static flags (loading, pickingImage) that stop a second request from starting while one is
 * running. Activity results return through onActivityResult, keyed by request codes 769, 770, 771
 * and 65536 plus the recognize type. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy can reload the page with a new URL or clear the WebView cache.
 */
package com.telterix.CheersApp.models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.AppManager;
import com.telterix.CheersApp.bases.cu.GalleryImageSaver;
import com.telterix.CheersApp.bases.ui.activity.CA;
import com.telterix.CheersApp.bases.upgrade.ui.activity.AU;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.IdCardUtils;
import com.telterix.CheersApp.bases.utils.ImageBinarizer;
import com.telterix.CheersApp.bases.webUtils.DataUploadThread;
import com.telterix.CheersApp.bases.webUtils.MyWebChromeClient;
import com.telterix.CheersApp.bases.webUtils.RecognizeUploadThread;
import com.telterix.CheersApp.bases.webUtils.WvaWebViewClient;
import com.telterix.CheersApp.models.addcommercial.ui.activity.SIA;
import com.telterix.CheersApp.models.agreement.ui.activity.EP;
import com.telterix.CheersApp.models.agreement.ui.activity.EPP;
import com.telterix.CheersApp.models.discard.HA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WVA extends Activity implements View.OnClickListener {
    /**
     * The main-thread dispatcher that the chrome client, the upload threads and this class's
     * worker threads post to. It is created at field initialisation, so it binds to the looper of
     * the thread that builds the activity, and it is set to null in onDestroy.
     */
    private Handler uiHandler = new UiHandler();
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private String url;
    private String title;
    /**
     * Set by startUpgrade from the page's upgrade string and read by handleUpdateResult when
     * request 771 returns: the URL to open, and 1 for an optional or 2 for a forced upgrade.
     */
    private String updateUrl = null;
    private int upgradeType = 0;
    /**
     * Back-key flags read by onKeyDown. canFinish and supplyFinish come from the launching intent
     * or a later one, while isBack is only set by handleIntent.
     */
    private boolean isBack = false;
    private boolean canFinish;
    private boolean supplyFinish;
    /**
     * Holds the CameraSampleDialog shown most recently; onClick dismisses it through this field,
     * so the buttons always act on the latest dialog.
     */
    private Dialog dialog;
    /** 自定义广播类 */
    private MessageReceiver messageReceiver;
    /**
     * Created again for each WechatPay message and registered with the app id carried in the page
     * data before a payment request is sent.
     */
    private IWXAPI wxApi;
    /**
     * Language name passed to TessBaseAPI.init, which looks for a matching traineddata file in a
     * tessdata folder beneath the data path given by getStoragePath.
     */
    private static String defaultLanguage = "card";
    public static boolean photoBusy = false;
    public static volatile int requestCount = 0;
    private static InputStream fileStream;
    /**
     * True from showLoading until hideLoading. JsBridge.upload and uploadForRecognize start no new
     * work while it is set. It is static, so every instance of this activity shares it.
     */
    public static boolean loading = false;
    /**
     * Set true just before a camera or album activity is started and cleared by every
     * onActivityResult, cancelled ones included. onClick and message 773 check it so that a second
     * picker is not launched on top of the first.
     */
    public static boolean pickingImage = false;
    /**
     * Set from page data by messages 772, 773 and 774. "1" selects on-device ID-card text
     * recognition and "0" selects server-side recognition by upload. CameraThread and
     * onActivityResult pass it to Integer.parseInt, so it must hold a number when those run.
     */
    public static String recognizeType;
    private String messageId;
    /**
     * Both set by message 773 and consumed by uploadForRecognize: the upload endpoint and the form
     * field name under which the photo path is sent.
     */
    private String recognizeUrlSuffix;
    private String uploadFileName;
    /**
     * Path of the latest photo. onActivityResult sets it from the result URI, and loadImageAsync
     * replaces it with the resolved path before PHOTO_RESOLVE_OVER reads it on the main thread.
     */
    private String imagePath;
    private String imageDataUrl;
    /**
     * Saved by uploadWithParams so that a "SUCCESS:<cid>" reply can reopen the edit page on the
     * same list page.
     */
    private String pageNo;
    private RelativeLayout maskLayout;
    /**
     * Written by the ticket download thread and read by the EDownLoadXiaoPiao handler to choose
     * between zip and rar extraction.
     */
    private String fileSuffix;
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wv_main);
        registerMessageReceiver();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);// 启用cookie
        // The LOGINKEY cookie is set for the agent base URL before any page loads, so the first
        // request already carries it.
        cookieManager.setCookie(AppConfig.agentBaseUrl, "LOGINKEY=" + APLike.getLoginKey());
        CookieSyncManager.getInstance().sync();
        progressBar = (ProgressBar) findViewById(R.id.wv_main_progressbar);
        webView = (WebView) findViewById(R.id.wv_01);
        maskLayout = (RelativeLayout) findViewById(R.id.mask_process_layout);
        // Setting a listener, even a null one, makes the mask clickable, so while it is visible it
        // consumes touches instead of letting them reach the page underneath.
        maskLayout.setOnClickListener(null);
        findViewById(R.id.h_left_close).setOnClickListener(this);
        findViewById(R.id.h_left_close).setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024);
        // Appends a fixed token and the app version name to the default user agent. The upload
        // threads receive this same string through getUserAgentString, so the server sees one
        // agent for page loads and native uploads.
        settings.setUserAgentString(settings.getUserAgentString() + "LEFUPAI/" + CommonUtils.getVersionName(this));
        settings.setSavePassword(false);
        webView.setWebViewClient(new WvaWebViewClient(this, this));
        webView.setWebChromeClient(new MyWebChromeClient(this, uiHandler, progressBar));
        //配置内置浏览器以允许JavaScript此功能默认处于非激活状态，您可以使用WebSettings类中可用的辅助方法启用它
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to page script as window.LocalDevice. Only its @JavascriptInterface
        // methods are callable, and the WebView runs them on a background thread rather than the
        // main thread.
        webView.addJavascriptInterface(new JsBridge(), "LocalDevice");
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        messageId = intent.getStringExtra("messageId");
        // Missing extras default to false, so a plain launch leaves back handling to the WebView
        // history.
        canFinish = intent.getBooleanExtra("canFinish", false);
        supplyFinish = intent.getBooleanExtra("zzbcFinish", false);
        titleView = (TextView) findViewById(R.id.h_header_title);
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        // The launching intent must carry a url extra, because contains is called on it. Without a
        // messageId, a url containing "http" is loaded as it stands and any other url is appended
        // to agentBaseUrl. With a messageId, for example url "msg/detail" and id "42", the page
        // becomes agentBaseUrl + "msg/detail?messageId=42".
        if (TextUtils.isEmpty(messageId)) {
            if (url.contains("http")) {
                titleView.setText(title);
                webView.loadUrl(url);
            } else {
                titleView.setText(title);
                webView.loadUrl(AppConfig.agentBaseUrl + url);
            }
        } else {
            titleView.setText("消息详情");
            webView.loadUrl(AppConfig.agentBaseUrl + url + "?messageId=" + messageId);
        }
    }
    @Override
    protected void onResume() {
        // The shared flag is reset before the reload, so one request to refresh the main page
        // causes exactly one reload, in whichever WVA resumes first.
        if (APLike.isRefMain) {
            APLike.isRefMain = false;
            webView.reload();
        }
        super.onResume();
    }

    // =======开关loading========
    public void showLoading() {
        loading = true;
        uiHandler.sendEmptyMessage(UiHandler.SHOW_LOADING);
    }

    public void hideLoading() {
        loading = false;
        uiHandler.sendEmptyMessage(UiHandler.HIDE_LOADING);
    }
    /**
     * params has the form "type|url". Type "1" starts AU as an optional upgrade and type "2" as a
     * forced one; any other type, or empty params, does nothing. For "2|u" the fields become
     * isForce true, upgradeType 2 and updateUrl "u". When the type is 1 or 2 a second field must
     * be present. Request code 771 routes the result to handleUpdateResult.
     */
    private void startUpgrade(String params) {
        Intent broadIntent = new Intent(WVA.this, AU.class);
        if (!TextUtils.isEmpty(params)) {
            String[] result = params.split("\\|");
            if ("1".equals(result[0])) {
                broadIntent.putExtra("isForce", false);
                upgradeType = 1;
                updateUrl = result[1];
                startActivityForResult(broadIntent, 771);
            } else if ("2".equals(result[0])) {
                broadIntent.putExtra("isForce", true);
                upgradeType = 2;
                updateUrl = result[1];
                startActivityForResult(broadIntent, 771);
            }
        }
    }
    /**
     * 文件流转字节数组 并Base64编码
     * @param filePath
     * @return
     */
    public static String encodeFileBase64(String filePath) {
        byte[] storeImgBuf = null;
        try {
            fileStream = new FileInputStream(filePath);
            storeImgBuf = new byte[fileStream.available()];
            fileStream.read(storeImgBuf);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppConfig.logError("FileInputStream---err--"+e.getMessage());
                }
            }
        }
        return  android.util.Base64.encodeToString(storeImgBuf, android.util.Base64.NO_WRAP);
    }
    /** 
     * 把图片发送到web页面
     */
    public void sendPicToWeb() {
        if (!TextUtils.isEmpty(imagePath)) {
            AppConfig.logInfo("fileFullName" + imagePath);
            try {
                String base64Data = encodeFileBase64(imagePath);
                AppConfig.logInfo("base64Data-->" + base64Data);
                // The MIME type is always png, whatever format the source file had.
                imageDataUrl = ("data:image/png;base64," + base64Data);
                AppConfig.logInfo("uploadStr length--->" + imageDataUrl.length());
                // Any CR or LF would end the JavaScript string literal inside the loadUrl call, so
                // they are stripped before the script is built.
                String uploadStr = imageDataUrl.trim().replaceAll("\r|\n", "");
                webView.loadUrl("javascript:picCallBack('" + countPic + "','" + uploadStr + "');");
                AppConfig.logInfo("countPic----" + countPic);
                AppConfig.logInfo("uploadStr---" + imageDataUrl);
            } catch (Exception e) {
                e.printStackTrace();
                AppConfig.logError("Base64--error--"+e.getMessage());
            }
        } else {
            CommonUtils.showToast(this, "请重新拍照或选择", Toast.LENGTH_SHORT);
        }
    }
    /**
     * Interprets the upload server's reply text. A bare "SUCCESS" shows a dialog and loads the
     * customer list. "SUCCESS:123" with pageNo "2" loads agentBaseUrl +
     * "customer/tomodify?cid=123&pageNo=2". "ERROR:name,phone" shows a dialog listing name and
     * phone on separate lines and calls the page's previousError. Any reply starting with "TRUE"
     * opens a new WVA on the qualification list with zzbcFinish set. Other text is shown as a
     * toast. A null or empty reply, and an "ERROR" without a colon, do nothing.
     */
    public void handleSendResponse(String responseData) {
        if (!TextUtils.isEmpty(responseData)) {
            if (responseData.startsWith("SUCCESS")) { //表单修改成功
                if (responseData.length() > "SUCCESS".length()) {
                    String[] msgs = responseData.split(":");
                    if (msgs != null && msgs.length > 1) {
                        String headUrl = AppConfig.agentBaseUrl + "customer/";
                        String subUrl = headUrl + "tomodify?cid=" + msgs[1] + "&pageNo=" + pageNo;
                        webView.loadUrl(subUrl);
                    }
                } else {
                    CommonUtils.showMessageDialog(this, R.string.send_success);
                    webView.loadUrl(AppConfig.agentBaseUrl + "customer/customerList?" + APLike.getLoginKey());
                }
            } else if (responseData.startsWith("ERROR")) { //表单提交信息错误
                String[] msgs = responseData.split(":");
                if (msgs != null && msgs.length > 1) {
                    String errorMsgs = msgs[1].replaceAll(",", "\n");
                    String sendErrorMsg = getResources().getString(R.string.http_data_send_failed, errorMsgs);
                    CommonUtils.showMessageDialog(this, sendErrorMsg);
                    webView.loadUrl("javascript:previousError()");
                }
            } else if (responseData.startsWith("TRUE")) { //表单提交信息成功
                CommonUtils.showToast(this, "已提交", Toast.LENGTH_LONG);
                Intent intent = new Intent(this, WVA.class);
                intent.putExtra("title", "资质补充");
                intent.putExtra("url", "supplyqualification/supplyQualificationList?loginKey=" + APLike.getLoginKey());
                intent.putExtra("zzbcFinish", true);
                startActivity(intent);
            } else { //非标准错误消息格式
                CommonUtils.showToast(this, responseData, Toast.LENGTH_LONG);
            }
        }
    }
    /**
     * Called through JsBridge.upload. A null urlStr only hides the mask, and onDestroy uses this
     * path. Otherwise the query-style params are split into photo paths and text fields, and a
     * DataUploadThread posts everything to urlStr.
     */
    public void uploadWithParams(String urlStr, String pno, String params) {
        if (urlStr == null) {
            maskLayout.setVisibility(View.GONE);
        } else {
            this.pageNo = pno;
            try {
                // Decoding happens before splitting, so an encoded & or = inside a value becomes a
                // separator. params must not be null here, or the split below throws.
                urlStr = URLDecoder.decode(urlStr, "UTF-8");
                params = URLDecoder.decode(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppConfig.logTagged(WVA.class, e.getMessage());
            }
            // "?loginKey=" is appended directly, so urlStr is expected to carry no query of its
            // own.
            urlStr += ("?loginKey=" + APLike.getLoginKey());
            Map<String, String> otherFile = new HashMap<String, String>();// 照片结果集
            Map<String, String> textParams = new HashMap<String, String>();// 文本参数集
            // For example, "name=Li&photo=/sdcard/a.jpg&idPic=点击预览" puts name in textParams, puts
            // photo in otherFile because its value contains "/", and drops idPic because its value
            // is the preview placeholder. A pair without exactly one "=" with text on both sides,
            // such as "a=" or "a=b=c", is skipped.
            String paramsArr[] = params.split("&");
            for (int i = 0; i < paramsArr.length; i++) {
                String itemParam[] = paramsArr[i].split("=");
                if (itemParam.length == 2) {
                    if (itemParam[1].contains("/")) {
                        otherFile.put(itemParam[0], itemParam[1]);
                    } else if (!"点击预览".equals(itemParam[1])) {
                        textParams.put(itemParam[0], itemParam[1]);
                    }
                }
            }
            textParams.put("jpushRegistId", APLike.getJpushRegistId());
            // When the network is unavailable only a toast appears. The mask is not shown, nothing
            // is sent and the page gets no commitResponse.
            if (!CommonUtils.isNetworkAvailable(this)) {
                String cacheTips = getResources().getString(R.string.http_load_cache);
                CommonUtils.showToast(this, getResources().getString(R.string.http_net_unavailable_tips, cacheTips), 1000);
            } else {
                showLoading();
                textParams.put("coordinate", APLike.getLocateData());
                textParams.put("mobileId", APLike.getDevUniqueID());
                // The thread receives uiHandler and hands its reply back through it. The
                // COMMIT_SEND and COMMIT_SEND_ERROR cases read the reply from the resData and
                // sendError bundle keys.
                DataUploadThread uploadThread = new DataUploadThread(uiHandler, this, urlStr, webView.getSettings().getUserAgentString(),APLike.getLoginKey(), otherFile, textParams);
                uploadThread.start();
            }
        }
    }
    public void handleNavigation(String newStep) {
        if (TextUtils.equals(newStep, "ok")) {
            // do nothing
        } else if (TextUtils.equals(newStep, "close")) {
            finish();
        } else if (newStep.contains("http://") || newStep.contains("https://")) { //新增商户
            AppConfig.logInfo("add new merchant" + newStep);
            webView.loadUrl(newStep);
        } else if (TextUtils.equals(newStep, "null")) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
    
    /**
     * 小票下载
     */
    private void startTicketDownload(final String url) {
        // Shows a progress dialog, then downloads on a new thread into fxDir as "fx_piao.<suffix>"
        // and posts EDownLoadXiaoPiao with the file, or DOWNFAIIL on any exception. The finally
        // block dismisses the dialog on both paths.
        if (!TextUtils.isEmpty(url)) {
            CommonUtils.showProgressDialog(this);
            AppConfig.logInfo("download ticket" + url);
            new Thread() {
                public void run() {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL downloadUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        int count = 0, length = 0;
                        // The suffix is the text after the last dot: ".../ticket.rar" gives "rar".
                        // A URL without any dot yields the whole URL, because lastIndexOf returns
                        // -1 and substring starts at 0.
                        int dotIndex = url.lastIndexOf(".");
                        String suffix = url.substring(dotIndex + 1, url.length());
                        AppConfig.logInfo("xiaopiao url suffix--->"+suffix);
                        if(suffix.equalsIgnoreCase("zip")){
                            fileSuffix = "zip";
                        }else if(suffix.equalsIgnoreCase("rar")){
                            fileSuffix = "rar";
                        }else{
                            fileSuffix = suffix;
                            AppConfig.logError("xiaopiao file  unzip not support");
                        } 
                        File file = new File(AppConfig.fxDir + "fx_piao"+ "." + fileSuffix);
                        // Parent folders are created only when the target file is missing. An
                        // existing file is truncated and overwritten by the stream opened below.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        // Copies in 1024-byte chunks and stops when read returns 0 or -1, keeping
                        // a byte count for the log.
                        while ((length = is.read(buf)) > 0) {
                            fos.write(buf, 0, length);
                            count += length;
                        }
                        fos.flush();
                        AppConfig.logInfo("package size:" + count);
                        // This second look at the file only writes to the log; the success message
                        // below is posted either way.
                        File savedFile = new File(AppConfig.fxDir + "fx_piao"+"."+ fileSuffix);
                        if (savedFile.exists()) {
                            if (savedFile.length()>0) {
                                AppConfig.logInfo("file2--length===" + savedFile.length() + ""+ savedFile.getPath());
                            } else {
                                AppConfig.logError("file2.length ====00000");
                            }
                        } else {
                            AppConfig.logError("file2 not exists-----");
                        }
                        CommonUtils.sendMessage(uiHandler, UiHandler.EDownLoadXiaoPiao, file);
                    } catch (Exception e) {
                        AppConfig.logErrorWithThrowable("fetchPages err", e);
                        CommonUtils.sendMessage(uiHandler, UiHandler.DOWNFAIIL);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {}
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {}
                        }
                        CommonUtils.dismissProgressDialog();
                    }
                };
            } .start();
        } else {
            AppConfig.logError("url === null");
        }
    }
    /**
     * Dialog with camera and album buttons whose clicks go to the activity's onClick. sampleType 1
     * to 6 chooses a sample image and title. Any other value, including the 0 used by
     * showCameraDialog, hides both and shows the tv_fxcx view instead.
     */
    class CameraSampleDialog extends AlertDialog {
        private int sampleType;

        protected CameraSampleDialog(Context context, int theme, int type) {
            super(context);
            // The window attributes are changed in the constructor, before show, so the dialog
            // opens centred.
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            this.sampleType = type;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mydialog_camara);
            findViewById(R.id.mydialog_camara_camara).setOnClickListener(WVA.this);
            findViewById(R.id.mydialog_camara_album).setOnClickListener(WVA.this);
            if (1 == sampleType) {
                ((ImageView) findViewById(R.id.mydialog_camara_ima)).setImageResource(R.drawable.sfz_zm);
                ((TextView) findViewById(R.id.mydialog_camara_titile)).setText("手持身份证样例");
            } else if (2 == sampleType) {
                ((ImageView) findViewById(R.id.mydialog_camara_ima)).setImageResource(R.drawable.sfz_fm);
                ((TextView) findViewById(R.id.mydialog_camara_titile)).setText("身份证反面样例");
            } else if (3 == sampleType) {
                ((ImageView) findViewById(R.id.mydialog_camara_ima)).setImageResource(R.drawable.yyzz_yl);
                ((TextView) findViewById(R.id.mydialog_camara_titile)).setText("营业执照样例");
            } else if (4 == sampleType) {
                ((ImageView) findViewById(R.id.mydialog_camara_ima)).setImageResource(R.drawable.yhk_yl);
                ((TextView) findViewById(R.id.mydialog_camara_titile)).setText("银行卡样例");
            } else if (5 == sampleType) {
                ((ImageView) findViewById(R.id.mydialog_camara_ima)).setImageResource(R.drawable.khxkz);
                ((TextView) findViewById(R.id.mydialog_camara_titile)).setText("开户许可证样例");
            } else if (6 == sampleType) {
                ((ImageView) findViewById(R.id.mydialog_camara_ima)).setImageResource(R.drawable.sfzzm);
                ((TextView) findViewById(R.id.mydialog_camara_titile)).setText("身份证正面样例");
            }else {
                findViewById(R.id.mydialog_camara_ima).setVisibility(View.GONE);
                findViewById(R.id.mydialog_camara_titile).setVisibility(View.GONE);
                findViewById(R.id.tv_fxcx).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * waitingPhoto makes the next PHOTO_RESOLVE_OVER send the image itself through sendPicToWeb
     * instead of only its path.
     */
    public void showCameraDialog() {
        waitingPhoto = true;
        dialog = new CameraSampleDialog(WVA.this, R.style.MyDialogs, 0);
        dialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The album and camera buttons start their picker only when none is already open, and
            // dismiss the dialog in both cases. The camera button passes -65536, which
            // CameraThread maps to a plain photo with request 769, not recognition.
            case R.id.mydialog_camara_album:
                if (!pickingImage) {
                    new AlbumPickThread().start();
                }
                dialog.dismiss();
                break;
            case R.id.mydialog_camara_camara:
                if (!pickingImage) {
                    new CameraThread(-65536).start();
                }
                dialog.dismiss();
                break;
            case R.id.h_left_tv:
                // On this page the back button lets the page decide by calling its lfBackAndr
                // function. Elsewhere it goes back in WebView history, or finishes when there is
                // none.
                if ("新增商户".equals(title)) {
                    webView.loadUrl("javascript:lfBackAndr()");
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.h_left_close:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * waitingPhoto is set by showCameraDialog and consumed by PHOTO_RESOLVE_OVER. countPic starts
     * at 1 and is replaced by JsBridge.uploadfxcx.
     */
    private boolean waitingPhoto = false;
    private boolean pendingFlag = false;
    private int countPic = 1;//当前照片张数

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including a cancelled picker, so the buttons work again.
        pickingImage = false;
        if (data != null) {
            try {
                if (requestCode == 769 || requestCode == 770) {// 拍照/读取相册
                    Uri imgUri = data.getData();
                    Log.i("uri", imgUri + "");
                    if (imgUri != null) {
                        String path = imgUri.toString();
                        if (path.startsWith("file")) {
                            imagePath = Uri.parse(path.substring(7, path.length())).toString();
                        } else {                        
                            imagePath= getPathFromUri(imgUri);
                        }
                        loadImageAsync(imagePath);
                    }
                }else if(requestCode == 65536 + Integer.parseInt(recognizeType)){ // 拍照识别
                    Uri pictureUri = data.getData();
                    if (pictureUri != null) {
                        // Type "1" is decoded and then converted to grayscale, binarized and read
                        // by Tesseract off the main thread. The result goes back as EZZSB_SUCCESS
                        // or EZZSB_FAIL with the text in obj. Type "0" is uploaded to the server
                        // instead.
                        if (1 == Integer.parseInt(recognizeType)) {
                            final Bitmap bitmap = decodeUriBitmap(pictureUri);
                            Thread runThread = new Thread() {
                                public void run() {
                                    final Bitmap grayBitmap = ImageBinarizer.grayscale(bitmap); // 灰度化
                                    Bitmap resultBitmap = ImageBinarizer.binarize(grayBitmap); // 二值化
                                    String tempResult = recognizeText(resultBitmap, defaultLanguage);
                                    if (isValidRecognized(tempResult)) {
                                        CommonUtils.sendMessage(uiHandler, UiHandler.EZZSB_SUCCESS, tempResult);
                                    } else {
                                        CommonUtils.sendMessage(uiHandler, UiHandler.EZZSB_FAIL, tempResult);
                                    }
                                };
                            } ;
                            runThread.start();
                        } else if (Integer.parseInt(recognizeType) == 0) {
                            imagePath= getPathFromUri(pictureUri);
                            uploadForRecognize(imagePath);
                        }
                    }
                }else { 
                    // Any other request code that returns data, 771 included, tells the page that
                    // no photo was taken.
                    webView.loadUrl("javascript:picCallBack('please take your photo','')"); 
                }

            } catch (Exception e) {
                AppConfig.logError("PHOTO---" + e);
            }
        }
        // The upgrade result is checked outside the data test, so it is handled even when AU
        // returns no intent.
        if (requestCode == 771) {
            handleUpdateResult(resultCode);
        }
    }
    /**
     * Type "0" accepts 6 to 20 digits only, so "12345" fails. Type "1" accepts 18 digits, 15
     * digits, or 17 digits followed by x or X, and must also pass IdCardUtils.isValidIdCard. Any
     * other type is rejected.
     */
    private boolean isValidRecognized(String tempResult) {
        boolean isValidRecognized = false;
        if ("0".equals(recognizeType)) {
            Pattern pattern = Pattern.compile("^(\\d{6,20})$");
            Matcher digitMatch = pattern.matcher(tempResult);
            if (digitMatch.find()) {
                isValidRecognized = true;
            }
        } else if ("1".equals(recognizeType)) { // 身份证号
            Pattern pattern = Pattern.compile("^(\\d{18,18}|\\d{15,15}|\\d{17,17}x|\\d{17,17}X)$");
            Matcher digitMatch = pattern.matcher(tempResult);
            if (digitMatch.find() && IdCardUtils.isValidIdCard(tempResult)) {
                isValidRecognized = true;
            }
        }
        return isValidRecognized;
    }
    /**
     * A new engine is initialised for each call and released by end afterwards. It reads an
     * ARGB_8888 copy so the caller's bitmap is left as it is; the copy is recycled once the text
     * has been read.
     */
    protected String recognizeText(Bitmap bitmap ,String defaultLanguage){
        TessBaseAPI baseApi = new TessBaseAPI();
        baseApi.init(getStoragePath(), defaultLanguage);  
        Bitmap currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        baseApi.setImage(currentBitmap);  
        String utf8Text = baseApi.getUTF8Text();  
        currentBitmap.recycle();  
        baseApi.clear();  
        baseApi.end();  
        return utf8Text; 
    }
    /**
     * Returns the external storage root when storage is mounted. Tesseract uses it as the data
     * path, so the language files must sit in a tessdata folder there.
     */
    private String getStoragePath() {
        File storageDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            storageDir = Environment.getExternalStorageDirectory();
        }
        return storageDir.toString();
    }
    /**
     * Returns null when the URI cannot be opened or decodeStream cannot decode it.
     */
    private Bitmap decodeUriBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Resolving may copy the file, so it runs off the main thread. The result travels through the
     * imagePath field, which the PHOTO_RESOLVE_OVER handler reads on the main thread.
     */
    private void loadImageAsync(final String path) {
        new Thread() {
            public void run() {
                imagePath = resolveImagePath(path);
                CommonUtils.sendMessage(uiHandler, UiHandler.PHOTO_RESOLVE_OVER);// 获得照片的绝对路径
            }

        }. start();
    }

    /**
     * A path containing "SpecialCameraData" is used as it is. Any other existing file goes through
     * GalleryImageSaver.saveChoosePhoto and the returned file's absolute path is used. A missing
     * file yields "", which makes sendPicToWeb ask for a retake.
     */
    private String resolveImagePath(String path) {
        File file = new File(path);
        String photoPath = "";
        if (file.exists()) {
            if (!path.contains("SpecialCameraData")) {//相机图片直接返回，否则走裁切流程
                photoPath = GalleryImageSaver.saveChoosePhoto(WVA.this, path).getAbsolutePath();
            } else {
                photoPath = file.getAbsolutePath();
            }
        } else {
            photoPath = "";
        }
        return photoPath;
    }
    private void handleUpdateResult(int resultCode) {
        // Result 201481 opens updateUrl in a viewer and exits the app. Result 201482 exits only
        // when the upgrade was forced (upgradeType 2). Any other result leaves the page open.
        if (resultCode == 201481) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(updateUrl);
            intent.setData(content_url);
            startActivity(intent);
            AppManager.getInstance().exitApp(this);
        } else if (resultCode == 201482 && upgradeType == 2) {
            AppManager.getInstance().exitApp(this);
        }
    }
    /**
     * Skipped while loading is set. The photo path is sent under the field name the page supplied
     * in uploadFileName. When the network is unavailable the mask is hidden again straight away. A
     * successful thread run ends in EZZSB_SUCCESS or EZZSB_FAIL, whose bundle keys recognizeData
     * and sendError carry the outcome.
     */
    private void uploadForRecognize(final String recognizeFilePath) {
        if (!loading) {
            showLoading();
            Map<String, String> textParams = new HashMap<String, String>();
            textParams.put(uploadFileName, recognizeFilePath);
            if (!CommonUtils.isNetworkAvailable(this)) {
                String cacheTips = getResources().getString(R.string.http_load_cache);
                CommonUtils.showToast(this, getResources().getString(R.string.http_net_unavailable_tips, cacheTips), 1000);
                hideLoading();
            } else {
                RecognizeUploadThread recognizeThread = new RecognizeUploadThread(uiHandler, this, recognizeUrlSuffix, webView.getSettings().getUserAgentString(), APLike.getLoginKey(), textParams);
                recognizeThread.start();
            }
        }
    }
    /**
     * The page receives the recognised text together with the type, so one JavaScript callback
     * serves both recognition paths.
     */
    private void callRecognizeCallback(String tempResult) {
        //传两个参数：识别结果（identifyResult），图片类型（identifyType）
        webView.loadUrl("javascript:identifyImgCallBack('" + tempResult + "','" + recognizeType + "');");
    }
    /**
     * Queries the DATA column of the MediaStore row behind the URI and returns "" when the cursor
     * is empty.
     */
    private String getPathFromUri(Uri uri) {
        String path = "";
        Cursor actualimagecursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA },null, null, null); 
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int cursorCount = actualimagecursor.getCount();
        if (cursorCount > 0 && actualimagecursor.moveToFirst()) {
            path = actualimagecursor.getString(actual_image_column_index);
        }
        return path;
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Each of the three flags that is set calls finish, and
        // the history check below still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(canFinish){
                finish();
            }
            if (isBack) {
                finish();
            }
            if (supplyFinish) {
                finish();
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // 再次清空本次缓存
        webView.clearCache(false);
        // Cookies are synced once more so the login cookie is written out before the activity
        // goes.
        webView.clearHistory();
        CookieSyncManager.getInstance().sync();
        // After this the activity's own code has no handler to post to.
        uiHandler = null;
        // Calls JsBridge.upload with a null URL so that uploadWithParams hides the mask. While
        // loading is set that call does nothing.
        new JsBridge().upload(null, null, null);
        // Paired with registerMessageReceiver in onCreate.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
    /**
     * needMask -65536 starts CA with request 769 for a plain photo. Any other value starts it with
     * 65536 plus recognizeType as both the needMask extra and the request code, so
     * onActivityResult can recover the type.
     */
    private class CameraThread extends Thread {
        private int needMask = -65536;
        public CameraThread(int needMask) {
            this.needMask = needMask;
        }

        @Override
        public void run() {
            Intent intent = new Intent(WVA.this, CA.class);
            if (-65536 == needMask) {
                intent.putExtra("needMask", -65536);
                pickingImage = true;
                startActivityForResult(intent, 769);
            } else {
                int needMaskWithRecognize = 65536 + Integer.parseInt(recognizeType);
                intent.putExtra("needMask", needMaskWithRecognize);
                pickingImage = true;
                startActivityForResult(intent, needMaskWithRecognize);
            }
        }
    }
    private class AlbumPickThread extends Thread {
        @Override
        public void run() {
            // Opens the image picker over external images, and the result returns with request
            // 770.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            pickingImage = true;
            startActivityForResult(intent, 770);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an exit item with id 1. onMenuItemSelected returns false without handling it.
        menu.add(0, 1, 0, R.string.app_exit);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {
        public static final int SHOW_LOADING = 785;
        public static final int HIDE_LOADING = 786;
        public static final int EZZSB_SUCCESS = 787;
        public static final int EZZSB_FAIL = 788;
        public static final int PHOTO_RESOLVE_OVER = 789;
        public static final int COMMIT_SEND = 790;
        public static final int COMMIT_SEND_ERROR = 791;
        public static final int COMMIT_CREATE_ORDER = 792;
        public static final int WechatPay = 807;
        public static final int DOWNLOAD_IMAGE = 808;
        public static final int CALL_PHONE = 816;
        public static final int DOWNFAIIL = 291;//下载小票失败
        public static final int EDownLoadXiaoPiao = 290;//下载小票完成
        public static final int DOWNLOAD_OVER = 20502;//U聊下载完成
        public static final int DOWNLOAD_ERROR = 20503;//U聊下载失败

        private PayReq payReq;
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle data = message.getData();
            switch (message.what) {
                case EDownLoadXiaoPiao:
                {
                    // A non-null file is extracted into fxDir's xiaoPiao folder according to
                    // fileSuffix. Any other suffix only shows a toast and breaks before scanning.
                    // Each extracted file is then announced to the media scanner so it shows up in
                    // the gallery.
                    File file = (File)message.obj;
                    if(file==null){
                        CommonUtils.showToast(WVA.this, "下载小票失败", Toast.LENGTH_SHORT);
                    }else{
                        CommonUtils.showToast(WVA.this, "下载小票成功", Toast.LENGTH_SHORT);
                        String path = AppConfig.fxDir + "xiaoPiao";//解压路径
                        AppConfig.logInfo("zip file location--->"+file.getAbsolutePath());
                        if (TextUtils.equals(fileSuffix, "zip")) {
                            CommonUtils.unzipFile(file.getAbsolutePath(), path);
                        } else if (TextUtils.equals(fileSuffix, "rar")) {
                            try {
                                new com.jieya.cn.RarExtractor().extract(file.getAbsolutePath(), path);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppConfig.logError("unrar file---error--"+e);
                            }
                        } else {
                            CommonUtils.showToast(WVA.this, "暂不支持解压类型", Toast.LENGTH_SHORT);
                            break;
                        }
                        List<String> list = CommonUtils.listFilesRecursively(path);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                WVA.this.sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                        .fromFile(new File(list.get(i)
                                                .toString()))));
                                AppConfig.logInfo("xiapiao location----->" + list.get(i).toString());
                            }
                        } 
                    }
                }
                break;
                case DOWNFAIIL:
                {
                    CommonUtils.showToast(WVA.this, "下载小票失败", Toast.LENGTH_SHORT);
                }
                break;
            case SHOW_LOADING: {
                maskLayout.setVisibility(View.VISIBLE);
            }
            break;
            case HIDE_LOADING: {
                maskLayout.setVisibility(View.GONE);
            }
            break;
            // Type "1" results come from the local OCR thread in obj, while server results arrive
            // in the recognizeData bundle key.
            case EZZSB_SUCCESS: {
                if ("1".equals(recognizeType)) {
                    String tempResult = (String) message.obj;
                    callRecognizeCallback(tempResult);
                } else {
                    String tempResult = (String) data.get("recognizeData");
                    callRecognizeCallback(tempResult);
                }
                hideLoading();
            }
            break;
            case EZZSB_FAIL: {
                hideLoading();
                // The failure text is taken from the same source as on success: obj for local OCR,
                // and the sendError bundle key for the server.
                if ("1".equals(recognizeType)) {
                    String tempResult = (String) message.obj;
                    String sendErrorMsg2 = getResources().getString(R.string.recognize_pic_failed, tempResult);
                    CommonUtils.showMessageDialog(WVA.this, sendErrorMsg2);
                } else {
                    String sendError = (String) data.get("sendError");
                    String sendErrorMsg = getResources().getString(R.string.recognize_pic_failed, sendError);
                    CommonUtils.showMessageDialog(WVA.this, sendErrorMsg);
                }
            }
            break;
            case PHOTO_RESOLVE_OVER: {
                // A photo requested through uploadfxcx sends its Base64 data and consumes the
                // flag. Otherwise the page gets the path and recognizeType, which is how photos
                // from the sample dialogs of messages 772 and 774 reach it.
                if (waitingPhoto) {
                    waitingPhoto = false;
                    sendPicToWeb();
                }else{
                    webView.loadUrl("javascript:picCallBack('" + imagePath + "','" + recognizeType + "')");
                }
            }
            break;
            case COMMIT_SEND: {
                String responseData = (String) data.get("resData");
                handleSendResponse(responseData);
                hideLoading();
            }
            break;
            case COMMIT_SEND_ERROR: {
                String sendError = (String) data.get("sendError");
                String sendErrorMsg = getResources().getString(R.string.http_data_send_failed, sendError);
                Toast.makeText(WVA.this, sendErrorMsg, Toast.LENGTH_SHORT).show();
                webView.loadUrl("javascript:commitResponse('FAILED')");// 提交失败，更改按钮状态继续提交
                hideLoading();
            }
            break;
            // dataFromPage is colon-separated and must have nine fields: status ("0000" to pay),
            // nonce, partner id, sign, prepay id, timestamp, app id, order number and amount. Any
            // other count does nothing. A missing client, or one whose supported API is below the
            // constant checked here, only shows a toast.
            case WechatPay: {
                String params = data.getString("dataFromPage");
                String uData[];
                Log.e("data wei xin", String.valueOf(params));
                if (!TextUtils.isEmpty(params)) {
                    uData = params.split(":");
                } else {
                    Toast.makeText(WVA.this, WVA.this.getResources().getString(R.string.app_tip_server_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uData.length == 9) {
                    wxApi = WXAPIFactory.createWXAPI(WVA.this, null);
                    if (wxApi != null) {
                        wxApi.registerApp(uData[6]);
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(WVA.this, WVA.this.getResources().getString(R.string.app_tip_no_client), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (wxApi.getWXAppSupportAPI() < 0x22000001) {
                        Toast.makeText(WVA.this, WVA.this.getResources().getString(R.string.app_tip_low_client), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (TextUtils.equals(uData[0], "0000")) {
                            payReq = new PayReq();
                            PayReq req = new PayReq();
                            req.nonceStr = uData[1];
                            req.partnerId = uData[2];
                            req.sign = uData[3];
                            req.prepayId = uData[4];
                            req.timeStamp = uData[5];
                            req.appId = uData[6];
                            req.packageValue = "Sign=WXPay";
                            // Order number and amount are stored through APLike before the request
                            // is sent.
                            APLike.setOrderNo(WVA.this, uData[7]);
                            APLike.setAmount(WVA.this, uData[8]);
                            wxApi.sendReq(req);
                        } else {
                            Toast.makeText(WVA.this, WVA.this.getResources().getString(R.string.app_tip_order_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
            break;
            case DOWNLOAD_IMAGE: {
                String imageUrl = (String) data.get("image_url");
                // image_url is relative to agentBaseUrl.
                downloadImage(AppConfig.agentBaseUrl + imageUrl);
            }
            break;
            case 809: {
                // dataFromPage is "|"-separated with at least five fields. Field 3 is the package
                // that CommonUtils.openLink tries to open, and when that returns false, field 4 is
                // opened with ACTION_VIEW.
                String recData = data.getString("dataFromPage");
                String[] uData = recData.split("\\|");
                String pkgName = uData[3];
                boolean isInstalled = CommonUtils.openLink(WVA.this, pkgName);
                Log.e("fk", "uData[4]==" + uData[4] + "  uData[3]==" + uData[3]);
                if (!isInstalled) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uData[4]));
                    startActivity(installIntent);
                }
            }
            break;
            case CALL_PHONE: {
                String recData = data.getString("dataFromPage");
                String[] uData = recData.split("\\|");
                // ACTION_DIAL only fills in field 2 in the dialer and leaves placing the call to
                // the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uData[2]));
                startActivity(intent);
            }
                break;
            case 784: {
                Intent inte = new Intent(WVA.this, HA.class);
                inte.putExtra("url", data.getString("dataFromPage"));
                startActivity(inte);
            }
            break;
            case DOWNLOAD_OVER:
                CommonUtils.dismissProgressDialog();
                // A non-null file means the download finished, and the APK saved in upchatDir is
                // offered for install.
                File file = (File)message.obj;
                if (file != null) {
                    CommonUtils.showToast(WVA.this, "下载成功", Toast.LENGTH_SHORT);
                    installUpdateApk();
                } else {
                    CommonUtils.showToast(WVA.this, "下载U聊失败", Toast.LENGTH_SHORT);
                }
                break;
            case DOWNLOAD_ERROR:
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(WVA.this, "下载U聊失败", Toast.LENGTH_SHORT);
                break;
            // Messages 772 and 774 both map imaID through getImageId to the dialog's sample type.
            // The dialog's camera button still takes a plain 769 photo, and recognizeType reaches
            // the page only as the second argument of picCallBack.
            case 772:{
                recognizeType = data.getString("dataFromPage");
                int instructionType = getImageId(data.getString("imaID"));
                dialog = new CameraSampleDialog(WVA.this, R.style.MyDialogs, instructionType);
                dialog.show();
            }
                break;
            case 773:{
                recognizeType = data.getString("dataFromPage");
                recognizeUrlSuffix = data.getString("recognizeUrlSuffex");
                uploadFileName = data.getString("uploadFileName");
                // Starts the recognition camera directly, with request code 65536 plus
                // recognizeType.
                if (!pickingImage) {
                    new CameraThread(65536).start();
                }
            }
            break;
            case 774: {
                recognizeType = data.getString("dataFromPage");
                int instructionType = getImageId(data.getString("imaID"));
                dialog = new CameraSampleDialog(WVA.this, R.style.MyDialogs, instructionType);
                dialog.show();
            }
            break;
            case COMMIT_CREATE_ORDER:
                // A missing order number gives an empty cNo.
                String str = (String) (message.obj==null?"":message.obj);
                webView.loadUrl(AppConfig.agentBaseUrl + "customerList?cNo="+str);
                break;
            case 775:
                //合同签约
                Intent intentElecSign = new Intent(WVA.this, EP.class);
                // The whole bundle from the page is forwarded as extras, here and in case 12401.
                intentElecSign.putExtras(data);
                startActivity(intentElecSign);
                break;
            case 12401:
                //合同预览
                Intent intentDataUpload = new Intent(WVA.this, EPP.class);
                intentDataUpload.putExtras(data);
                startActivity(intentDataUpload);
                break;
            case 776:
                startUpgrade(data.getString("dataFromPage"));
                break;
            case 777:
                // The static isVisible flag on SIA keeps a second copy from being started while
                // one is showing.
                if (!SIA.isVisible) {
                    Intent intent = new Intent(WVA.this, SIA.class);
                    intent.putExtra("imagePath", data.getString("dataFromPage"));
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    }
    /**
     * Methods run on the WebView's bridge thread and always return true, whether or not the work
     * was started.
     */
    public class JsBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean upload(String urlStr, String pno, String params) {
            // Uploads requested while another is running are dropped.
            if (!loading) {
                uploadWithParams(urlStr, pno, params);
            }
            return true;
        }
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean uploadfxcx(String countPic1) {
            // A non-numeric count keeps the previous countPic, and the dialog is still shown.
            try {
                countPic = Integer.parseInt(countPic1);   
            } catch (Exception e) {
                AppConfig.logError("countPic---err---"+e.getMessage());
            }
            showCameraDialog();
            return true;
        }
        
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean downloadTicket(String url) {
            startTicketDownload(url);
            return true;
        }
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean proNewAddMer(String newStep) {
            handleNavigation(newStep);
            return true;
        }

    }
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        // 提高Action优先级，收到消息后进行处理
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        // Intents with this action carry url, title and similar extras that handleIntent loads
        // into this page.
        filter.addAction("com.lefu.pai.main.message");
        // sent sticky by the me tab's clear cache, so it reaches the next page opened
        filter.addAction("com.telterix.CheersApp.clearWebViewCache");
        // only the app's own broadcasts reach it, where the system can tell (Android 13 on)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache action is handled first and returns. Any other action reloads only when a
            // url extra is present and is ignored otherwise.
            if ("com.telterix.CheersApp.clearWebViewCache".equals(intent.getAction())) {
                // found by id: a sticky broadcast may come while onCreate registers, before webView is set
                ((WebView) findViewById(R.id.wv_01)).clearCache(true);
                return;
            }
            if (intent.getStringExtra("url") != null) {
                handleIntent(intent);
            }
        }
    }
    /**
     * Uses the same URL rules as onCreate. It also resets isBack, canFinish and supplyFinish from
     * this intent, so flags left by an earlier intent are cleared whenever the new one omits them.
     */
    private void handleIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        messageId = intent.getStringExtra("messageId");
        titleView = (TextView) findViewById(R.id.h_header_title);
        isBack = intent.getBooleanExtra("isBack", false);
        canFinish = intent.getBooleanExtra("canFinish", false);
        supplyFinish = intent.getBooleanExtra("zzbcFinish", false);
        if (TextUtils.isEmpty(messageId)) {
            if (url.contains("http")) {
                titleView.setText(title);
                webView.loadUrl(url);
            } else {
                titleView.setText(title);
                webView.loadUrl(AppConfig.agentBaseUrl + url);
            }
        } else {
            titleView.setText("消息详情");
            webView.loadUrl(AppConfig.agentBaseUrl + url + "?messageId=" + messageId);
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the launching intent.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Maps the page's imaID to a CameraSampleDialog type: "open_camera@file34" gives 2, whose
     * sample image is sfz_fm. Empty or unknown values give 0, the layout with no sample image.
     */
    private int getImageId(String type) {
        int instructionType = 0;
        if (!TextUtils.isEmpty(type)) {
            if ("open_camera@file29".equals(type)) {
                instructionType = 1;
            } else if ("open_camera@file34".equals(type)) {
                instructionType = 2;
            } else if ("open_camera@file1".equals(type)) {
                instructionType = 3;
            } else if ("open_camera@file40".equals(type)) {
                instructionType = 4;
            } else if ("open_camera@file5".equals(type)) {//开户许可证
                instructionType = 5;
            } else if ("open_camera@file4".equals(type)) {//身份证正面
                instructionType = 6;
            }
        }
        return instructionType;
    }
    Handler imageHandler = new Handler(){

        public void handleMessage(Message msg) {
            // Code 1 carries the decoded bitmap, or null when the file could not be decoded. Code
            // 2 reports an HTTP status other than 200.
            Bitmap bmp = (Bitmap) msg.obj;
            switch (msg.what) {
            case 1://下载成功，保存图片到相册中
                if (bmp != null) {
                    saveToAlbum(WVA.this, bmp);
                    Toast.makeText(WVA.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(WVA.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                Toast.makeText(WVA.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private void downloadImage(final String urlPath) {
            // The cache file is named by the last path segment, so agentBaseUrl + "img/qr.png" is
            // cached as qr.png. A cached copy is saved to the album again without going to the
            // network.
            File dir = getCacheDir();
            final File file = new File(dir, getFileName(urlPath));
            if (file.exists()) {// 已存在，直接保存
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            AppConfig.logError("file.getAbsolutePath()----->"+file.getAbsolutePath()+ "---getCacheDir()---->"+getCacheDir());
            Message msg = new Message();
            msg.obj = bmp;
            msg.what = 1;
            imageHandler.sendMessage(msg);
            } else {//下载
            new Thread() {

            public void run() {
            try {
                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Both connecting and reading stop after 8000 ms, and only a 200 response is
                // written to the cache.
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    byte[] bts = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = is.read(bts)) != -1) {
                    fos.write(bts, 0, len);
                    }
                    fos.close();
                    
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    
                    // 将获取的图片存储转储
                    Message msg = new Message();
                    msg.obj = bmp;
                    msg.what = 1;
                    imageHandler.sendMessage(msg);
                    
                } else {
                    imageHandler.sendEmptyMessage(2);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }

            }.start();
        }
    }
    /**
     * Writes the bitmap as a quality-100 JPEG named with the current milliseconds plus
     * "qr_image.jpg" into a folder under the external storage root. It then inserts that file into
     * MediaStore and broadcasts a scan request so the gallery lists it.
     */
    protected void saveToAlbum(Context context, Bitmap bitmap) {
        //首先保存图片
    File appDir = new File(Environment.getExternalStorageDirectory(), "LeFuBao");
    if (!appDir.exists()) {
    appDir.mkdir();
    }
    String fileName = System.currentTimeMillis() + "qr_image.jpg";
    File file = new File(appDir, fileName);
    try {
    FileOutputStream fos = new FileOutputStream(file);
    if(bitmap!=null){
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    }
    fos.flush();
    fos.close();
    } catch (FileNotFoundException e) {
    e.printStackTrace();
    } catch (IOException e) {
    e.printStackTrace();
    }

        //把文件插入到系统图库
    try {
    MediaStore.Images.Media.insertImage(context.getContentResolver(),
    file.getAbsolutePath(), fileName, null);
    } catch (FileNotFoundException e) {
    e.printStackTrace();
    }

    //保存图片后发送广播通知更新数据库
    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
    }
    /**
     * Returns the text after the last "/", so "a/b/c.png" gives "c.png"; a string with no slash is
     * returned whole.
     */
    public String getFileName(String pathandname){  
        int start=pathandname.lastIndexOf("/");  
        if(start!=-1){  
            return pathandname.substring(start+1);  
        }else{  
            return pathandname;  
        }  
    }
    private void installUpdateApk() {
        File file = new File(AppConfig.upchatDir + "upchat.apk");
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
