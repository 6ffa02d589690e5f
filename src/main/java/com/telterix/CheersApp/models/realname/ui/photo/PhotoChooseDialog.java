/*
 * Shows a centered, content-sized two-button dialog that lets the user start a photo capture or a
 * library pick, and reports the choice through PhotoChooseListener. Each button calls the
 * listener, if one is set, and then dismisses the dialog. A tap with no listener set still closes
 * the dialog but reports nothing.
 */
package com.telterix.CheersApp.models.realname.ui.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.telterix.CheersApp.R;

public class PhotoChooseDialog extends AlertDialog {

    private PhotoChooseListener listener;
    private Context context;

    public PhotoChooseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_layout);
        // Wrapping width and height makes the window size itself to the layout.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        Button btn_photographic = (Button) findViewById(R.id.btn_photographic);
        Button btn_library = (Button) findViewById(R.id.btn_library);
        // The listener field is read at tap time, so setListener works whether it is called before
        // or after show.
        btn_photographic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTakePhoto();
                }
                // Dismissal follows the callback, so the listener runs while the dialog is still
                // on screen.
                dismiss();
            }

        });
        btn_library.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickFromLibrary();
                }
                dismiss();
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }

    public void setListener(PhotoChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of these is called per button tap, on the thread that delivers clicks.
     */
    public interface PhotoChooseListener {

        public void onTakePhoto();

        public void onPickFromLibrary();

    }

}
