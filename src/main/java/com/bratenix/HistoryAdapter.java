/*
 * Backs a RecyclerView of HistoryUser entries and shows each one either as a list row or as a grid
 * tile, depending on the isListView flag. getItemViewType reads that flag, so the layout inflated
 * in onCreateViewHolder matches the binding path that initializeViews takes. List rows show a
 * username, a round avatar and a picture. Tapping them opens the profile, fetches the user or
 * post, or deletes the entry's line from the internal history file and passes that line's index to
 * the Delegate. Grid tiles work by press and hold: a shared ImagePreviewer opens, dragging over
 * its four action areas shows one bubble tooltip at a time, and lifting the finger over an area
 * runs download, profile, repost or open-in-app.
 */
package com.bratenix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.daasuu.bl.BubbleLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.bratenix.previewer.ImagePreviewer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * View-type values returned by getItemViewType and matched in onCreateViewHolder; every
     * position gets the same one, chosen only by isListView.
     */
    private static final int LIST_ITEM = 0;
    private static final int GRID_ITEM = 1;
    private Context context;
    private Activity activity;
    private List<HistoryUser> items;
    private boolean isListView;
    private ImagePreviewer previewer;
    private Vibrator vibrator;
    /**
     * Bound to the main looper, so the delayed previewer runnable runs on the UI thread and
     * removeCallbacks can cancel it before it fires.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These buttons, bubble layouts, popups and containers belong to the single shared previewer
     * dialog, not to any row, so every grid tile hit-tests and shows tooltips against the same
     * views.
     */
    private ImageView downloadButton, seeProfileButton, repostButton, openInInstaButton;
    private BubbleLayout downloadTooltipLayout, seeProfileTooltipLayout, repostTooltipLayout, openInInstaTooltipLayout;
    private PopupWindow downloadTooltip, seeProfileTooltip, repostTooltip, openInInstaTooltip;
    private LinearLayout downloadContainer, seeProfileContainer, repostContainer, openInInstaContainer;
    private Delegate mDelegate;
    /**
     * The previewer has to be built before createTooltips runs, because that method looks up its
     * buttons and containers inside the previewer's dialog view.
     */
    HistoryAdapter(Context context, List<HistoryUser> items, Activity activity, boolean isListView) {
        setHasStableIds(false);
        this.context = context;
        this.items = items;
        this.activity = activity;
        this.isListView = isListView;
        previewer = new ImagePreviewer(activity, R.layout.view_image_previewer);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        createTooltips(context);
    }

    /**
     * Gives each of the four popups its own inflated bubble layout rather than one shared view,
     * because an Android view can sit under only one parent at a time. Each popup's text comes
     * from a string resource.
     */
    private void createTooltips(Context context) {
        downloadButton = previewer.getDialogView().findViewById(R.id.previewerDownload);
        seeProfileButton = previewer.getDialogView().findViewById(R.id.previewerViewProfile);
        repostButton = previewer.getDialogView().findViewById(R.id.previewerRepost);
        openInInstaButton = previewer.getDialogView().findViewById(R.id.previewerShare);
        downloadContainer = previewer.getDialogView().findViewById(R.id.downloadContainer);
        seeProfileContainer = previewer.getDialogView().findViewById(R.id.seeProfileContainer);
        repostContainer = previewer.getDialogView().findViewById(R.id.repostContainer);
        openInInstaContainer = previewer.getDialogView().findViewById(R.id.openInIstaContainer);

        downloadTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);
        seeProfileTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);
        repostTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);
        openInInstaTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);

        downloadTooltip = BubblePopupCreator.create(context, downloadTooltipLayout, context.getString(R.string.download), true);
        seeProfileTooltip = BubblePopupCreator.create(context, seeProfileTooltipLayout, context.getString(R.string.see_profile), true);
        repostTooltip = BubblePopupCreator.create(context, repostTooltipLayout, context.getString(R.string.repost), true);
        openInInstaTooltip = BubblePopupCreator.create(context, openInInstaTooltipLayout, context.getString(R.string.open_in_instagram), true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The value of i comes from getItemViewType; both branches build the same holder type and
        // differ only in the inflated layout.
        if (i == LIST_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_history_list_element_layout, viewGroup, false);
            return new ItemViewHolder(view);
        } else if (i == GRID_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_history_grid_element_layout, viewGroup, false);
            return new ItemViewHolder(view);
        } else {
            return null;
        }
    }

    /**
     * Flips the flag and returns its new value. The adapter sends no change notification here, so
     * rows already on screen keep their old layout until the data is rebound.
     */
    boolean toggleItemViewType() {
        isListView = !isListView;
        return isListView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HistoryUser historyInfo = items.get(i);
        initializeViews(historyInfo, viewHolder, i);
    }

    /**
     * Binding depends on isListView at bind time: list rows get plain click listeners, and grid
     * tiles get the press-and-hold previewer gesture plus a click fallback.
     */
    private void initializeViews(final HistoryUser item, final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String username = item.getUsername();
            String thumb_url = item.getThumb_url();
            String pic_url = item.getPic_url();
            String link = item.getLink();
            if (isListView) {
                itemViewHolder.setUsername(username);
                itemViewHolder.setThumbList(thumb_url);
                itemViewHolder.setPicList(pic_url, thumb_url);
                ImageView deleteHistoryButton = itemViewHolder.itemView.findViewById(R.id.deleteHistoryButton);
                TextView usernameText = itemViewHolder.itemView.findViewById(R.id.username);
                ImageView profileImage = itemViewHolder.itemView.findViewById(R.id.avatar);
                ImageView postImage = itemViewHolder.itemView.findViewById(R.id.picture);
                // Rebuilds the comma-joined history line so it can be matched in the file: four
                // fields without a media id, seven with one. For example username u, pic p, thumb
                // t and link l give "u,p,t,l"; with media id m, width 10 and height 20 they give
                // "u,p,t,l,m,10,20". The removal only finds the line if this text is identical to
                // the stored one.
                String lineToRemove = item.getMedia_id() == null ? (username + "," + pic_url + "," + thumb_url + "," + link) : (username + "," + pic_url + "," + thumb_url + "," + link + "," + item.getMedia_id() + "," + item.getWidth() + "," + item.getHeight());
                deleteHistoryButton.setOnClickListener(v -> {
                    // A result of -1 is treated as nothing removed. Any other index is handed to
                    // the delegate, and the items list itself is not changed here.
                    int lineIndex = WriteInternal.removeLineFromFile(new File(context.getFilesDir(), WriteInternal.fileNameHistory).getAbsolutePath(), lineToRemove);
                    if (lineIndex != -1) {
                        mDelegate.onRemoveHistoryItem(lineIndex);
                    }
                });
                usernameText.setOnClickListener(v -> openProfile(itemViewHolder, username));
                profileImage.setOnClickListener(v -> openProfile(itemViewHolder, username));
                // Clears any press tint before starting the fetch. An entry without a media id
                // fetches the user, and one with a media id fetches that post.
                postImage.setOnClickListener(view -> {
                    postImage.clearColorFilter();
                    if (item.getMedia_id() == null) {
                        new Utils.FetchUser(context, username).execute();
                    } else {
                        new Utils.FetchPost(context, item.getMedia_id()).execute();
                    }
                });
            } else {
                itemViewHolder.setThumbGrid(thumb_url);
                final ImageView thumbnail = itemViewHolder.itemView.findViewById(R.id.picture);
                // Entries without a media id pass -1 for width and height; the others pass their
                // stored dimensions.
                final Runnable previewerRunnable = () -> {
                    if (item.getMedia_id() == null) {
                        previewer.show(thumbnail, pic_url, thumb_url, activity, username, thumb_url, -1, -1);
                    } else {
                        previewer.show(thumbnail, pic_url, thumb_url, activity, username, thumb_url, item.getWidth(), item.getHeight());
                    }
                };
                // Alpha 140 of 255 gives a dark tint of about 55% opacity, laid over the thumbnail
                // as press feedback.
                final int semitransparentGrey = Color.argb(140, 25, 29, 32);
                // Press and hold shows the previewer; releasing over one of its actions triggers that action.
                thumbnail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEvent.ACTION_DOWN == event.getAction()) {
                            // Only a tile whose image has loaded starts the gesture. The 100 ms
                            // delay means a release before then removes the runnable, so the
                            // previewer never appears and only the click runs.
                            if (thumbnail.getDrawable() != null) {
                                thumbnail.setColorFilter(semitransparentGrey, android.graphics.PorterDuff.Mode.SRC_ATOP);
                                handler.postDelayed(previewerRunnable, 100);
                            }
                        } else if (MotionEvent.ACTION_UP == event.getAction()) {
                            thumbnail.clearColorFilter();
                            handler.removeCallbacks(previewerRunnable);
                            // Actions fire only if the previewer actually opened. The raw screen
                            // coordinates of the release are tested against the containers in a
                            // fixed order: download, profile, repost, open in app.
                            if (previewer.isPreviewed()) {
                                if (Utils.isViewInBounds(downloadContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                    // The file name is the current milliseconds, an underscore,
                                    // the username and ".jpg", for example 12345_user1.jpg. The
                                    // same name is later used to build the local Uri.
                                    String fileName = System.currentTimeMillis() + "_" + username + ".jpg";
                                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                    map.put(pic_url, fileName);
                                    // Only completed() does any work. It stores a content Uri for
                                    // the saved file on the item, so a later repost of this item
                                    // can share that file instead of downloading it again.
                                    Utils.downloadFiles(activity, map, false, new Utils.DownloadListener() {
                                        @Override
                                        public void started() {

                                        }

                                        @Override
                                        public void completed() {
                                            // The authority is the package name plus
                                            // ".my.package.name.provider".
                                            // FileProvider.getUriForFile throws
                                            // IllegalArgumentException if that authority or path
                                            // is not declared for a provider, and the path must
                                            // match where downloadFiles saved the file.
                                            item.setLocalFileUri(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                                                    ".my.package.name.provider", new File(Utils.getExternalDirPath(context) + "/" + fileName)));
                                        }

                                        @Override
                                        public void error() {

                                        }

                                        @Override
                                        public void canceled() {

                                        }

                                        @Override
                                        public void showDownloadedClicked() {

                                        }

                                        @Override
                                        public void doneClicked() {

                                        }
                                    });
                                } else if (Utils.isViewInBounds(seeProfileContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                    new Utils.FetchUser(context, username).execute();
                                } else if (Utils.isViewInBounds(repostContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                    // Repost reuses the Uri saved by an earlier download. Without
                                    // one, it passes a fresh name-to-URL map to repostHistoryUser
                                    // together with the item.
                                    if (item.getLocalFileUri() != null) {
                                        Uri uri = item.getLocalFileUri();
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("image/jpeg");
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        context.startActivity(Intent.createChooser(intent, "Share Image"));
                                    } else {
                                        String fileName = System.currentTimeMillis() + "_" + username + ".jpg";
                                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                        map.put(pic_url, fileName);
                                        Utils.repostHistoryUser(activity, context, map, item);
                                    }
                                } else if (Utils.isViewInBounds(openInInstaContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                    // The view intent is built only when a launch intent exists
                                    // for com.instagram.android; otherwise a toast is shown.
                                    if (context.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                                        try {
                                            String urlToUse = item.getLink();
                                            // When Utils.slashCount returns 4 for the stored link,
                                            // the link is replaced with the _u address built from
                                            // the username; any other link is opened as stored.
                                            if (Utils.slashCount(urlToUse) == 4) {
                                                urlToUse = "https://instagram.com/_u/" + username;
                                            }
                                            DebugLog.d("baglanti", urlToUse + "");
                                            Uri uri = Uri.parse(urlToUse);
                                            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            instagramIntent.setPackage("com.instagram.android");
                                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even
                                            // when context is not an Activity.
                                            instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(instagramIntent);
                                        } catch (ActivityNotFoundException e) {
                                            DebugLog.e("ContentValues", e.getMessage());
                                        }
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.insta_not_installed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Any release while the previewer is showing closes it, whether or
                                // not the finger was over an action.
                                previewer.dismiss(thumbnail);
                            }
                        } else if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_SCROLL == event.getAction()) {
                            // Covers gestures taken away from the tile, such as a parent
                            // RecyclerView starting to scroll, which sends ACTION_CANCEL. It
                            // cancels a pending show, closes an open previewer and removes the
                            // tint.
                            handler.removeCallbacks(previewerRunnable);
                            if (previewer.isPreviewed()) previewer.dismiss(thumbnail);
                            thumbnail.clearColorFilter();
                        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                            // At most one tooltip is showing at a time. The vibration and the
                            // placement happen only when entering an area whose tooltip is not yet
                            // showing, so moving within that area does not vibrate again.
                            if (Utils.isViewInBounds(downloadContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                if (!downloadTooltip.isShowing()) {
                                    Utils.vibrate(vibrator);
                                    int xy[] = new int[2];
                                    downloadButton.getLocationOnScreen(xy);
                                    // Centers the bubble horizontally on the button and places it
                                    // 50 px above the button's top. For example, a button at x=200
                                    // that is 80 wide with a 120-wide bubble gives 200 - 60 + 40 =
                                    // 180; a top of 1000 with a 70-high bubble gives 880.
                                    downloadTooltip.showAtLocation(downloadButton, Gravity.NO_GRAVITY, (xy[0] - downloadTooltipLayout.getMeasuredWidth() / 2) + downloadButton.getWidth() / 2, (xy[1] - downloadTooltipLayout.getMeasuredHeight() - 50));
                                }
                                seeProfileTooltip.dismiss();
                                repostTooltip.dismiss();
                                openInInstaTooltip.dismiss();
                            } else if (Utils.isViewInBounds(seeProfileContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                if (!seeProfileTooltip.isShowing()) {
                                    Utils.vibrate(vibrator);
                                    int xy[] = new int[2];
                                    seeProfileButton.getLocationOnScreen(xy);
                                    seeProfileTooltip.showAtLocation(seeProfileButton, Gravity.NO_GRAVITY, (xy[0] - seeProfileTooltipLayout.getMeasuredWidth() / 2) + seeProfileButton.getWidth() / 2, (xy[1] - seeProfileTooltipLayout.getMeasuredHeight() - 50));
                                }
                                downloadTooltip.dismiss();
                                repostTooltip.dismiss();
                                openInInstaTooltip.dismiss();
                            } else if (Utils.isViewInBounds(repostContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                if (!repostTooltip.isShowing()) {
                                    Utils.vibrate(vibrator);
                                    int xy[] = new int[2];
                                    repostButton.getLocationOnScreen(xy);
                                    repostTooltip.showAtLocation(repostButton, Gravity.NO_GRAVITY, (xy[0] - repostTooltipLayout.getMeasuredWidth() / 2) + repostButton.getWidth() / 2, (xy[1] - repostTooltipLayout.getMeasuredHeight() - 50));
                                }
                                downloadTooltip.dismiss();
                                seeProfileTooltip.dismiss();
                                openInInstaTooltip.dismiss();
                            } else if (Utils.isViewInBounds(openInInstaContainer, (int) event.getRawX(), (int) event.getRawY())) {
                                if (!openInInstaTooltip.isShowing()) {
                                    Utils.vibrate(vibrator);
                                    int xy[] = new int[2];
                                    openInInstaButton.getLocationOnScreen(xy);
                                    openInInstaTooltip.showAtLocation(openInInstaButton, Gravity.NO_GRAVITY, (xy[0] - openInInstaTooltipLayout.getMeasuredWidth() / 2) + openInInstaButton.getWidth() / 2, (xy[1] - openInInstaTooltipLayout.getMeasuredHeight() - 50));
                                }
                                downloadTooltip.dismiss();
                                seeProfileTooltip.dismiss();
                                repostTooltip.dismiss();
                            } else {
                                downloadTooltip.dismiss();
                                seeProfileTooltip.dismiss();
                                repostTooltip.dismiss();
                                openInInstaTooltip.dismiss();
                            }
                        }
                        // Returning false leaves the event to the view's own touch handling, which
                        // is what still delivers the click listener below on a quick tap.
                        return false;
                    }
                });
                // A short tap on a grid tile behaves like a tap on a list picture: it fetches the
                // user, or the post when a media id is present.
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        thumbnail.clearColorFilter();
                        if (item.getMedia_id() == null) {
                            new Utils.FetchUser(context, username).execute();
                        } else {
                            new Utils.FetchPost(context, item.getMedia_id()).execute();
                        }
                    }
                });
            }
        }
    }

    /**
     * Launches the app's main screen and then, in the finally block, sends an ACTION_VIEW for the
     * _u profile address. That second launch is tried even if the first one threw.
     */
    private void openProfile(ItemViewHolder holder, String username) {
        Intent checkInsta = holder.context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (checkInsta != null) {
            try {
                holder.context.startActivity(checkInsta);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The profile link is opened whether or not launching the app succeeded.
                try {
                    Uri uri = Uri.parse("https://instagram.com/_u/" + username);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    instagramIntent.setPackage("com.instagram.android");
                    instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.context.startActivity(instagramIntent);
                } catch (ActivityNotFoundException el) {
                    DebugLog.e("ContentValues", el.getMessage());
                }
            }
        } else {
            Toast.makeText(holder.context, "Instagram yüklü değil.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position is ignored; all items share whichever type the current flag selects.
     */
    @Override
    public int getItemViewType(int position) {
        if (isListView()) return LIST_ITEM;
        else return GRID_ITEM;
    }

    boolean isListView() {
        return isListView;
    }

    /**
     * The avatar, picture and username are looked up by id on each call, because list and grid
     * layouts share the R.id.picture id.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the base class's itemView; context is taken from it so loaders
         * and intents use the inflated view's context.
         */
        View itemView;
        Context context;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            context = itemView.getContext();
        }

        public void setUsername(String username) {
            TextView usernameTxt = itemView.findViewById(R.id.username);
            usernameTxt.setText(username);
        }

        /**
         * The two true flags turn on the memory and file caches in the AQuery library. The display
         * width is passed as the target width, so large pictures can be decoded at a smaller size.
         */
        void setPicList(final String picUrl, final String thumbUrl) {
            ImageView imageView = itemView.findViewById(R.id.picture);
            Display display = ((WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            AQuery aq = new AQuery(itemView.getContext());
            aq.id(imageView).image(picUrl, true, true, display.getWidth(), R.id.picture, null, 0);
        }

        /**
         * Loads the avatar with caching, a target width of 0 and default_avatar as the fallback,
         * then replaces the bitmap with a circular drawable in the callback.
         */
        void setThumbList(String thumbUrl) {
            final ImageView imageView = itemView.findViewById(R.id.avatar);
            AQuery aq = new AQuery(itemView.getContext());
            aq.id(imageView).image(thumbUrl, true, true, 0, R.drawable.default_avatar, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView view, Bitmap bm, AjaxStatus status) {
                    super.callback(url, view, bm, status);
                    // With no bitmap, whatever super.callback set is left in place and no rounding
                    // is done.
                    if (bm == null) {
                        return;
                    }
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(itemView.getContext().getResources(), bm);
                    // The radius is half the larger side. Example: a 120x100 bitmap gives 60.
                    // Circular mode comes after it, since setting a radius turns that mode off.
                    imageDrawable.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 2.0f);
                    imageDrawable.setCircular(true);
                    imageView.setImageDrawable(imageDrawable);
                }
            });
        }

        /**
         * Tries Picasso's disk and memory cache first through NetworkPolicy.OFFLINE. A cache miss
         * reaches onError, which loads the same URL again with the network allowed. fit() is
         * needed because Picasso only allows centerCrop after fit or resize.
         */
        void setThumbGrid(final String thumb_url) {

            final ImageView thumbnail = itemView.findViewById(R.id.picture);
            Picasso.get().load(thumb_url).fit().centerCrop()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get().load(thumb_url).fit()
                                    .centerCrop().into(thumbnail);
                        }
                    });
        }
    }

    /**
     * Receives the index returned by removeLineFromFile, that is, the position of the removed line
     * in the history file.
     */
    public interface Delegate {
        void onRemoveHistoryItem(int index);
    }

    public Delegate getmDelegate() {
        return mDelegate;
    }

    /**
     * Must be set before a list-row delete is tapped, because that click calls mDelegate directly.
     */
    void setmDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }
}
