/*
 * A Dialog with a caller-chosen theme whose only content is a default, indeterminate ProgressBar
 * created in onCreate, so it needs no layout resource.
 */
package com.telterix.CheersApp.bases.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 首页加载数据时的等待框
 */
public class AddDialog extends Dialog {

    public AddDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
