/*
 * Wraps a cancelable, dimmed Dialog showing the done_dialog layout. The constructor builds it
 * fully; show and dismiss only forward to it, and getDialogView exposes the inflated layout.
 * Tapping doneLayout closes it, as does the back key because it is cancelable.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DoneDialog {

    private Dialog dialog;
    private Context context;
    private View dialogView;

    DoneDialog(Context context) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.done_dialog,null);
        LinearLayout doneLayout = dialogView.findViewById(R.id.doneLayout);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A dimAmount of 0.7 takes effect only with FLAG_DIM_BEHIND, added next, which darkens the
        // screen behind the dialog by 70 percent.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(dialogView);

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
