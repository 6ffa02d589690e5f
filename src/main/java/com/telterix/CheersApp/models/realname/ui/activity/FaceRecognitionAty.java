/*
 * Runs the face-recognition step of real-name verification. It reads the user's name and ID card
 * number from the launching Intent, packs them with the login key and two server URLs into a
 * ParamBean, and starts the liveness screen through ChooseWay. The outcome returns to
 * onActivityResult under request code 30097. There it updates the static APLike.realNameStatus and
 * shows a toast, and on success only it reports RESULT_OK to its own caller and closes.
 */
package com.telterix.CheersApp.models.realname.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cytalin.liveness.sample.utils.ChooseWay;
import com.cytalin.liveness.sample.utils.ParamBean;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;

public class FaceRecognitionAty extends Activity {

    private Button startButton;
    private LinearLayout backLayout;
    /**
     * Both values stay null when the Intent has no extras or lacks the keys, and they are passed
     * on unchecked.
     */
    private String userName;
    private String idCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_facerecongnition_layout);

        // The keys "name" and "idcard" must match what the launching screen puts in; a missing key
        // yields null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            userName = b.getString("name");
            idCard = b.getString("idcard");
        }

        backLayout = (LinearLayout) findViewById(R.id.ll_facerecongnition_back);
        startButton = (Button) findViewById(R.id.btn_detection_start);

        // Back closes the screen without calling setResult, so the caller receives
        // RESULT_CANCELED.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building the bean or starting the activity, such as no
                // activity matching the action, is printed and swallowed, so the tap shows
                // nothing.
                try {
                    ParamBean p = new ParamBean();
                    p.setProductName("示例应用");
                    p.setLoginKey(APLike.getLoginKey());
                    p.setUserName(userName);
                    p.setIdCard(idCard);
                    // Both paths are appended directly, so AppConfig.agentBaseUrl must end with a
                    // slash.
                    p.setIdentifyUrl(AppConfig.agentBaseUrl + "recommender/faceRecoIdentify");
                    p.setPairVerifyUrl(AppConfig.agentBaseUrl + "recommender/faceRecoPairVerify");
                    // The result arrives later in onActivityResult, not here.
                    ChooseWay.startLiveness(FaceRecognitionAty.this, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than RESULT_OK and RESULT_CANCELED, and any other request code, are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // This is the request code that ChooseWay.startLiveness passes to
                // startActivityForResult.
                case 30097:
                    APLike.realNameStatus = "SUCCESS";
                    Toast.makeText(this, "实名认证已通过", Toast.LENGTH_LONG).show();
                    // Passes the success back to the screen that started this one, then closes it.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 30097:
                    // Every cancellation sets the status to SUBMISSION; when data is null, no
                    // toast is shown.
                    APLike.realNameStatus = "SUBMISSION";
                    if (null != data) {
                        String error = data.getStringExtra("errorCode");
                        // Each known error code has its own toast. Any other code, including a
                        // missing extra, falls through to the final else, which shows the same
                        // message as ID_verification_error.
                        if ("ID_verification_error".equals(error)) {
                            Toast.makeText(this, "活体识别失败，请重新认证", Toast.LENGTH_LONG).show();
                        } else if ("image_contrast_error".equals(error)) {
                            Toast.makeText(this, "图片对比失败", Toast.LENGTH_LONG).show();
                        } else if ("Net_error".equals(error)) {
                            Toast.makeText(this, "网络超时", Toast.LENGTH_LONG).show();
                        } else if ("out_limit_error".equals(error)) {
                            Toast.makeText(this, "识别次数达到限制", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "活体识别失败，请重新认证", Toast.LENGTH_LONG).show();
                        }

                    }
                    // The screen stays open after a cancellation, so the user can tap start again.
                    break;
                default:
                    break;
            }
        }


    }


}
