/*
 * Wraps a non-cancelable full-theme Dialog that shows the loading_dialog layout over a transparent
 * background, dimming the screen behind it. show, dismiss and isShowing forward straight to that
 * dialog.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class LoadingDialog {

    private Dialog dialog;
    private Context context;
    private View dialogView;


    public LoadingDialog(Context context) {
        this.context= context;

        dialogView= LayoutInflater.from(context).inflate(R.layout.loading_dialog,null);

        dialog= new Dialog(context,R.style.ImagePreviewerTheme);
        // Back presses and outside taps cannot close it, so only dismiss does.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations=R.style.PreviewDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The window attributes are edited in place. The 0.7 dim shows only together with
        // FLAG_DIM_BEHIND, added next.
        dialog.getWindow().getAttributes().dimAmount=0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(dialogView);
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }


}
