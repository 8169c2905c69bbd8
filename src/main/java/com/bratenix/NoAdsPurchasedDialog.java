/*
 * Builds the dialog once from its layout and the premium animation style through DialogCreator and
 * keeps it, so show displays the same dialog each time.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;

/**
 * Confirmation shown after the no-ads purchase; close and done both dismiss it.
 */
public class NoAdsPurchasedDialog {

    private final Dialog dialog;

    public NoAdsPurchasedDialog(Context context) {
        dialog = DialogCreator.create(context, R.layout.noads_purchased_dialog, R.style.PremiumDialogAnimation);
        // Because the dialog is cancelable, the back key closes it as well as the two buttons.
        dialog.setCancelable(true);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.doneBtn).setOnClickListener(view -> dialog.dismiss());
    }

    public void show() {
        dialog.show();
    }
}
