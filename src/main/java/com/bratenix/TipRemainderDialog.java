/*
 * Builds a cancelable, dimmed dialog around the tip_remainder_dialog layout and exposes its one
 * button, so a caller can attach a click action before showing or dismissing it. All setup happens
 * in the constructor, and show and dismiss only forward to the wrapped dialog.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class TipRemainderDialog {

    private Context context;

    private View dialogView;

    private Dialog dialog;

    private Button btn;

    TipRemainderDialog(Context context){
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.tip_remainder_dialog, null);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Dims what lies behind the dialog by 70%, which takes effect only together with
        // FLAG_DIM_BEHIND added on the next line.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(dialogView);
        // The button is looked up once here, and setBtnClickListener replaces any listener set on
        // it earlier.
        btn = dialogView.findViewById(R.id.goTipsBtn);

    }

    void setBtnClickListener(View.OnClickListener onClickListener){
        btn.setOnClickListener(onClickListener);
    }

    public View getDialogView() {
        return dialogView;
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

}
