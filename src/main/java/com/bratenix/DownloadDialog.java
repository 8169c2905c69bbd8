/*
 * Non-cancelable, dimmed progress dialog for a multi-file download. The caller shows it, pushes a
 * percent value through setProgress and the 1-based index of the file in progress through
 * setCurrentFileNumber, then dismisses it. The info line reads current/total followed by
 * Downloading, and the total is fixed at construction.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DownloadDialog {

    private Dialog dialog;
    private Context context;
    private View dialogView;

    private TextView percentageView;
    private TextView downloadingInfoView;

    private int totalFileCount;
    /**
     * Starts at 1 to match the text set in the constructor; getCurrentFileNumber returns the last
     * value passed in.
     */
    private int currentFileNumber = 1;

    public DownloadDialog(Context context, int totalFilesCount) {
        this.context = context;
        totalFileCount = totalFilesCount;

        dialogView = LayoutInflater.from(context).inflate(R.layout.download_dialog,null);

        percentageView = dialogView.findViewById(R.id.percentage);
        downloadingInfoView = dialogView.findViewById(R.id.downloadingInfo);
        downloadingInfoView.setText("1/" + totalFilesCount + " Downloading");

        dialog = new Dialog(context, R.style.DialogTheme);
        // Not cancelable, so the back key cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(dialogView);
    }

    public void setProgress(int progress) {
        // The number is shown as given with no range check; passing 42 shows 42%.
        percentageView.setText(progress + "%");
    }

    public void setCurrentFileNumber(int currentFileNumber) {
        this.currentFileNumber = currentFileNumber;
        // With a total of 5, passing 3 shows 3/5 Downloading.
        downloadingInfoView.setText(this.currentFileNumber + "/" + totalFileCount + " Downloading");
    }

    public int getCurrentFileNumber() {
        return currentFileNumber;
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public View getDialogView() {
        return dialogView;
    }
}
