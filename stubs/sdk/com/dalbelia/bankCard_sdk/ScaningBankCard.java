// Stands in for the OCR SDK's bank-card camera screen: there is no camera here, so the scan returns
// an empty card with the SDK's failure text.
package com.dalbelia.bankCard_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalbelia.smartvision_in.BankCardInfo;
import com.ocr.sdk.R;

public class ScaningBankCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("bankCardInfo", new BankCardInfo("", "", "", "", ""));
        result.putExtra("PicR", new int[0]);
        result.putExtra("error", getString(R.string.recognized_failed));
        setResult(RESULT_OK, result);
        finish();
    }
}
