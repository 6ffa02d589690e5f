// Stands in for the OCR SDK's ID-card camera screen: there is no camera here, so the scan returns
// the SDK's failure result.
package com.dalbelia.bankCard_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ocr.sdk.R;

public class ScaningIdCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("error", getString(R.string.recognized_failed));
        setResult(RESULT_OK, result);
        finish();
    }
}
