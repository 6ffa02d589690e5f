/*
 * A full-screen loading dialog showing only an indeterminate progress bar, which cannot be
 * dismissed by touching outside it.
 */
package com.telterix.CheersApp.bases.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.telterix.CheersApp.R;

public class LoadingDialog extends AlertDialog {

    private boolean canCancel = true;
    private ProgressBar progressBar;
    private Context  context;

    public LoadingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        // The context is kept so onCreate can load the progress drawable from its resources.
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_new_dialog);
        // The window fills the screen both ways.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        // On API 23 and later the spinner is replaced with the small_progress_round drawable;
        // older versions keep the one from the layout.
        if (Build.VERSION.SDK_INT > 22){
            Drawable drawable = context.getResources().getDrawable(R.drawable.small_progress_round);
            progressBar.setIndeterminateDrawable(drawable);
        }
    }

}
