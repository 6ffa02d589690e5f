/*
 * Runs a two-step server check on top of the parent liveness screen. When b(detectionResult) hands
 * over captured image bytes, a worker thread posts an identity request; its JSON reply comes back
 * through the Handler on the main thread. That reply supplies faceCode and databaseImageContent,
 * which a second worker thread sends with the image for comparison. The activity finishes with
 * RESULT_OK only when both replies carry code "0000". Each failure finishes with RESULT_CANCELED
 * and an "errorCode" extra. Nulling the Handler in onDestroy makes postHandlerMessage drop replies
 * that arrive late.
 */
package com.cytalin.liveness.sample;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cytalin.liveness.sample.utils.ParamBean;
import com.cytalin.liveness.sample.utils.RequestHelper;
import com.cytalin.liveness.sample.utils.SignUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers read the outcome from the result code and, on failure, from the "errorCode" extra and
 * sometimes "errorMsg", all set on the activity's own launching intent.
 */
public class SampleLivenessActivity extends LivenessDetectionMainActivity {
    public static final String TAG = SampleLivenessActivity.class.getSimpleName();
    private Handler handler;
    private static final int LIVENESS_DETECTION_SUCCESS = 30099;
    /**
     * Set in b(detectionResult) and read in requestImageContrast, where it is Base64-encoded as
     * query_image_package.
     */
    private byte[] imageBytes;


    private ProgressDialog progressDialog;
    /**
     * Filled only from a successful identity reply, before requestImageContrast reads it.
     */
    private String faceCode;
    private String databaseImageContent;

    private ParamBean paramBean;

