/*
 * Placeholder screen that only inflates aty_test_layout when created and has no other behaviour.
 */
package com.telterix.CheersApp.models.test.ui;

import android.app.Activity;
import android.os.Bundle;

import com.telterix.CheersApp.R;

public class TestAty extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_test_layout);
    }
}
