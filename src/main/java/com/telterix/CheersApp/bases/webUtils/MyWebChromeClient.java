/*
 * Handles the dialogs, console messages, load progress and title events of a WebView for an
 * Activity, turning specially formatted alert and confirm texts from the page into Handler
 * messages. onJsAlert and onJsConfirm test the text against fixed keywords in a set order. A match
 * packs fields of the text into a Bundle and posts it to the Handler passed in, and any unmatched
 * text is shown in a native dialog. Every path ends by confirming or cancelling the JsResult,
 * because returning true tells the WebView the dialog is handled here and the page's script waits
 * for that answer. Progress updates drive both the supplied ProgressBar and the window progress
 * feature.
 */
package com.telterix.CheersApp.bases.webUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.models.WVA;

/**
 * webview <br>
 * 引导、拍照以及弹框和进度条设置
 */
public class MyWebChromeClient extends WebChromeClient {
    /**
     * The Activity supplies the dialog context, error page loading and window title, and the
     * Handler receives every command parsed from page dialogs.
     */
    private Activity act;
    private Handler mHandler;
    /**
     * Shown while a page loads and hidden when progress reaches 100; it must be non-null, since
     * onProgressChanged uses it without a check.
     */
    ProgressBar progressBar;
    public MyWebChromeClient(Activity activity,Handler handler, ProgressBar progressBar){
        this.act=activity;
        this.mHandler=handler;
        this.progressBar=progressBar;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
        if (ConsoleMessage.MessageLevel.ERROR.compareTo(level) == 0) {
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * js的alert
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Branches are tried in order, so the exact text error_undefined wins over the keyword
        // checks, and any text containing html loads an error page before the qrcode check is
        // reached.
        if(!TextUtils.isEmpty(message)){
            AppConfig.logInfo("message++++++"+message);
            if("error_undefined".equals(message)){
                // Loads the error page with code -2 and confirms so the waiting script resumes.
                CommonUtils.loadErrorPage(act,view,-2);
                result.confirm();
            }else if(message.contains("html")){
                CommonUtils.loadErrorPage(act,view,-7);
                result.confirm();
            }else if(message.contains("qrcode") && message.split(":").length > 2){
                String[] strTop=message.split(":");
                Message msg=new Message();
                msg.what= 808;
                Bundle bundle= new Bundle();
                bundle.putString("image_url",strTop[2]);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                result.confirm();
            }else {
                // Any other alert text is shown in a non-cancelable dialog, so OK is the only way
                // out, and it confirms the result and releases the script.
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("提示您：");
                builder.setMessage(message);
                builder.setPositiveButton(R.string.dialog_ok,new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        }else{
            // Empty text still needs confirming, otherwise the page would stay blocked on its
            // alert.
            result.confirm();
        }
        // True tells the WebView not to show its own alert, leaving the result to the branches
        // above.
        return true;
    }

    /**
     * js的confirm，按消息内容分发动作
     */
    @Override
    public boolean onJsConfirm(final WebView webView, String url, final String message, final JsResult result) {
        // Keywords are matched with contains, not as prefixes, and the first match in this order
        // wins; e.g. a text holding both open_camera@ and html is treated as a camera request.
        if(!TextUtils.isEmpty(message)){
            if(message.contains("open_camera@")){//拍照
                // replace removes every occurrence of the marker, leaving the page data, while the
                // full original text is also passed as imaID.
                String pageData=message.replace("open_camera@","");
                Message msg=new Message();
                msg.what= 772;
                Bundle bundle= new Bundle();
                bundle.putString("dataFromPage", pageData);
                bundle.putString("imaID", message);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                result.confirm();
            }else if(message.contains("refresh@main")){//判断重载主页面值变量
                AppConfig.logInfo("AP.isRefMain-----");
                APLike.isRefMain=true;
                result.confirm();
            }else if(message.contains("identifyImg@")){//拍照功能加形状识别
                // split drops trailing empty fields, so identifyImg@data@suffix@ yields three
                // parts and is ignored, while identifyImg@data@suffix@name yields exactly four and
                // is sent as code 773.
                String[] data =message.split("@");
                /**
                 * 数组 data 内容
                 * data[0] 前缀 identifyImg
                 * data[1] 页面传来的数据
                 * data[2] 识别url的后缀
                 * data[3] 上传图片名
                 * **/
                if(data.length == 4 ){
                    AppConfig.logInfo(" take photo with  mask ... ");
                    Message msg=new Message();
                    msg.what= 773;
                    Bundle bundle= new Bundle();
                    bundle.putString("dataFromPage", data[1]);
                    bundle.putString("recognizeUrlSuffex", data[2]);
                    bundle.putString("uploadFileName", data[3]);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                // Confirmed whether or not the field count matched, so a request with the wrong
                // number of fields is dropped without notice.
                result.confirm();
            }else if(message.contains("sign_contract@")){//电子协议
                Log.i("dianzixieyi", message);
                String[] data =message.split("@");
                // Needs exactly four @-separated fields; e.g. sign_contract@path@cust@contract
                // sends the path, customer and contract values as code 775.
                if(data.length == 4){
                    AppConfig.logInfo("call electric protocol");
                    Message msg=new Message();
                    msg.what= 775;
                    Bundle bundle= new Bundle();
                    bundle.putString("picPath", data[1]);//电子协议地址
                    bundle.putString("customerNo", data[2]);//用户id
                    bundle.putString("contractNo", data[3]);//合同
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                result.confirm();
            }else if(message.contains("show_sign_pic@")){
                String[] data =message.split("@");
                // Only the form show_sign_pic@path, with a single field after the marker, is
                // forwarded.
                if(data.length == 2){
                    AppConfig.logInfo("call electric protocol preview");
                    Message msg=new Message();
                    msg.what= 12401;
                    Bundle bundle= new Bundle();
                    bundle.putString("picPath", data[1]);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                result.confirm();
            }else if(message.contains("check_version@")){//检测版本信息
                String pageData=message.replace("check_version@","");
                // A marker with nothing after it sends no message but is still confirmed; the
                // show_img, open_page and payment branches below follow the same rule.
                if(!TextUtils.isEmpty(pageData)){
                    Message msg=new Message();
                    msg.what= 776;
                    Bundle bundle= new Bundle();
                    bundle.putString("dataFromPage", pageData);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                result.confirm();
            }else if(message.contains("show_img@")){//预览图片
                String pageData=message.replace("show_img@","");
                if(!TextUtils.isEmpty(pageData)){
                    AppConfig.logInfo("//预览本地图片");
                    Message msg=new Message();
                    msg.what= 777;
                    Bundle bundle= new Bundle();
                    bundle.putString("dataFromPage", pageData);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                result.confirm();
            }else if(message.contains("open_page@")){//跳转其他页面
                String pageStr=message.replace("open_page@","");
                if(!TextUtils.isEmpty(pageStr)){
                    Message msg=new Message();
                    msg.what= 784;
                    Bundle bundle= new Bundle();
                    bundle.putString("dataFromPage", pageStr);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                result.confirm();
            }else if(message.contains("java:web:微信支付:")){//拉起微信支付
                // Everything after the payment marker is forwarded unchanged as code 807.
                String payStr=message.replace("java:web:微信支付:","");
                if(!TextUtils.isEmpty(payStr)){
                    Message msg=new Message();
                    msg.what= 807;
                    Bundle bundle= new Bundle();
                    bundle.putString("dataFromPage", payStr);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                result.confirm();
            }else if(message.contains("java|app|uchat")){//聊天界面
                // Chat and call requests forward the whole message text, marker included, for the
                // handler to parse.
                Message msg=new Message();
                msg.what= 809;
                Bundle bundle= new Bundle();
                bundle.putString("dataFromPage", message);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                result.confirm();
            }else if(message.contains("java|call")){//打电话界面
                Message msg=new Message();
                msg.what= 816;
                Bundle bundle= new Bundle();
                bundle.putString("dataFromPage", message);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                result.confirm();
            }else if(message.contains("html")){
                CommonUtils.loadErrorPage(act,webView,-7);
                result.confirm();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("提示您：");
                // The exact text logout swaps in a localized confirmation string instead of
                // showing the raw word.
                if("logout".equals(message)){//退出
                    builder.setMessage(R.string.app_logout_acqure);
                }else{
                    builder.setMessage(message);
                }
                builder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        if("logout".equals(message)){
                            // Only on OK after logout: sets the shared WVA.photoBusy flag, drops
                            // the in-memory cache (false keeps disk files), clears back/forward
                            // history and flushes cookies before the script continues.
                            WVA.photoBusy=true;
                            webView.clearCache(false);
                            webView.clearHistory();
                            CookieSyncManager.getInstance().sync();
                        }
                        result.confirm();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button reports cancel, so the page's confirm() call returns
                        // false.
                        result.cancel();
                        result.confirm();
                    }
                });
                // Non-cancelable, so the dialog can only close through a button that settles the
                // result.
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        }else{
            result.confirm();
        }
        return true;
    }


    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {

        // Prompts are always shown as a custom dialog with the message and default value filled
        // in; OK returns the edited text, while Cancel or dismissing returns null to the script
        // through cancel.
        final View v = LayoutInflater.from(act).inflate(R.layout.wv_dialog_prom, null);
        ((TextView) v.findViewById(R.id.text_view_prom)).setText(message);
        ((EditText) v.findViewById(R.id.edit_text_prom)).setText(defaultValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("带输入的对话框");
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 输入信息
                String value = ((EditText) v.findViewById(R.id.edit_text_prom)).getText().toString();
                // 触发确定按钮
                result.confirm(value);
            }
        });
        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 触发取消按钮
                result.cancel();
            }
        });
        // Needed because this dialog stays cancelable; without it a back-press dismissal would
        // leave the prompt unanswered.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // 触发取消事件
                result.cancel();
            }
        });
        builder.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden; any lower value shows it again if needed and sets its level,
        // so a new load after a finished one brings the bar back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
        // The window progress feature uses a 0 to 10000 scale, so page progress is multiplied by
        // 100; e.g. 45 becomes 4500 and 100 becomes 10000, which ends the bar.
        act.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,newProgress*100);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The Activity title follows the title of each loaded page.
        act.setTitle(title);
        super.onReceivedTitle(view, title);
    }

}
