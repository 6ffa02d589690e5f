/*
 * Prompts the user to complete real-name verification. The button starts NewUIRealNameAU and
 * closes the dialog, while the close icon only closes it. Instances come only from the static
 * create factory, since the constructor is private.
 */
package com.telterix.CheersApp.models.home.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.realname.ui.activity.NewUIRealNameAU;

/**
 * 提示进行实名认证的对话框
 **/
public class RealNameDialog extends AlertDialog implements View.OnClickListener{

    private Context context;

    /**
     * Only builds the dialog; the caller still has to call show.
     */
    public static RealNameDialog create(Context context){
        return new RealNameDialog(context);
    }

    private RealNameDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_dialg);
        findViewById(R.id.dialog_btn).setOnClickListener(this);
        findViewById(R.id.img_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches end in dismiss, so the dialog never stays open after either control is
        // tapped.
        switch (v.getId()) {
            case R.id.dialog_btn:
                context.startActivity(new Intent(context,NewUIRealNameAU.class));
                dismiss();
                break;
            case R.id.img_dialog_close:
                dismiss();
                break;
        }
    }
}
