/*
 * Asks the server whether a newer app version exists and, if so, opens the download screen.
 * onHandleIntent starts a thread that posts the version code, OS type and login key, parses the
 * JSON reply into an UpdateInfo and sends it to updateHandler. The handler runs on the main
 * thread. On failure it shows the server message; on success it waits three seconds and calls
 * showUpdateUi, which picks forced or optional mode from checkStatus and then stops the service.
 * The updateInfo field is written by both the worker thread and the handler.
 */
package com.telterix.CheersApp.bases.upgrade.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.upgrade.model.UpdateInfo;
import com.telterix.CheersApp.bases.upgrade.ui.activity.NewUIAppUpdate;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.bases.APLike;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新服务，检查是否有新的版本需要更新
 */
public class UpdateService extends IntentService {

    private UpdateInfo updateInfo = null;  //检查更新后返回的信息

    private boolean checking = false;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The request runs on its own thread, so onHandleIntent returns at once; results come back
        // only as messages to updateHandler.
        new Thread(){
            public void run(){
                try {
                    Map params = new HashMap<>();
                    params.put("appVersion", APLike.getversonCode());
                    params.put("osType", "ANDROID");
                    params.put("loginKey", APLike.getLoginKey());
                    String jsonResult = HttpUtils.postText(params, APLike.getLoginKey(),
                            AppConfig.agentBaseUrl + "recommender/versionCheck");

                    updateInfo = JsonResponseParser.parseUpgradeInfo(jsonResult);
                    // Message 32769 carries the parsed UpdateInfo as its object; any exception
                    // during the request or parsing sends 32770 with no object instead.
                    CommonUtils.sendMessage(updateHandler, 32769, updateInfo);
                } catch (Exception e) {
                    CommonUtils.sendMessage(updateHandler, 32770);
                }
            }
        }.start();
    }

    //检查更新完毕后的处理
    private Handler updateHandler = new Handler() {
        // The handler is built while the service is constructed on the main thread, so it is bound
        // to the main looper and the toast and activity start below run there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 32769:
                    updateInfo = (UpdateInfo)msg.obj;
                    Log.e("fk","updatePath=="+updateInfo.updatePath+"  checkStatus=="+updateInfo.checkStatus);
                    // Only resultCode "0" counts as a successful check; any other code shows the
                    // server's message as a short toast.
                    if ("0".equals(updateInfo.resultCode)) {
                        //3秒后显示升级提示, 主线程不等待
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateUi();
                            }
                        }, 3000);
                    } else {
                        CommonUtils.showToast(UpdateService.this, updateInfo.message, Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private void showUpdateUi(){
        if(updateInfo != null){
            Log.e("fk","result.checkStatus=="+updateInfo.checkStatus);

            //检查更新完成 后续处理
            if ("1".equals(updateInfo.checkStatus)) {
                // checkStatus "1" opens the download screen in optional mode (status false), and
                // "2" below opens it in forced mode (status true); any other value opens nothing.
                Intent intent = new Intent(this, NewUIAppUpdate.class);
                intent.putExtra("status", false);
                // NEW_TASK is required because the activity is started from a Service context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", updateInfo.updatePath);
                intent.putExtra("description",updateInfo.description);
                startActivity(intent);
            } else if ("2".equals(updateInfo.checkStatus)) {
                Intent intent = new Intent(this, NewUIAppUpdate.class);
                intent.putExtra("status", true);
                intent.putExtra("url", updateInfo.updatePath);
                intent.putExtra("description",updateInfo.description);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        //检查完毕后，停止服务
        stopSelf();
    }


}
