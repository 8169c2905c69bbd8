/*
 * Builds a cancelable, dimmed dialog from the premium_purchased_dialog layout, whose close and
 * done buttons both dismiss it. The window setup matches PremiumDialog, and callers show the
 * dialog, check isShowing, or reach the view and dialog through the getters.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class PremiumPurchasedDialog implements View.OnClickListener {

    private Context context;
    private View dialogView;

    private Dialog dialog;

    public PremiumPurchasedDialog(Context context) {
        this.context = context;

        // get layout inflater
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // inflate dialog view from xml
        dialogView = layoutInflater.inflate(R.layout.premium_purchased_dialog, null);

        // create dialog
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        // Same window setup as PremiumDialog: a custom animation, a transparent background, and
        // 70% dimming applied through FLAG_DIM_BEHIND.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PremiumDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // set view
        dialog.setContentView(dialogView);

        // get close btn
        ImageView closeBtn = dialogView.findViewById(R.id.closeBtn);

        // get done btn
        TextView doneBtn = dialogView.findViewById(R.id.doneBtn);

        // set on click listener
        closeBtn.setOnClickListener(this);
        // Both buttons share this object as their listener and are told apart by view id in
        // onClick.
        doneBtn.setOnClickListener(this);
    }

    public View getDialogView() {
        return dialogView;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Close and done have the same effect; because the dialog is cancelable, the back press
        // can also dismiss it.
        switch (view.getId()) {
            case R.id.closeBtn:
                dismiss();
                break;
            case R.id.doneBtn:
                dismiss();
                break;
        }
    }

}
