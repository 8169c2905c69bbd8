package com.bratenix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The bar of the multi-select download mode: how many posts are selected and the download
 * button. It floats over the grid without blocking it.
 */
public class MultipleSelectionDownloaderDialog {

    private final View dialogView;
    private final PopupWindow popupWindow;

    public MultipleSelectionDownloaderDialog(Activity activity) {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.multiple_selection_downloader_dialog, null);
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public View getDialogView() {
        return dialogView;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
