/*
 * Recycler list item that shows a sponsor's thumbnail and, when tapped, opens that sponsor in one
 * external app chosen by package name. bind() loads the thumbnail and darkens it while it is
 * pressed. On click, it asks the PackageManager whether that app can be launched. If it can, a
 * view intent limited to that package opens either a post or a profile URL. If it cannot, a toast
 * reports that the app is not installed.
 */
package com.bratenix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import net.gotev.recycleradapter.AdapterItem;
import net.gotev.recycleradapter.RecyclerAdapterNotifier;
import net.gotev.recycleradapter.RecyclerAdapterViewHolder;

public class SponsoredPopularElement extends AdapterItem<SponsoredPopularElement.Holder> {

    private Context context;
    private Sponsor sponsor;

    SponsoredPopularElement(Context context, Sponsor sponsor) {
        this.context = context;
        this.sponsor = sponsor;
    }

    @Override
    protected void bind(@NonNull final Holder holder) {
        // Must be set before setPicture, which builds its AQuery from this context; it is
        // refreshed on every rebind of a reused holder.
        holder.context = holder.mView.getContext();

        // Only a non-null thumb_url is loaded, since setPicture calls trim on it.
        if (sponsor.getThumb_url() != null)
            holder.setPicture("", sponsor.getThumb_url());

        final ImageView imageView = holder.mView.findViewById(R.id.picture);
        // A dark overlay with alpha 140 of 255, drawn over the thumbnail while it is pressed.
        final int color = Color.argb(140, 25, 29, 32);
        // DOWN tints only once an image has loaded; UP, SCROLL or CANCEL remove the tint.
        // Returning false keeps the click listener working.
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

            // Uses the constructor's context, not the holder's. A launch intent is non-null only
            // when the package is installed with a launchable entry.
            PackageManager pkManager = context.getPackageManager();
            boolean instagramInstalled = pkManager.getLaunchIntentForPackage("com.instagram.android") != null;
            if (instagramInstalled) {
                // The default target is the profile path, /_u/ followed by the username.
                String url = "https://instagram.com/_u/" + sponsor.getUsername();
                // Only a non-profile sponsor with a non-empty shortCode is sent to the post path,
                // /p/ followed by the shortCode and a slash.
                if (!sponsor.isProfile() && !TextUtils.isEmpty(sponsor.getShortCode()))
                    url = "https://instagram.com/p/" + sponsor.getShortCode() + "/";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Limiting the intent to the package makes the URL open in that app rather than a
                // browser. NEW_TASK lets startActivity succeed from a context that is not an
                // activity.
                intent.setPackage("com.instagram.android");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any failure to start is caught and dropped, so the tap then has no visible
                // effect.
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                }
            } else {
                Toast.makeText(context, context.getString(R.string.insta_not_installed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.single_sponsored_popular_element_layout;
    }

    public static class Holder extends RecyclerAdapterViewHolder {
        View mView;
        Context context;

        public Holder(View itemView, @NonNull RecyclerAdapterNotifier adapterNotifier) {
            super(itemView, adapterNotifier);
            mView = itemView;
        }

        /**
         * Loads the trimmed thumbnail URL with AQuery's memory and file caches and crops it to
         * fill the view once the bitmap arrives.
         */
        void setPicture(String pk, String thumb) {
            ImageView imageView = mView.findViewById(R.id.picture);
            AQuery androidAQuery = new AQuery(context);
            androidAQuery.id(imageView).image(thumb.trim(), true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }
    }
}
