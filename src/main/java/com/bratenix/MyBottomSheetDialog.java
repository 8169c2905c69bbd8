/*
 * Passes the context and theme straight to BottomSheetDialog, so the theme resource alone decides
 * the sheet's look; it adds no behaviour.
 */
package com.bratenix;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The dialog of RoundedBottomSheetDialogFragment.
 */
public class MyBottomSheetDialog extends BottomSheetDialog {

    public MyBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
