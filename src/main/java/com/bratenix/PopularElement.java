/*
 * Shows one thumbnail in a RecyclerView list and turns a press-and-hold on it into a full preview,
 * where sliding the finger picks an action. The constructor stores the user and URL fields, finds
 * the four action buttons and containers inside the previewer's dialog view, and builds one bubble
 * tooltip for each action. bind loads the thumbnail through the Holder and installs a touch
 * listener. ACTION_DOWN schedules the preview, ACTION_MOVE checks the raw finger position against
 * each container to show its tooltip, and ACTION_UP runs the action under the finger before
 * dismissing the preview. A failed thumbnail load is reported back with the adapter position
 * through PictureBrokenListener.
 */
package com.bratenix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.daasuu.bl.BubbleLayout;
import com.bratenix.previewer.ImagePreviewer;

import java.util.LinkedHashMap;

import javax.net.ssl.HttpsURLConnection;

import net.gotev.recycleradapter.AdapterItem;
import net.gotev.recycleradapter.RecyclerAdapterNotifier;
import net.gotev.recycleradapter.RecyclerAdapterViewHolder;

/**
 * Each element keeps its own picture data but looks up buttons in the dialog view of the
 * ImagePreviewer it is given, so elements sharing a previewer point at the same button views while
 * owning separate tooltip windows.
 */
public class PopularElement extends AdapterItem<PopularElement.Holder> {
    private String username;
    private String thumb_url;
    private String pic_url;
    private String pk;
    private Activity activity;
    private Context context;
    private PictureBrokenListener pictureBrokenListener;
    private ImagePreviewer previewer;
    private LinearLayout downloadContainer;
    private LinearLayout seeProfileContainer;
    private LinearLayout repostContainer;
    private LinearLayout openInInstaContainer;
    private ImageView downloadButton;
    private ImageView seeProfileButton;
    private ImageView repostButton;
    private ImageView openInInstaButton;
    private PopupWindow downloadTooltip;
    private BubbleLayout downloadTooltipLayout;
    private PopupWindow seeProfileTooltip;
    private BubbleLayout seeProfileTooltipLayout;
    private PopupWindow repostTooltip;
    private BubbleLayout repostTooltipLayout;
    private PopupWindow openInInstaTooltip;
    private BubbleLayout openInInstaTooltipLayout;
    /**
     * Replaced on every bind with a Runnable that captures that bind's view. removeCallbacks
     * matches by identity, so cancelling only works on the instance currently stored in this
     * field.
     */
    private Runnable previewerRunnable = null;
    private Vibrator vibrator;
    /**
     * Bound to the main looper so the delayed preview runs on the UI thread, whatever thread built
     * this element.
     */
    private Handler handler;

    PopularElement(String username, String thumb_url, String pic_url, String pk,
                   Activity activity, Context context, PictureBrokenListener pictureBrokenListener,
                   ImagePreviewer previewer) {
        this.username = username;
        this.thumb_url = thumb_url;
        this.pic_url = pic_url;
        this.pk = pk;
        this.activity = activity;
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        this.previewer = previewer;

        // The lookup can yield null, which vibrate() checks before use.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        this.pictureBrokenListener = pictureBrokenListener;

        // Must run after previewer is assigned, because createTooltips reads
        // previewer.getDialogView() straight away.
        createTooltips(context);
    }

