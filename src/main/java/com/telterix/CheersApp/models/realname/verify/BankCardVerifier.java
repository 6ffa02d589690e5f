/*
 * Registers a developer code with the card SDK on construction, then turns result Intents, routed
 * by request code through dispatchResult, into RealNameSubmitInfo or RealNameInfo objects for a
 * VerifyListener. Recognition results arrive as one comma-separated string whose pieces fill
 * fields by position. Bank-card results arrive as a serialized BankCardInfo. The listener must be
 * set before results are dispatched, because both handlers call it whenever data is present.
 */
package com.telterix.CheersApp.models.realname.verify;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telterix.CheersApp.models.realname.data.entity.RealNameInfo;
import com.telterix.CheersApp.models.realname.data.entity.RealNameSubmitInfo;
import com.dalbelia.bankcard.camera.Devcode;
import com.dalbelia.smartvision_in.BankCardInfo;

public class BankCardVerifier {
    private static final String KEY = "YOUR_DEV_CODE";

    private Context context;

    private VerifyListener listener;

    private String successMessage = "校验成功";

    public BankCardVerifier(Context context) {
        this.context = context;
        // The code is set through a static call, so it applies to the SDK as a whole rather than
        // to this instance.
        initSdk();
    }

    private static void initSdk() {
        Devcode.setDevCode(KEY);
    }

    /**
     * Request code 8888 goes to handleRecognition and 9999 to handleBankCard. Any other code, or a
     * null Intent in either handler, produces no callback at all.
     */
    public void dispatchResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 8888:
                handleRecognition(data);
                break;
            case 9999:
                handleBankCard(data);
                break;
        }

    }

    /**
     * 处理银行卡识读结果
     * @param data
     */
    public void handleBankCard(Intent data) {
        RealNameSubmitInfo info = new RealNameSubmitInfo();
        if (data != null) {

            int[] photoIds = data.getIntArrayExtra("PicR");
            BankCardInfo bankinfo = (BankCardInfo) data.getSerializableExtra("bankCardInfo");// 获取识别结果
            String error = data.getStringExtra("error");
            Log.e("fk","BankError=="+error);
            // As with the ID card, only a null "error" extra means a card was read; an error is
            // reported as a failure, whether or not card info came with it.
            if (error != null) {
                listener.onVerifyDone(null, false, error);
                return;
            }
            info.setName(bankinfo.getCardNo());
            info.setPhone(bankinfo.getBankname());
            info.setIdNo(bankinfo.getBankcode());
            info.setBankCardNo(bankinfo.getCardname());
            info.setAddress(bankinfo.getCardtype());

            // The photo ids are passed through unchanged and are null if the "PicR" extra is
            // absent.
            info.setPhotoIds(photoIds);
            listener.onBankCardParsed(info);
        }

    }

    /**
     * On success the listener gets the filled RealNameInfo, the image path stored in its email
     * field, and success true. On failure it gets null info, success false and the error text.
     */
    public void handleRecognition(Intent data) {
        RealNameInfo info = new RealNameInfo();
        if (data != null) {
            String errorcode = data.getStringExtra("error");
            if (errorcode == null) {
                String result = data.getStringExtra("recogResult");// 识别结果
                String imagepathstr = data.getStringExtra("imagepath");// 获取图片保存路径
                data.getIntExtra("typeflag", 0);

                // Each piece goes to fillField with its index. For example, "abcA,abcB" gives
                // pieces 0 and 1, which set name to "A" and phone to "B". Pieces past index 5
                // change nothing.
                String[] sort = result.split(",");
                StringBuffer strBuffer = new StringBuffer();
                for (int i = 0; i < sort.length; i++) {
                    info = fillField(i, info, sort[i]);
                    if (strBuffer.toString().equals("")) {
                        strBuffer = strBuffer.append(sort[i] + "\n");
                    } else {
                        strBuffer = strBuffer.append(sort[i] + "\n");
                    }
                }
                info.setEmail(imagepathstr);
                listener.onVerifyDone(info, true, successMessage);
            } else {
                successMessage = errorcode;
                listener.onVerifyDone(null, false, successMessage);
            }

        }
    }

    /**
     * 解析身份证识读结果
     * @param type
     * @param info
     * @param sort
     */
    private static RealNameInfo fillField(int type, RealNameInfo info, String sort) {
        // The index decides the field. Indexes 0 to 4 drop the first three characters and index 5
        // drops seven. A piece shorter than its prefix throws StringIndexOutOfBoundsException. The
        // same object is returned, so the caller's reassignment keeps one instance.
        switch (type) {
            case 0:

                info.setName(sort.substring(3));
                Log.e("fk", "姓名=" + sort.substring(3));
                break;
            case 1:
                info.setPhone(sort.substring(3));
                Log.e("fk", "性别=" + sort);
                break;
            case 2:
                info.setIdNo(sort.substring(3));
                Log.e("fk", "民族=" +sort);
                break;
            case 3:
                info.setBankCardNo(sort.substring(3));
                Log.e("fk", "生日=" +sort);
                break;
            case 4:
                info.setAddress(sort.substring(3));
                Log.e("fk", "地址=" + sort);
                break;
            case 5:
                info.setMobile(sort.substring(7));
                Log.e("fk", "身份证号=" + sort);
                break;
        }
        return info;
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    /**
     * onVerifyDone serves the recognition path and the error case of the bank-card path.
     * onBankCardParsed is called only for a bank-card result without an error.
     */
    public interface VerifyListener {
        void onVerifyDone(RealNameInfo info, boolean success, String message);

        void onBankCardParsed(RealNameSubmitInfo info);
    }

}
