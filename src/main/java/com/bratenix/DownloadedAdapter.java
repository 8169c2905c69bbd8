/*
 * Grid adapter for downloaded files, one square tile per item. Each tile shows a center-cropped
 * preview: jpg files through Picasso, mp4 files through Glide with a video icon. A tap opens the
 * file in another app through a FileProvider content URI. Holding a finger on the tile for 200 ms
 * tints it and opens a menu dialog whose option deletes the file from the device.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DownloadedAdapter extends RecyclerView.Adapter {
    private List<DownloadedItem> items;
    private Context context;
    /**
     * Bound to the main looper, so the delayed menu display runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    DownloadedAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_userfeed_grid_element_layout, null);
        return new DownloadedAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final DownloadedItem downloadedItem = items.get(position);
        final DownloadedAdapter.ItemViewHolder itemViewHolder = (DownloadedAdapter.ItemViewHolder) holder;

        // Alpha 140 of 255 gives a grey about 55 percent opaque, drawn over the image while a
        // finger is down.
        final int semiTransparentGrey = Color.argb(140, 25, 29, 32);

        final SquareImageView squareImageView = holder.itemView.findViewById(R.id.picture);

        // A new menu dialog is built on each bind, tied to this item's file path.
        View menuView = LayoutInflater.from(itemViewHolder.context).inflate(R.layout.dialog_downloaded_item_menu, null);
        LinearLayout deleteFromDevice = menuView.findViewById(R.id.deleteFromDeviceOption);

        final Dialog dialog = new Dialog(itemViewHolder.context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PreviewDialogAnimation;

        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(menuView);

        final Runnable showDialog = new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        };

        deleteFromDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the file and closes the menu; the list and the grid are not updated
                // here.
                File res = new File(downloadedItem.getFilePath());
                res.delete();
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        // Long press: tint the image and open the menu dialog after 200 ms unless the touch ends first
        squareImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    squareImageView.setColorFilter(semiTransparentGrey, PorterDuff.Mode.SRC_ATOP);
                    handler.postDelayed(showDialog, 200);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    squareImageView.clearColorFilter();
                    handler.removeCallbacks(showDialog);

                } else if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    squareImageView.clearColorFilter();
                    handler.removeCallbacks(showDialog);

                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    squareImageView.clearColorFilter();
                    handler.removeCallbacks(showDialog);
                }
                // Returning false leaves the event to the view, so a short tap still reaches the
                // click listener below.
                return false;
            }
        });

        squareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(downloadedItem.getFilePath());
                Intent openFileIntent = new Intent();
                openFileIntent.setAction(android.content.Intent.ACTION_VIEW);

                // A content URI under the authority of the package name plus the fixed suffix, so
                // the viewer app reads the file through the provider and not a raw file path.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);

                // The type comes from the file extension; a path ending in neither .jpg nor .mp4
                // gets no data or type.
                if (downloadedItem.getFilePath().endsWith(".jpg")) {
                    openFileIntent.setDataAndType(uri, "image/*");
                } else if (downloadedItem.getFilePath().endsWith(".mp4")) {
                    openFileIntent.setDataAndType(uri, "video/*");
                }

                // Lets the receiving app read the content URI for this request.
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    context.startActivity(openFileIntent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app handles the view intent.
                    Toast.makeText(context, "Install a viewer app first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Loads the preview and sets the video icon for this item's file.
        itemViewHolder.setPicture(downloadedItem.getFilePath());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Keeps the item view and its context for loading previews and building the menu dialog.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        Context context;

        ItemViewHolder(View pView) {
            super(pView);
            itemView = pView;
            context = itemView.getContext();
        }


        private void setPicture(String picturePath) {
            SquareImageView imageView = itemView.findViewById(R.id.picture);
            // Images are loaded by Picasso and fitted with a center crop, with the video icon of a
            // holder that showed a video hidden again. Videos are loaded by Glide, with the video
            // icon made visible.
            if (picturePath.endsWith(".jpg")) {
                itemView.findViewById(R.id.mediaVideoIcon).setVisibility(View.INVISIBLE);
                Picasso
                        .get()
                        .load(new File(picturePath))
                        .fit()
                        .centerCrop()
                        .into(imageView);
            } else if (picturePath.endsWith(".mp4")) {
                itemView.findViewById(R.id.mediaVideoIcon).setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(Uri.fromFile(new File(picturePath))).into(imageView);
            }

        }
    }
}
