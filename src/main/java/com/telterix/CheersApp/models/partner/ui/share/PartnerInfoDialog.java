/*
 * Shows a fixed explanation layout in the add_dialog style. It closes on a tap outside or on its
 * OK button and holds no state of its own.
 */
package com.telterix.CheersApp.models.partner.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.telterix.CheersApp.R;

/**
 * 一级/二级合伙人说明弹框
 */
public class PartnerInfoDialog extends Dialog {

    public PartnerInfoDialog(Activity activity) {
        super(activity, R.style.add_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_partner_info);
        // Either way the dialog is only dismissed, and nothing is reported back to the caller.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.bt_partner_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
