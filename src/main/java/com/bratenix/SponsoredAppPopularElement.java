/*
 * Recycler list item that shows a sponsored app's picture and opens a SponsoredAppDialog when
 * tapped. The dialog is created in the constructor, so its picture starts loading as soon as the
 * item exists. Every tap shows that same dialog. bind() runs for each holder the item is attached
 * to. It loads the picture through the holder and installs touch and click listeners that darken
 * the image while it is pressed.
 */
package com.bratenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import net.gotev.recycleradapter.AdapterItem;
import net.gotev.recycleradapter.RecyclerAdapterNotifier;
import net.gotev.recycleradapter.RecyclerAdapterViewHolder;

public class SponsoredAppPopularElement extends AdapterItem<SponsoredAppPopularElement.Holder> {

    private Context context;
    private SponsorApp sponsor;
    private SponsoredAppDialog dialog;

    SponsoredAppPopularElement(Context context, SponsorApp sponsor) {
        this.context = context;
        this.sponsor = sponsor;
        // Built eagerly with the item's context, so the dialog exists for the item's whole life.
        this.dialog = new SponsoredAppDialog(context, sponsor);
    }

    @Override
    protected void bind(@NonNull final Holder holder) {
        // Must be set before setPicture, which builds its AQuery from this context; bind refreshes
        // it on every rebind of a reused holder.
        holder.context = holder.mView.getContext();

        // A null URL skips loading, since setPicture calls trim on it.
        if (sponsor.getPicUrl() != null)
            holder.setPicture(sponsor.getPicUrl());

        final ImageView imageView = holder.mView.findViewById(R.id.picture);
        // A dark overlay with alpha 140 of 255 (about 55%), drawn over the picture while it is
        // pressed.
        final int color = Color.argb(140, 25, 29, 32);
        // DOWN tints only once an image has loaded; UP, SCROLL or CANCEL remove the tint.
        // Returning false leaves the event unconsumed, so the click listener below still fires.
        imageView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (imageView.getDrawable() != null)
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                imageView.clearColorFilter();
            } else if (MotionEvent.ACTION_SCROLL == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                imageView.clearColorFilter();
            }
            return false;
        });

        imageView.setOnClickListener(view -> {
            imageView.clearColorFilter();

            // Reuses the dialog built in the constructor, so repeated taps show the same view and
            // picture.
            this.dialog.show();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.single_sponsoredapp_popular_element_layout;
    }

    public static class Holder extends RecyclerAdapterViewHolder {
        View mView;
        Context context;

        public Holder(View itemView, @NonNull RecyclerAdapterNotifier adapterNotifier) {
            super(itemView, adapterNotifier);
            mView = itemView;
        }

        /**
         * Trims surrounding whitespace from the URL before loading. Caching and CENTER_CROP work
         * the same way as for the dialog's picture.
         */
        void setPicture(String picUrl) {
            ImageView imageView = mView.findViewById(R.id.picture);
            AQuery androidAQuery = new AQuery(context);
            androidAQuery.id(imageView).image(picUrl.trim(), true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }
    }
}