    /**
     * Inflates a separate tooltip layout per action so that each PopupWindow gets its own content
     * view, since a view can have only one parent. The layouts are kept in fields because the move
     * handler reads their measured size to place the popups.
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

        downloadTooltipLayout = (BubbleLayout) LayoutInflater.from(context).
                inflate(R.layout.previewer_bubble_tooltip, null);
        seeProfileTooltipLayout = (BubbleLayout) LayoutInflater.from(context).
                inflate(R.layout.previewer_bubble_tooltip, null);
        repostTooltipLayout = (BubbleLayout) LayoutInflater.from(context).
                inflate(R.layout.previewer_bubble_tooltip, null);
        openInInstaTooltipLayout = (BubbleLayout) LayoutInflater.from(context).
                inflate(R.layout.previewer_bubble_tooltip, null);

        downloadTooltip = BubblePopupCreator.
                create(context, downloadTooltipLayout, context.getString(R.string.download), true);
        seeProfileTooltip = BubblePopupCreator.
                create(context, seeProfileTooltipLayout, context.getString(R.string.see_profile), true);
        repostTooltip = BubblePopupCreator.
                create(context, repostTooltipLayout, context.getString(R.string.repost), true);
        openInInstaTooltip = BubblePopupCreator.
                create(context, openInInstaTooltipLayout, context.getString(R.string.open_in_instagram), true);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    /**
     * Called with the adapter position when the thumbnail request does not return HTTP 200, so the
     * receiver can deal with that row.
     */
    public interface PictureBrokenListener {
        void pictureBroken(int position);
    }

