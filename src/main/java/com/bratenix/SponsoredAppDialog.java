/*
 * Builds a dimmed modal dialog that advertises one SponsorApp. The constructor inflates the
 * layout, styles the window, routes both buttons to this object's onClick and starts loading the
 * picture asynchronously. Callers keep the instance and call show(). The close button only
 * dismisses the dialog. The done button dismisses it and then opens the store page for the app's
 * package name. The dialog is built once per instance, so repeated show() calls reuse the same
 * view and the picture already loaded.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class SponsoredAppDialog implements View.OnClickListener {

    private Context context;
    private View dialogView;
    private Dialog dialog;
    private SponsorApp sponsorApp;

    SponsoredAppDialog(Context context, SponsorApp sponsorApp) {
        this.context = context;
        this.sponsorApp = sponsorApp;
        dialogView = LayoutInflater.from(context).inflate(R.layout.sponsored_app_dialog, null);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PremiumDialogAnimation;

        // The transparent background lets the layout's own shape show. The 0.7 dim only takes
        // effect because FLAG_DIM_BEHIND is added as well.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(dialogView);

        dialogView.findViewById(R.id.closeBtn).setOnClickListener(this);
        dialogView.findViewById(R.id.doneBtn).setOnClickListener(this);

        ImageView imageView = dialogView.findViewById(R.id.picture);
        AQuery androidAQuery = new AQuery(context);
        // The two true flags enable AQuery's memory and file caches, with no target width and no
        // fallback image. Overriding callback means this code sets the bitmap itself and switches
        // to CENTER_CROP once the bitmap arrives.
        androidAQuery.id(imageView).image(sponsorApp.getPicUrl(), true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });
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
        if (view.getId() == R.id.closeBtn) {
            dismiss();
        } else if (view.getId() == R.id.doneBtn) {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sponsorApp.getPackageName()));
            // Thrown on a device with no store app.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only the exception message goes to DebugLog.e; the dialog is already dismissed,
                // so nothing else visible happens.
                DebugLog.e("SponsoredAppDialog", e.getMessage());
            }
        }
    }
}
