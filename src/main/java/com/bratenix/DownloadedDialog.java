/*
 * Non-cancelable, dimmed dialog showing the downloaded_dialog layout. No view in it is wired to
 * close it here, so callers must call dismiss; getDialogView lets them reach its inner views to
 * add that.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class DownloadedDialog {

    private Dialog dialog;
    private Context context;
    private View dialogView;

    DownloadedDialog(Context context) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.downloaded_dialog,null);

        dialog = new Dialog(context, R.style.DialogTheme);
        // Not cancelable, so the back key does not close it.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(dialogView);
    }

    public View getDialogView() {
        return dialogView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


}