    private static String encryptionPicPath = Environment.getExternalStorageDirectory().toString() +
            File.separator + "encryptionpic.txt";
    /**
     * The four message codes are distinct values, so the Handler switch can tell the worker-thread
     * outcomes apart.
     */
    private static final int ID_VERIFICATION_INFO = 30096;
    private static final int ID_NET_ERROR = 30097;
    private static final int IMAGE_CONTRAST_NET_ERROR = 30098;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the main thread, so every case runs there even though the requests are posted
        // from worker threads.
        handler = new Handler() {
            public void handleMessage(android.os.Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case ID_VERIFICATION_INFO:
                        // Every reply takes the loading dialog down, as the comparison reply does;
                        // the comparison shows its own.
                        RequestHelper.hideLoading();
                        try {
                            // A missing "code" or "msg" key throws JSONException as well, so any
                            // reply without them takes the catch branch.
                            JSONObject jsonObject = new JSONObject((String) message.obj);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // On "0000", the data fields must be stored before
                            // requestImageContrast runs, because that method reads them straight
                            // into its parameters.
                            if ("0000".equals(code)) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                faceCode = dataJsonObject.getString("faceCode");
                                databaseImageContent = dataJsonObject.getString("databaseImageContent");

                                requestImageContrast();
                            } else {
                                // The reply message decides the error: a msg containing the given
                                // phrase becomes out_limit_error and is passed on as errorMsg;
                                // anything else becomes ID_verification_error.
                                Intent intent=getIntent();
                                if(!TextUtils.isEmpty(msg)&&msg.contains("认证次数")){
                                    intent.putExtra("errorCode","out_limit_error");
                                    intent.putExtra("errorMsg",msg);
                                }else {
                                    intent.putExtra("errorCode","ID_verification_error");
                                }
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed reply only shows a toast; no result is set and the
                            // activity stays open.
                            Toast.makeText(SampleLivenessActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case ID_NET_ERROR:
                        RequestHelper.hideLoading();
                        // message.obj holds the caught exception here, but only the fixed error
                        // code reaches the caller.
                        Intent intent=getIntent();
                        intent.putExtra("errorCode","Net_error");
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        break;
                    case IMAGE_CONTRAST_NET_ERROR:
                        RequestHelper.hideLoading();
                        Intent intent2=getIntent();
                        intent2.putExtra("errorCode","Net_error");
                        setResult(RESULT_CANCELED, intent2);
                        finish();
                        break;
                    case LIVENESS_DETECTION_SUCCESS:
                        RequestHelper.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject((String) message.obj);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if ("0000".equals(code)) {
                                // Success returns no intent, so no extras reach the caller on this
                                // path.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Intent intent1=getIntent();
                                if(!TextUtils.isEmpty(msg)&&msg.contains("认证次数")){
                                    intent1.putExtra("errorCode","out_limit_error");
                                    intent1.putExtra("errorMsg",msg);
                                }else {
                                    intent1.putExtra("errorCode","image_contrast_error");
                                }
                                setResult(RESULT_CANCELED, intent1);
                                finish();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(SampleLivenessActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                        }
                        break;
                }


            }
        };
        // Later steps dereference paramBean without a null check, so the launching intent must
        // carry a ParamBean under "paramBean".
        paramBean = (ParamBean) getIntent().getSerializableExtra("paramBean");

    }

    @Override
    public void a() {
        super.a();
        // The parent's a() runs first, then its b(); nothing else is added.
        super.b();
    }

    @Override
    public void a(Throwable t) {
        // The toast is shown after the parent's own handling of the throwable.
        super.a(t);
        Toast.makeText(this, "无法初始化活体检测", Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void b(final com.cytalin.face.livenessdetectorsdk.a.a.e detectionResult) {
        super.b(detectionResult);
        // The bytes are kept before validation, so they are ready once the identity reply triggers
        // the comparison.
        imageBytes = detectionResult.a;

        // The identity request starts only when validateParams returns true.
        if (validateParams(paramBean)) {
            requestIdVerification();
        }
    }

    @Override
    public void a(int resultCode, com.cytalin.face.livenessdetectorsdk.a.a.e detectionResult) {
        super.a(resultCode, detectionResult);
        // Only a toast is added here; no result is set and finish() is not called.
        Toast.makeText(SampleLivenessActivity.this, "活体检测失败", Toast.LENGTH_LONG).show();
    }

    private void requestIdVerification() {
        RequestHelper.showLoading(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("source", paramBean.getSource());
                    // An empty customerNo means the request identifies the person by citizenId and
                    // name; otherwise customerNo alone is sent and those two are left out.
                    if (TextUtils.isEmpty(paramBean.getCustomerNo())) {
                        params.put("citizenId", paramBean.getCitizenId());
                        params.put("name", paramBean.getName());
                    } else {
                        params.put("customerNo", paramBean.getCustomerNo());
                    }

                    params.put("loginKey", paramBean.getLoginKey());
                    // The signature is computed over the map before "sign" is added, so it covers
                    // source, the identity fields and loginKey but not itself.
                    String sign = SignUtils.sign(params);
                    params.put("sign", sign);

                    String result = RequestHelper.post(params, paramBean.getIdentityUrl());
                    // Only the reply length is logged, with 0 for a null reply.
                    Log.e("face", "身份证请求下来的数据＝＝＝＝＝" + (result == null ? 0 : result.length()));
                    // An empty or null reply is not sent to the Handler; the thread sets the
                    // cancel result itself.
                    if (!TextUtils.isEmpty(result))
                        postHandlerMessage(handler, ID_VERIFICATION_INFO, result);
                    else {
                        RequestHelper.hideLoading();
                        Intent intent = getIntent();
                        intent.putExtra("errorCode","ID_verification_error");
                        setResult(RESULT_CANCELED,intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("face", "=====Exception=====" + e);
                    // Any exception, including one from signing, reaches the Handler as
                    // ID_NET_ERROR.
                    postHandlerMessage(handler, ID_NET_ERROR, e);
                }
            }
        }).start();

    }


    private void requestImageContrast() {
        RequestHelper.showLoading(this);

        Map<String, String> params = new HashMap<>();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        params.put("query_image_package", Base64.encodeToString(imageBytes, Base64.NO_WRAP));
        params.put("database_image_content", databaseImageContent);
        params.put("query_image_type", "301");
        params.put("database_image_type", "101");
        params.put("true_negative_rate", "99.9");
        params.put("query_image_detection_mode", "1");
        params.put("max_faces_allowed", "1");
        params.put("faceCode", faceCode);


        // Unlike the identity request, source here is a fixed string rather than paramBean's
        // value.
        params.put("source", "示例应用");

        params.put("loginKey", paramBean.getLoginKey());


        try {
            // Signing runs on the calling thread; if it throws, the stack trace is printed and the
            // request is sent without a "sign" entry.
            String sign = SignUtils.sign(params);
            params.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("face", "========url====" + paramBean.getContrastUrl());
                    // postRaw sends the request and readResult turns its response into the string
                    // the Handler parses.
                    String resultSting = RequestHelper.readResult(RequestHelper.postRaw(params, paramBean.getContrastUrl()));
                    Log.e("face", "===============" + resultSting);
                    if (!TextUtils.isEmpty(resultSting))
                        postHandlerMessage(handler, LIVENESS_DETECTION_SUCCESS, resultSting);
                    else {
                        // An empty reply sets image_contrast_error directly on this worker thread,
                        // not through the Handler.
                        RequestHelper.hideLoading();
                        Intent intent = getIntent();
                        intent.putExtra("errorCode","image_contrast_error");
                        setResult(RESULT_CANCELED,intent);
                        finish();
                    }
                    Log.e("face", resultSting);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("face", "===============" + e.getMessage());
                    // Any exception during the post or read reaches the Handler as
                    // IMAGE_CONTRAST_NET_ERROR.
                    postHandlerMessage(handler, IMAGE_CONTRAST_NET_ERROR, e);
                }
            }
        }).start();

    }

    /**
     * 将异步得到的消息发送到消息队列中
     *
     * @param handler  消息处理器
     * @param messType 消息类型
     * @param obj      消息携带的数据对象
     */
    public static void postHandlerMessage(Handler handler, int messType, Object obj) {
        // A null handler, as left by onDestroy, makes the call return without sending anything.
        if (handler != null) {
            android.os.Message message = new android.os.Message();
            message.what = messType;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes later postHandlerMessage calls from running worker threads do
        // nothing.
        handler = null;
    }

    private boolean validateParams(ParamBean paramBean) {
        // The checks form one else-if chain, so only the first empty field among customerNo,
        // citizenId, loginKey, name, extra and source is set to "", and true is returned. For
        // example, an empty customerNo gives true without the URLs being checked. False is
        // returned only when all six are non-empty and a URL is empty.
        boolean result = true;
        if (TextUtils.isEmpty(paramBean.getCustomerNo())) {
           paramBean.setCustomerNo("");
        } else if (TextUtils.isEmpty(paramBean.getCitizenId())) {
            paramBean.setCitizenId("");
        } else if (TextUtils.isEmpty(paramBean.getLoginKey())) {
            paramBean.setLoginKey("");
        } else if (TextUtils.isEmpty(paramBean.getName())) {
           paramBean.setName("");
        } else if (TextUtils.isEmpty(paramBean.getExtra())) {
            paramBean.setExtra("");
        } else if (TextUtils.isEmpty(paramBean.getSource())) {
            paramBean.setSource("");
        } else if (TextUtils.isEmpty(paramBean.getIdentityUrl())) {
            Toast.makeText(this, "url1 is null", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (TextUtils.isEmpty(paramBean.getContrastUrl())) {
            Toast.makeText(this, "url2 is null", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }
}
