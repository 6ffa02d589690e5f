package com.telterix.CheersApp.bases.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class DialogController {

    protected AlertDialog dialog;

    /**
     * Closes any open dialog first, so only one is held at a time. Every value of type currently
     * builds a loading dialog.
     */
    public void show(Context context, int type) {
        dismiss();
        switch (type) {
            case 1:
                dialog = new LoadingDialog(context);
                break;
            default:
                dialog = new LoadingDialog(context);
                break;
        }
        // Requires an Activity context, because the cast fails for any other Context.
        if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