    @Override
    protected void bind(Holder holder) {
        // Taken from the item view so the AQuery call in setPicture has a context. It must be set
        // before setPicture runs.
        holder.context = holder.mView.getContext();
        holder.setPictureBrokenListener(pictureBrokenListener);

        // With a null thumb_url nothing is loaded and no listeners are installed on this bind.
        if (getThumb_url() != null) {
            holder.setPicture(thumb_url);
            final ImageView view = holder.mView.findViewById(R.id.picture);

            previewerRunnable = () -> {
                previewer.show(view, pic_url, thumb_url, activity,
                        username, thumb_url, -1, -1);
            };

            // Returning false leaves each event to the view's own handling, so the click listener
            // below still fires on a short tap.
            view.setOnTouchListener((v, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (view.getDrawable() != null) {
                        // Dims the picture with a dark overlay at alpha 140 of 255 while the
                        // finger is down. Pictures without a drawable neither dim nor preview.
                        view.setColorFilter(Color.argb(140, 25, 29, 32), PorterDuff.Mode.SRC_ATOP);
                        // A tap released within 100 ms cancels this before it runs, so only a hold
                        // opens the preview.
                        handler.postDelayed(previewerRunnable, 100);
                    }
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    // Clearing and cancelling happen before the isPreviewed check, so a quick
                    // release never shows the preview.
                    view.clearColorFilter();
                    handler.removeCallbacks(previewerRunnable);

                    // Actions are taken only if the preview is open. getRawX/getRawY are screen
                    // coordinates, which is the space isViewInBounds compares against.
                    if (previewer.isPreviewed()) {
                        if (isViewInBounds(downloadContainer,
                                (int) motionEvent.getRawX(),
                                (int) motionEvent.getRawY())) {
                            // The download is a one-entry map from URL to file name, for example
                            // "1234_alice.jpg". The millisecond prefix keeps repeated saves of the
                            // same user from sharing a name.
                            String fileName = System.currentTimeMillis() + "_" + username + ".jpg";
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            map.put(pic_url, fileName);

                            Utils.downloadFiles(activity, map,
                                    false, null);
                        }

                        else if (isViewInBounds(seeProfileContainer,
                                (int) motionEvent.getRawX(),
                                (int) motionEvent.getRawY())) {
                            // Opens the user's profile by fetching the user by username.
                            new Utils.FetchUser(context, username).execute();
                        }

                        else if (isViewInBounds(repostContainer,
                                (int) motionEvent.getRawX(),
                                (int) motionEvent.getRawY())) {
                            // Built the same way as the download entry, but passed to the repost
                            // helper.
                            String fileName = System.currentTimeMillis() + "_" + username + ".jpg";
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            map.put(pic_url, fileName);

                            Utils.repostHistoryUser(activity, context, map, null);
                        }

                        else if (isViewInBounds(openInInstaContainer,
                                (int) motionEvent.getRawX(),
                                (int) motionEvent.getRawY())) {
                            // The launch intent is looked up first so a missing Instagram app gets
                            // a toast instead of an intent. setPackage limits the VIEW intent to
                            // that app. FLAG_ACTIVITY_NEW_TASK is set because context need not be
                            // an Activity.
                            if (context.getPackageManager().
                                    getLaunchIntentForPackage("com.instagram.android") != null) {
                                try {
                                    Uri uri = Uri.parse("https://instagram.com/_u/" + username);
                                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    instagramIntent.setPackage("com.instagram.android");
                                    instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(instagramIntent);
                                } catch (ActivityNotFoundException e) {
                                    DebugLog.e("ContentValues", e.getMessage());
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.insta_not_installed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Reached on every release while previewed, whether or not the finger
                        // ended over a container.
                        previewer.dismiss(view);
                    }
                } else if (MotionEvent.ACTION_CANCEL == motionEvent.getAction() ||
                        MotionEvent.ACTION_SCROLL == motionEvent.getAction()) {
                    // A cancelled or scrolled gesture aborts without running any action. It still
                    // cancels a pending preview and closes an open one.
                    handler.removeCallbacks(previewerRunnable);

                    if (previewer.isPreviewed()) {
                        previewer.dismiss(view);
                    }

                    view.clearColorFilter();
                } else if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                    // The first container that contains the finger wins. Its tooltip is shown only
                    // if it is not already showing, so the 12 ms tick fires once on entering a
                    // container, not on every move. The other three are dismissed so at most one
                    // bubble is visible.
                    if (isViewInBounds(downloadContainer,
                            (int) motionEvent.getRawX(),
                            (int) motionEvent.getRawY())) {
                        if (!downloadTooltip.isShowing()) {
                            vibrate(vibrator);

                            int[] loc = new int[2];
                            downloadButton.getLocationOnScreen(loc);

                            // Centres the bubble over the button and lifts its bottom 50 px above
                            // the button's top. For example, a button at x=300 with width 100 and
                            // a bubble 160 wide gives 300 - 80 + 50 = 270, so the bubble spans
                            // 270–430 and is centred at 350. This relies on the layout having been
                            // measured; unmeasured sizes read as 0.
                            downloadTooltip.showAtLocation(downloadButton, Gravity.NO_GRAVITY,
                                    loc[0] - downloadTooltipLayout.getMeasuredWidth() / 2 + downloadButton.getWidth() / 2,
                                    loc[1] - downloadTooltipLayout.getMeasuredHeight() - 50);
                        }
                        seeProfileTooltip.dismiss();
                        repostTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    }

                    else if (isViewInBounds(seeProfileContainer,
                            (int) motionEvent.getRawX(),
                            (int) motionEvent.getRawY())) {
                        if (!seeProfileTooltip.isShowing()) {
                            vibrate(vibrator);

                            int[] loc = new int[2];
                            seeProfileButton.getLocationOnScreen(loc);

                            seeProfileTooltip.showAtLocation(seeProfileButton, Gravity.NO_GRAVITY,
                                    loc[0] - seeProfileTooltipLayout.getMeasuredWidth() / 2 + seeProfileButton.getWidth() / 2,
                                    loc[1] - seeProfileTooltipLayout.getMeasuredHeight() - 50);
                        }
                        downloadTooltip.dismiss();
                        repostTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    }

                    else if (isViewInBounds(repostContainer,
                            (int) motionEvent.getRawX(),
                            (int) motionEvent.getRawY())) {
                        if (!repostTooltip.isShowing()) {
                            vibrate(vibrator);

                            int[] loc = new int[2];
                            repostButton.getLocationOnScreen(loc);

                            repostTooltip.showAtLocation(repostButton, Gravity.NO_GRAVITY,
                                    loc[0] - repostTooltipLayout.getMeasuredWidth() / 2 + repostButton.getWidth() / 2,
                                    loc[1] - repostTooltipLayout.getMeasuredHeight() - 50);
                        }
                        downloadTooltip.dismiss();
                        seeProfileTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    }

                    else if (isViewInBounds(openInInstaContainer,
                            (int) motionEvent.getRawX(),
                            (int) motionEvent.getRawY())) {
                        if (!openInInstaTooltip.isShowing()) {
                            vibrate(vibrator);

                            int[] loc = new int[2];
                            openInInstaButton.getLocationOnScreen(loc);

                            openInInstaTooltip.showAtLocation(openInInstaButton,Gravity.NO_GRAVITY,
                                    loc[0] - openInInstaTooltipLayout.getMeasuredWidth() / 2 + openInInstaButton.getWidth() / 2,
                                    loc[1] - openInInstaTooltipLayout.getMeasuredHeight() - 50);
                        }
                        downloadTooltip.dismiss();
                        seeProfileTooltip.dismiss();
                        repostTooltip.dismiss();
                    }

                    else {
                        // Outside every container, all bubbles close so none lingers after the
                        // finger leaves.
                        downloadTooltip.dismiss();
                        seeProfileTooltip.dismiss();
                        repostTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    }
                }

                return false;
            });

            // Reached on a short tap. The overlay is cleared because the touch listener's DOWN may
            // have applied it.
            view.setOnClickListener(v -> {
                view.clearColorFilter();
                new Utils.FetchUser(context, username).execute();
            });
        }
    }

    /**
     * getDrawingRect is in the view's own coordinates, so it is offset by the view's screen
     * position to match raw touch coordinates. For example, a 200×120 view at screen (40, 900)
     * becomes (40, 900, 240, 1020). Rect.contains includes the left and top edges but excludes the
     * right and bottom edges.
     */
    private static boolean isViewInBounds(View view, int x, int y) {
        Rect outRect = new Rect();
        int[] location = new int[2];

        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);

        return outRect.contains(x, y);
    }

