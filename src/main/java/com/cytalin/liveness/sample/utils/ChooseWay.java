package com.cytalin.liveness.sample.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches liveness detection inside this app. Callers read the outcome in onActivityResult under
 * request code 30097.
 */
public class ChooseWay extends Activity {

    /**
     * Starts the liveness detection activity; the result is delivered with request code 30097.
     */
    public static void startLiveness(Activity ctx, ParamBean p) {
        Intent i = new Intent("com.cytalin.liveness.sample.SampleLivenessActivity");
        // Pinning the action to this app's package keeps other apps from receiving the ParamBean
        // extra.
        i.setPackage(ctx.getPackageName());
        i.putExtra("paramBean", p);
        ctx.startActivityForResult(i, 30097);
    }
}
