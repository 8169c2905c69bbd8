/*
 * Shows a confirmation dialog with a cancel area and a clear area. The constructor inflates the
 * layout and styles a dimmed Dialog with a transparent background. It wires each area to call the
 * matching ActionListener method and then close. show and dismiss forward to that Dialog.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ClearHistoryCheckDialog {

    private LinearLayout cancelLayout;
    private LinearLayout clearLayout;

    private Dialog dialog;
    private View dialogView;
    private Context context;

    ClearHistoryCheckDialog(Context context, ActionListener actionListener) {
        this.context = context;
        // No parent is passed, so the root's layout params from XML are not applied.
        dialogView = LayoutInflater.from(context).inflate(R.layout.clear_history_check_dialog, null);

        cancelLayout = dialogView.findViewById(R.id.cancelLayout);
        clearLayout = dialogView.findViewById(R.id.clearLayout);

        dialog = new Dialog(context, R.style.DialogTheme);
        // Back closes the dialog without calling either listener method.
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Dims what is behind the dialog at 70 percent; the flag below turns the dimming on.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(dialogView);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both handlers, the listener runs before the dialog closes.
                actionListener.cancel();
                dismiss();
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.clear();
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

    /**
     * Callbacks for the two choices; each one is followed by dismiss.
     */
    interface ActionListener {
        void cancel();

        void clear();
    }

}