    /**
     * Gives a 12 ms haptic tick. API 26 and newer use VibrationEffect; older versions fall back to
     * the millisecond overload.
     */
    private static void vibrate(Vibrator vibrator) {
        if(vibrator == null) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(12, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(12);
        }
    }

    @Override
    public int getLayoutId() {
        // The adapter inflates this layout for the Holder, and bind expects it to contain
        // R.id.picture.
        return R.layout.single_popular_element_layout;
    }

    /**
     * Keeps the item view. bind sets context and the listener before setPicture, which uses both.
     */
    public static class Holder extends RecyclerAdapterViewHolder {
        PictureBrokenListener pictureBrokenListener;
        Context context;
        View mView;

        public Holder(View itemView, RecyclerAdapterNotifier notifier) {
            super(itemView, notifier);
            mView = itemView;
        }

        void setPictureBrokenListener(PictureBrokenListener pictureBrokenListener) {
            this.pictureBrokenListener = pictureBrokenListener;
        }

        /**
         * Loads the URL with AQuery's memory and file caches enabled. url.trim() needs a non-null
         * URL, which bind checks first.
         */
        void setPicture(String url) {
            ImageView picture = mView.findViewById(R.id.picture);

            AQuery androidQueryInstance = new AQuery(context);
            boolean memoryCache = true;
            boolean fileCache = true;
            int width = 0;
            int height = 0;

            androidQueryInstance
                    .id(picture)
                    .image(url.trim(), memoryCache, fileCache, width, height, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            // Only status 200 puts the bitmap in place with centre-crop scaling.
                            // Any other code leaves the picture unset and reports the row.
                            // getAdapterPosition can be RecyclerView.NO_POSITION if the holder is
                            // no longer bound.
                            if (status.getCode() == HttpsURLConnection.HTTP_OK) {
                                iv.setImageBitmap(bm);
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                if (pictureBrokenListener != null)
                                    pictureBrokenListener.pictureBroken(getAdapterPosition());
                            }
                        }
                    });
        }
    }
}
