package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class DialogCreator {

    /**
     *
     * Creates a modal dialog with a dimmed background
     *
     * @param context context
     * @param layoutResourceId ex: R.layout.example
     * @param animation if -1 uses default animation transition
     * @return Dialog
     */

    public static Dialog create(Context context, int layoutResourceId, int animation) {
        // With a null parent, the root view's layout params are dropped and the dialog window
        // decides the size.
        View view = LayoutInflater.from(context).inflate(layoutResourceId, null);
        Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 selects PreviewDialogAnimation. Any other value is used directly as a window
        // animation style resource.
        if (animation != -1) {
            dialog.getWindow().getAttributes().windowAnimations = animation;
        } else {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PreviewDialogAnimation;
        }
        // dimAmount only takes effect with FLAG_DIM_BEHIND; 0.7 darkens what lies behind the
        // dialog by 70%.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(view);

        return dialog;
    }
}
