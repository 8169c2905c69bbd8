/*
 * Shows a full-screen preview dialog for a tapped image; the dialog is built once in the
 * constructor and refilled by each show call. show blurs a capture of the current screen into the
 * dialog background, sizes the thumbnail view, and loads the user icon, thumbnail and full-size
 * image asynchronously into separate views. It then scales the content in with a spring. While the
 * preview is up, the tapped view's parent may not intercept touches; dismiss undoes that, so
 * callers pass the same view to both.
 */
package com.bratenix.previewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.InterstitialAd;
import com.bratenix.R;
import com.bratenix.TinyDB;

public class ImagePreviewer {
    private Context context;
    private View dialogView;
    private Dialog dialog;

    private InterstitialAd mInterstitialAd;
    private TinyDB tinyDB;

    /**
     * Inflates the layout once with no parent and wraps it in a themed dialog; every later show
     * reuses these widgets, so lookups in show always find the same views.
     */
    public ImagePreviewer(final Context con, int layout) {
        context = con;
        dialogView = LayoutInflater.from(context).inflate(layout, null);

        dialog = new Dialog(context, R.style.ImagePreviewerTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PreviewDialogAnimation;
        dialog.setContentView(dialogView);

        tinyDB = new TinyDB(context);

    }

    /**
     * Returns the shared dialog after showing it, closing any one still open first; the three
     * image loads finish later and fill their views as they arrive, so the dialog may appear
     * before any picture.
     */
    public Dialog show(final ImageView parentView, String hdUrl, String thumbUrl, Activity activity, String username, String iconUrl, int h, int w) {

        if (dialog != null) {
            dialog.dismiss();
        }

        SpringSystem scaleSystem = SpringSystem.create();
        Spring spring = scaleSystem.createSpring();
        // The spring starts at 0.55 and settles at 1.0, and each update below sets the content's
        // scale, so the preview grows from 55% to full size with a slight overshoot from
        // bounciness 1.8.
        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(1.8, 4.9);
        spring.setSpringConfig(config);
        spring.setCurrentValue(0.55f);
        spring.setEndValue(1.0f);

        BitmapDrawable bg = PreviewerUtils.getBlurredScreenDrawable(context, activity);

        final ImageView imageView_thumb = dialogView.findViewById(R.id.previewer_image_thumb);
        final ImageView imageView_hd = dialogView.findViewById(R.id.previewer_image_hd);
        final ImageView previewThumbnail = dialogView.findViewById(R.id.previewThumbnail);
        final TextView usernameView = dialogView.findViewById(R.id.previewUsername);
        // An h of -1 lets the thumbnail wrap its content. Otherwise the height is set after
        // layout, once the view has a measured width: width 1080 with w 1350 and h 1080 gives 1080
        // * 1350 / 1080 = 1350 pixels, in integer arithmetic.
        if (h != -1) {
            imageView_thumb.post(() -> {
                int height = imageView_thumb.getMeasuredWidth() * w / h;
                imageView_thumb.getLayoutParams().height = height;
                imageView_thumb.requestLayout();
            });
        } else {
            imageView_thumb.post(() -> {
                imageView_thumb.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView_thumb.requestLayout();
            });
        }

        usernameView.setText(username);
        (new AQuery(context).id(previewThumbnail)).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // a failed load delivers no bitmap
                if (bm == null) {
                    return;
                }
                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                // A corner radius of half the larger side, then circular mode, which crops the
                // icon to a full circle; setting the radius afterwards would turn that mode off.
                rounded.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 2.0f);
                rounded.setCircular(true);
                previewThumbnail.setImageDrawable(rounded);
            }
        });

        (new AQuery(context).id(imageView_thumb)).image(thumbUrl, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                imageView_thumb.setImageBitmap(bm);
                imageView_thumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        });

        (new AQuery(context).id(imageView_hd)).image(hdUrl, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                imageView_hd.setImageBitmap(bm);
                imageView_hd.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        });
        // The blurred capture becomes the window background, so the screen appears blurred behind
        // the preview.
        dialog.getWindow().setBackgroundDrawable(bg);
        dialog.show();
        parentView.getParent().requestDisallowInterceptTouchEvent(true);

        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                Double animationValue = spring.getCurrentValue();
                dialogView.setScaleX(animationValue.floatValue());
                dialogView.setScaleY(animationValue.floatValue());
            }

            @Override
            public void onSpringAtRest(Spring spring) {

            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });
        return dialog;
    }

    /**
     * Undoes what show set on the tapped view and its parent, then closes the dialog, which is
     * kept for the next show.
     */
    public void dismiss(final ImageView parentView) {
        parentView.getParent().requestDisallowInterceptTouchEvent(false);
        parentView.clearColorFilter();
        dialog.dismiss();
    }

    public boolean isPreviewed() {
        return dialog.isShowing();
    }

    public View getDialogView() {
        return dialogView;
    }


}
