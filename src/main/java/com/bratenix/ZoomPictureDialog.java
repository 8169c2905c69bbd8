/*
 * Shows a picture enlarged in a dimmed, transparent dialog with a close button. show(url) only
 * starts a Picasso load into the PhotoView; the dialog appears in onSuccess, where the picture
 * scales in from its center, and a failed load leaves it hidden. One instance builds its dialog
 * once and can be shown again for other URLs.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ZoomPictureDialog implements Callback {
    private Dialog dialog;
    private PhotoView photoView;

    ZoomPictureDialog(Context context, ViewGroup viewGroup) {
        // Inflated against viewGroup only for layout parameters; false keeps it unattached because
        // the dialog becomes its parent.
        View view = LayoutInflater.from(context).inflate(R.layout.zoom_picture_dialog, viewGroup, false);
        photoView = view.findViewById(R.id.photoView);
        ImageView closeDialogView = view.findViewById(R.id.closeDialogView);
        closeDialogView.setOnClickListener(view1 -> dismiss());
        dialog = new Dialog(context, R.style.ProfilePicDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.ProfilePicDialogAnimation;
            //set dim around dialog
            dialog.getWindow().getAttributes().dimAmount = 0.7f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setContentView(view);
    }

    public void show(String url) {
        Picasso.get().load(url).into(photoView, this);
    }

    public void dismiss() {
        dialog.dismiss();
        // Stops a scale-in that may still be running so it does not continue on the hidden view.
        photoView.clearAnimation();
    }

    @Override
    public void onSuccess() {
        dialog.show();
        // Scales both axes from 0 to 1 around the view's center (0.5 of its own size); the
        // overshoot interpolator grows it slightly past full size before settling over 400 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(400);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        photoView.startAnimation(scaleAnimation);
    }

    @Override
    public void onError(Exception e) {
    }
}
