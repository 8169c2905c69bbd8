/*
 * Binds a list of feed posts into a RecyclerView as either full list cards or grid thumbnails,
 * chosen by the isListView flag that getItemViewType reads on every call. In grid mode, pressing a
 * thumbnail opens a shared image or video previewer after a short delay. Dragging onto that
 * previewer's download, repost or open buttons shows their tooltips, and lifting the finger on a
 * shown tooltip runs the action. A separate selection mode turns taps into selection toggles. It
 * keeps the chosen posts in selectedItems, and a floating downloader dialog shows a running media
 * count as text. The dialog's button either downloads the selection or shows the premium dialog,
 * then leaves selection mode.
 */
package com.bratenix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.daasuu.bl.BubbleLayout;
import com.bratenix.api.requests.payload.InstagramCandidate;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.previewer.ImagePreviewer;
import com.bratenix.previewer.VideoPreviewer;

import im.ene.toro.CacheManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as toro's CacheManager, using the adapter position itself as the cache key (see the
 * two methods at the end).
 */
public class FeedAdapter extends RecyclerView.Adapter implements CacheManager {

    /**
     * Types 0 to 2 share the list layout and types 3 to 5 share the grid layout. getItemViewType
     * picks the list or grid member of each pair from the isListView flag. Utils calls receive
     * these values to know which media an item holds.
     */
    static final int LIST_ITEM_PHOTO = 0;
    static final int LIST_ITEM_CAROUSEL = 1;
    static final int LIST_ITEM_VIDEO = 2;
    static final int GRID_ITEM_PHOTO = 3;
    static final int GRID_ITEM_CAROUSEL = 4;
    static final int GRID_ITEM_VIDEO = 5;
    static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 6;

    /**
     * Created once per adapter and shared by every grid row, so only one image preview and one
     * video preview can be on screen at a time.
     */
    private ImagePreviewer imagePreviewer;
    private VideoPreviewer videoPreviewer;

    /**
     * These views are looked up in the image previewer's dialog view by createTooltips. The touch
     * listener hit-tests the containers against raw screen coordinates of the finger.
     */
    private ImageView downloadButton;
    private LinearLayout downloadContainer;
    private PopupWindow downloadTooltip;
    private BubbleLayout downloadTooltipLayout;

    private ImageView repostButton;
    private LinearLayout repostContainer;
    private PopupWindow repostTooltip;
    private BubbleLayout repostTooltipLayout;

    private ImageView openInInstaButton;
    private LinearLayout openInInstaContainer;
    private PopupWindow openInInstaTooltip;
    private BubbleLayout openInInstaTooltipLayout;

    /**
     * These are the video previewer's views with the same ids. They have no tooltips of their own,
     * so the three PopupWindows above are shared by both previewers.
     */
    private ImageView downloadButtonVideo;
    private LinearLayout downloadContainerVideo;

    private ImageView repostButtonVideo;
    private LinearLayout repostContainerVideo;

    private ImageView openInInstaButtonVideo;
    private LinearLayout openInInstaContainerVideo;

    /**
     * The list passed to the constructor is stored as is, so positions used in binding and in
     * getItemId index straight into the caller's list.
     */
    private List<InstagramFeedItem> items;
    private Activity activity;
    private TinyDB tinyDB;
    private boolean isListView;
    private Context context;
    private Vibrator vibrator;
    /**
     * Bound to the main looper so the delayed preview runnable posted on touch-down runs on the UI
     * thread, and removeCallbacks on release can cancel it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read at bind time. Grid rows bound while it is true get the selection-toggle click handler
     * instead of the preview touch handler, so changing it only takes effect after a rebind.
     */
    private boolean selectionMode = false;
    private ArrayList<InstagramFeedItem> selectedItems;

    private SelectionListener selectionListener;
    private PremiumDialog premiumDialog;
    private LoadingDialog loadingDialog;
    private MultipleSelectionDownloaderDialog multipleSelectionDownloaderDialog;
    /**
     * Its text doubles as the running media count. Each toggle parses it, adds or subtracts, and
     * writes it back. Carousels count their children, so the number can differ from
     * selectedItems.size(). For example, one photo plus a three-item carousel shows 4 with two
     * entries in the list.
     */
    private TextView downloaderCountView;

    /**
     * Notified through outSelection once the downloader dialog's button has ended a selection.
     */
    interface SelectionListener {
        void inSelection();
        void outSelection();
    }

    /**
     * Ids are stable because getItemId returns each post's taken_at value. The previewers must be
     * built before createTooltips runs, because it looks up buttons inside their dialog views. The
     * counter view is fetched from the downloader dialog before its click handler is wired.
     */
    FeedAdapter(List items, Activity activity, boolean isListView, Context context, SelectionListener selectionListener, PremiumDialog premiumDialog){
        setHasStableIds(true);
        this.selectionListener = selectionListener;
        this.items = items;
        this.activity = activity;
        this.tinyDB = new TinyDB(this.activity);
        this.isListView = isListView;
        this.context = context;
        this.imagePreviewer = new ImagePreviewer(this.activity, R.layout.view_image_previewer_profile);
        this.videoPreviewer = new VideoPreviewer(this.activity, R.layout.view_video_previewer);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.selectedItems = new ArrayList<>();
        this.premiumDialog = premiumDialog;
        this.loadingDialog = new LoadingDialog(activity);
        this.multipleSelectionDownloaderDialog = new MultipleSelectionDownloaderDialog(activity);
        this.downloaderCountView = this.multipleSelectionDownloaderDialog.getDialogView().findViewById(R.id.downloaderCountView);

        createTooltips();

        // An empty selection only shows a toast and stays in selection mode. Otherwise the TinyDB
        // boolean "premiumMuyuz" (default false) picks downloading or the premium dialog. Both
        // paths then leave selection mode, rebind, clear the list, reset the counter to "0" and
        // tell the listener.
        this.multipleSelectionDownloaderDialog.getDialogView().findViewById(R.id.downloadButton).setOnClickListener((v) -> {
            if(selectedItems.isEmpty()){
                Toast.makeText(context, context.getString(R.string.zero_selected), Toast.LENGTH_SHORT).show();
            } else {
                if(tinyDB.getBoolean("premiumMuyuz", false)){
                    setSelectionMode(false, null);
                    // Rebinding with selectionMode now false makes every bound grid row clear its
                    // item's selected flag and tint in initializeViews.
                    notifyDataSetChanged();
                    // downloadFeedItems builds its URL map from the list before returning, so
                    // clearing selectedItems on the next line doesn't shrink this download.
                    downloadFeedItems(selectedItems);
                    selectedItems.clear();
                    downloaderCountView.setText("0");
                    selectionListener.outSelection();
                } else {
                    setSelectionMode(false, null);
                    notifyDataSetChanged();
                    premiumDialog.show();
                    selectedItems.clear();
                    downloaderCountView.setText("0");
                    selectionListener.outSelection();
                }
            }
        });
    }

    /**
     * Converts each selected post's API media_type into the matching grid view type, and skips
     * posts whose type is none of the three known values. It merges their URL maps into one
     * ordered map and hands everything to a single downloadFiles call. A URL key already present
     * is overwritten by putAll, so a repeated key is downloaded once.
     */
    private void downloadFeedItems(ArrayList<InstagramFeedItem> list){
        LinkedHashMap<String, String> urlMap = new LinkedHashMap();

        int feedItemType;

        // media_type: 1 = photo, 2 = video, 8 = carousel
        for(InstagramFeedItem feedItem:list){
            if (feedItem.getMedia_type() == 1) {
                feedItemType = FeedAdapter.GRID_ITEM_PHOTO;
            } else if (feedItem.getMedia_type() == 2) {
                feedItemType = FeedAdapter.GRID_ITEM_VIDEO;
            } else if (feedItem.getMedia_type() == 8) {
                feedItemType = FeedAdapter.GRID_ITEM_CAROUSEL;
            } else {
                feedItemType = -1;
            }
            if(feedItemType == -1)
                continue;
            // LinkedHashMap keeps insertion order, so files are queued in the order the posts were
            // selected.
            urlMap.putAll(Utils.getDownloadItemsFromFeedItem(feedItem, feedItemType));
        }

        Utils.downloadFiles(activity, urlMap, true, null);
    }

    /**
     * Must run after both previewers exist. Each tooltip gets its own inflated copy of the same
     * bubble layout, because one view can't be shown by several PopupWindows. The measured sizes
     * of these layouts are used later to place the bubbles.
     */
    private void createTooltips(){
        downloadButton = imagePreviewer.getDialogView().findViewById(R.id.previewerDownload);
        repostButton = imagePreviewer.getDialogView().findViewById(R.id.previewerRepost);
        openInInstaButton = imagePreviewer.getDialogView().findViewById(R.id.previewerShare);
        downloadContainer = imagePreviewer.getDialogView().findViewById(R.id.downloadContainer);
        repostContainer = imagePreviewer.getDialogView().findViewById(R.id.repostContainer);
        openInInstaContainer = imagePreviewer.getDialogView().findViewById(R.id.openInIstaContainer);

        downloadButtonVideo = videoPreviewer.getDialogView().findViewById(R.id.previewerDownload);
        repostButtonVideo = videoPreviewer.getDialogView().findViewById(R.id.previewerRepost);
        openInInstaButtonVideo = videoPreviewer.getDialogView().findViewById(R.id.previewerShare);
        downloadContainerVideo = videoPreviewer.getDialogView().findViewById(R.id.downloadContainer);
        repostContainerVideo = videoPreviewer.getDialogView().findViewById(R.id.repostContainer);
        openInInstaContainerVideo = videoPreviewer.getDialogView().findViewById(R.id.openInIstaContainer);

        downloadTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);
        repostTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);
        openInInstaTooltipLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.previewer_bubble_tooltip, null);

        downloadTooltip = BubblePopupCreator.create(context, downloadTooltipLayout, context.getString(R.string.download), true);
        repostTooltip = BubblePopupCreator.create(context, repostTooltipLayout, context.getString(R.string.repost), true);
        openInInstaTooltip = BubblePopupCreator.create(context, openInInstaTooltipLayout, context.getString(R.string.open_in_instagram), true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three list types inflate one layout and all three grid types another. The holder
        // class is the same for both, and initializeViews decides which child views to fill.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                break;
            case LIST_ITEM_PHOTO:
            case LIST_ITEM_CAROUSEL:
            case LIST_ITEM_VIDEO: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_userfeed_list_photo_element_layout, parent, false);
                return new ItemViewHolder(view);
            }
            case GRID_ITEM_PHOTO:
            case GRID_ITEM_CAROUSEL:
            case GRID_ITEM_VIDEO:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_userfeed_grid_element_layout, parent, false);
                return new ItemViewHolder(view);
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The post's taken_at value serves as the stable id. Two posts with the same value would
        // share an id.
        return items.get(position).getTaken_at();
    }

    /**
     * Only flips the flag and returns the new mode. Existing rows keep their layout until
     * RecyclerView asks for view types again, since getItemViewType reads this flag on each call.
     */
    boolean toggleItemViewType() {
        isListView = !isListView;
        return isListView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's position at bind time is captured by the listeners set in initializeViews,
        // which call getItemViewType(position) again when they fire.
        initializeViews(items.get(position), holder, position);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initializeViews(final InstagramFeedItem feedItem, RecyclerView.ViewHolder holder, final int position) {
        if (isListView) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            ImageView videoIcon = viewHolder.itemView.findViewById(R.id.listVideoIcon);
            ImageView carouselIcon = viewHolder.itemView.findViewById(R.id.listCarouselIcon);
            ImageView photoThumb = viewHolder.itemView.findViewById(R.id.photoThumb);
            ImageView download = viewHolder.itemView.findViewById(R.id.feedDownload);
            ImageView repost = viewHolder.itemView.findViewById(R.id.feedRepost);
            ImageView open = viewHolder.itemView.findViewById(R.id.feedOpen);

            // Each action computes the item's download map when clicked, not at bind time.
            download.setOnClickListener((v)-> Utils.downloadFiles(activity, Utils.getDownloadItemsFromFeedItem(feedItem, getItemViewType(position)), false, null));
            repost.setOnClickListener((v) -> Utils.repostFeedItem(activity, context, Utils.getDownloadItemsFromFeedItem(feedItem, getItemViewType(position)), feedItem));
            open.setOnClickListener((v) -> Utils.openFeedItemInInstagram(context, activity, feedItem));

            photoThumb.setOnClickListener((v)->Utils.openFeedItemActivity(activity, getItemViewType(position), feedItem, true));

            // Each case uses the last candidate as the thumbnail URL and the first as the full
            // image, taking width and height from the first to size the thumbnail. Carousels use
            // the candidates of their first child.
            switch (getItemViewType(position)) {
                case LIST_ITEM_PHOTO:
                    videoIcon.setVisibility(View.INVISIBLE);
                    carouselIcon.setVisibility(View.INVISIBLE);
                    List<InstagramCandidate> candidates = feedItem.getImage_versions2().getCandidates();
                    InstagramCandidate thumbRelated = candidates.get(candidates.size()-1);
                    InstagramCandidate picture = candidates.get(0);
                    viewHolder.setPhotoThumbList(
                            thumbRelated.getUrl(),
                            picture.getWidth(),
                            picture.getHeight()
                    );
                    viewHolder.setPhotoFullList(
                            picture.getUrl()
                    );
                    break;
                case LIST_ITEM_CAROUSEL:
                    videoIcon.setVisibility(View.INVISIBLE);
                    carouselIcon.setVisibility(View.VISIBLE);
                    List<InstagramCandidate> candidates1 = feedItem.getCarousel_media().get(0).getImage_versions2().getCandidates();
                    InstagramCandidate thumbRelated1 = candidates1.get(candidates1.size()-1);
                    InstagramCandidate picture1 = candidates1.get(0);
                    viewHolder.setPhotoThumbList(
                            thumbRelated1.getUrl(),
                            picture1.getWidth(),
                            picture1.getHeight()
                    );
                    viewHolder.setPhotoFullList(
                            picture1.getUrl()
                    );
                    break;
                case LIST_ITEM_VIDEO:
                    videoIcon.setVisibility(View.VISIBLE);
                    carouselIcon.setVisibility(View.INVISIBLE);
                    List<InstagramCandidate> candidates2 = feedItem.getImage_versions2().getCandidates();
                    InstagramCandidate thumbRelated2 = candidates2.get(candidates2.size()-1);
                    InstagramCandidate picture2 = candidates2.get(0);
                    viewHolder.setPhotoThumbList(
                            thumbRelated2.getUrl(),
                            picture2.getWidth(),
                            picture2.getHeight()
                    );
                    viewHolder.setPhotoFullList(
                            picture2.getUrl()
                    );
                    break;
            }
            viewHolder.setUsername(
                    feedItem.getUser().getUsername()
            );
            viewHolder.setPPList(
                    feedItem.getUser().getProfile_pic_url()
            );
            // The location view is shown whenever a location map exists. Its text is replaced only
            // when the map has a "name" entry.
            if (feedItem.getLocation() != null) {
                viewHolder.itemView.findViewById(R.id.location).setVisibility(View.VISIBLE);
                if(feedItem.getLocation().get("name") != null) {
                    viewHolder.setLocation(feedItem.getLocation().get("name").toString());
                }
            } else {
                viewHolder.itemView.findViewById(R.id.location).setVisibility(View.GONE);
            }
            // A count of zero passes disable = true, which hides the like line.
            viewHolder.setLikeCount(feedItem.getLike_count(), feedItem.getLike_count() == 0);

            // The caption map's "text" entry is shown after the author's username. A missing
            // caption hides the view.
            if (feedItem.getCaption() != null) {
                String comment = feedItem.getCaption().get("text").toString();
                viewHolder.setCaption(feedItem.getUser().getUsername(), comment, false);
            } else {
                viewHolder.setCaption("", "", true);
            }
            viewHolder.setCommentCount(feedItem.getComment_count(), feedItem.getComment_count() == 0);
            TimeAgo timeAgo = new TimeAgo();
            // The timestamp is in seconds and is turned into milliseconds here. The L suffix keeps
            // the product in long arithmetic, so values like 1,600,000,000 times 1000 don't wrap
            // around as an int would.
            String time = timeAgo.locale(activity).getTimeAgo(feedItem.getTaken_at() * 1000L);
            viewHolder.setDate(time, false);

        } else {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final ImageView picture = viewHolder.itemView.findViewById(R.id.picture);
            ImageView videoIcon = viewHolder.itemView.findViewById(R.id.mediaVideoIcon);
            ImageView carouselIcon = viewHolder.itemView.findViewById(R.id.mediaCarouselIcon);

            // These stay -1 if no branch below matches. The width and height are never reassigned,
            // so the image previewer always receives -1 for both, while the video previewer gets
            // the first candidate's size.
            InstagramCandidate thumbRelated;
            String url = "";
            String thumbnailUrl = "";
            int thumbnailWidth = -1;
            int thumbnailHeight = -1;
            // Alpha 140 of 255 is about 55 percent opaque. It darkens the thumbnail while a finger
            // is down.
            int darkGreyAlpha = Color.argb(140, 25, 29, 32);

            // Same candidate rule as list mode: the last entry feeds the grid thumbnail and
            // preview placeholder, the first is the full-size link.
            if (getItemViewType(position) == GRID_ITEM_VIDEO) {
                List<InstagramCandidate> candidates = feedItem.getImage_versions2().getCandidates();
                thumbRelated = candidates.get(candidates.size()-1);
                viewHolder.setThumbGrid(thumbRelated.getUrl());
                url = candidates.get(0).getUrl();
                thumbnailUrl = candidates.get(candidates.size()-1).getUrl();
                videoIcon.setVisibility(View.VISIBLE);
                carouselIcon.setVisibility(View.INVISIBLE);
            } else if (getItemViewType(position) == GRID_ITEM_CAROUSEL) {
                List<InstagramCandidate> candidates1 = feedItem.getCarousel_media().get(0).getImage_versions2().getCandidates();
                thumbRelated = candidates1.get(candidates1.size()-1);
                viewHolder.setThumbGrid(thumbRelated.getUrl());
                url = candidates1.get(0).getUrl();
                thumbnailUrl = candidates1.get(candidates1.size()-1).getUrl();
                carouselIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.INVISIBLE);
            } else if (getItemViewType(position) == GRID_ITEM_PHOTO) {
                final List<InstagramCandidate> iv_list = feedItem.getImage_versions2().getCandidates();
                thumbRelated = iv_list.get(iv_list.size()-1);
                viewHolder.setThumbGrid(thumbRelated.getUrl());
                url = iv_list.get(0).getUrl();
                thumbnailUrl = iv_list.get(iv_list.size()-1).getUrl();
                videoIcon.setVisibility(View.INVISIBLE);
                carouselIcon.setVisibility(View.INVISIBLE);
            }

            // Lambdas can only capture effectively final locals, so the values assigned in the
            // branches above are copied into finals here.
            final String fullLink = url;
            final String thumbLink = thumbnailUrl;
            final int previewWidth = thumbnailWidth;
            final int previewHeight = thumbnailHeight;
            // Posted 100 ms after touch-down, so a quick tap never opens a preview. Videos play
            // the first video_versions URL, and everything else shows the full image.
            Runnable runnable = () -> {
                if (getItemViewType(position) == GRID_ITEM_VIDEO) {
                    videoPreviewer.show(picture, feedItem.getVideo_versions().get(0).getUrl(), thumbLink, activity, feedItem.getUser().getUsername(), feedItem.getUser().getProfile_pic_url(), feedItem.getImage_versions2().getCandidates().get(0).getWidth(), feedItem.getImage_versions2().getCandidates().get(0).getHeight());
                } else {
                    imagePreviewer.show(picture, fullLink, thumbLink, activity, feedItem.getUser().getUsername(), feedItem.getUser().getProfile_pic_url(), previewWidth, previewHeight);
                }
            };

            // Built once per bind and shared by the release-time download and repost actions
            // below.
            LinkedHashMap<String, String> downloadItemMap = Utils.getDownloadItemsFromFeedItem(feedItem, getItemViewType(position));
            final LinearLayout downloadContainer;
            final LinearLayout repostContainer;
            final LinearLayout openInInstaContainer;
            final ImageView downloadButton;
            final ImageView repostButton;
            final ImageView openInInstaButton;

            // Hit-testing must use the buttons of the previewer the runnable will open: image
            // controls for photos and carousels, video controls otherwise.
            if (getItemViewType(position) == GRID_ITEM_CAROUSEL || getItemViewType(position) == GRID_ITEM_PHOTO) {
                downloadContainer = this.downloadContainer;
                repostContainer = this.repostContainer;
                openInInstaContainer = this.openInInstaContainer;
                downloadButton = this.downloadButton;
                repostButton = this.repostButton;
                openInInstaButton = this.openInInstaButton;
            } else {
                downloadContainer = this.downloadContainerVideo;
                repostContainer = this.repostContainerVideo;
                openInInstaContainer = this.openInInstaContainerVideo;
                downloadButton = this.downloadButtonVideo;
                repostButton = this.repostButtonVideo;
                openInInstaButton = this.openInInstaButtonVideo;
            }

            // Touch-down tints the picture and schedules the preview, but only once the thumbnail
            // has a drawable. Move shows the tooltip of the button under the finger and hides the
            // others. Release clears the tint, cancels a pending preview, runs the action under
            // the finger and closes the preview. Returning false leaves each event to the view's
            // own handling, which the click listener set below relies on.
            View.OnTouchListener previewTouchListener = (v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (picture.getDrawable() != null) {
                        picture.setColorFilter(darkGreyAlpha, PorterDuff.Mode.SRC_ATOP);
                        handler.postDelayed(runnable, 100);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    picture.clearColorFilter();
                    handler.removeCallbacks(runnable);
                    if (imagePreviewer.isPreviewed() || videoPreviewer.isPreviewed()) {
                        // An action needs both the finger inside the container and that button's
                        // tooltip showing. The tooltip only appears on a move event, so releasing
                        // over a button the finger never moved onto does nothing.
                        if (Utils.isViewInBounds(downloadContainer, (int) event.getRawX(), (int) event.getRawY()) && downloadTooltip.isShowing()) {
                            Utils.downloadFiles(activity, downloadItemMap, false, null);
                        } else if (Utils.isViewInBounds(repostContainer, (int) event.getRawX(), (int) event.getRawY()) && repostTooltip.isShowing()) {
                            Utils.repostFeedItem(activity, context, downloadItemMap, feedItem);
                        } else if (Utils.isViewInBounds(openInInstaContainer, (int) event.getRawX(), (int) event.getRawY()) && openInInstaTooltip.isShowing()) {
                            Utils.openFeedItemInInstagram(context, activity, feedItem);
                        }
                    }
                    if (getItemViewType(position) == GRID_ITEM_VIDEO) {
                        if (videoPreviewer.isPreviewed()) {
                            videoPreviewer.dismiss(picture);
                        }
                    } else {
                        if (imagePreviewer.isPreviewed()) {
                            imagePreviewer.dismiss(picture);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The vibrate and show happen only when a tooltip is not yet showing, so the
                    // feedback fires once per entry into a button, not on every move event.
                    if (Utils.isViewInBounds(downloadContainer, (int) event.getRawX(), (int) event.getRawY())) {
                        if (!downloadTooltip.isShowing()) {
                            Utils.vibrate(vibrator);
                            int[] location = new int[2];
                            downloadButton.getLocationOnScreen(location);
                            // The bubble is centred horizontally over the button and placed 50 px
                            // above it. For example, a button at x = 300 that is 60 wide, with a
                            // 200-wide bubble, gives 300 - 100 + 30 = 230.
                            downloadTooltip.showAtLocation(downloadButton, Gravity.NO_GRAVITY, location[0] - (downloadTooltipLayout.getMeasuredWidth() / 2) + (downloadButton.getWidth() / 2), location[1] - downloadTooltipLayout.getMeasuredHeight() - 50);
                        }
                        repostTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    } else if (Utils.isViewInBounds(repostContainer, (int) event.getRawX(), (int) event.getRawY())) {
                        if (!repostTooltip.isShowing()) {
                            Utils.vibrate(vibrator);
                            int[] location = new int[2];
                            repostButton.getLocationOnScreen(location);
                            repostTooltip.showAtLocation(repostButton, Gravity.NO_GRAVITY, location[0] - (repostTooltipLayout.getMeasuredWidth() / 2) + (repostButton.getWidth() / 2), location[1] - repostTooltipLayout.getMeasuredHeight() - 50);
                        }
                        downloadTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    } else if (Utils.isViewInBounds(openInInstaContainer, (int) event.getRawX(), (int) event.getRawY())) {
                        if (!openInInstaTooltip.isShowing()) {
                            Utils.vibrate(vibrator);
                            int[] location = new int[2];
                            openInInstaButton.getLocationOnScreen(location);
                            openInInstaTooltip.showAtLocation(openInInstaButton, Gravity.NO_GRAVITY, location[0] - (openInInstaTooltipLayout.getMeasuredWidth() / 2) + (openInInstaButton.getWidth() / 2), location[1] - openInInstaTooltipLayout.getMeasuredHeight() - 50);
                        }
                        downloadTooltip.dismiss();
                        repostTooltip.dismiss();
                    } else {
                        downloadTooltip.dismiss();
                        repostTooltip.dismiss();
                        openInInstaTooltip.dismiss();
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_SCROLL)) {
                    handler.removeCallbacks(runnable);
                    if (getItemViewType(position) == GRID_ITEM_VIDEO) {
                        if (videoPreviewer.isPreviewed()) {
                            videoPreviewer.dismiss(picture);
                        }
                    } else {
                        if (imagePreviewer.isPreviewed()) {
                            imagePreviewer.dismiss(picture);
                        }
                    }
                }
                return false;
            };

            final Animation selectedAnimation = AnimationUtils.loadAnimation(context, R.anim.feed_item_selection);

            // First restores the tint from the item's own flag, which survives rebinding while
            // selection mode is on.
            viewHolder.setSelected(feedItem.isSelected());

            // Outside selection mode the flag is cleared at bind time, so leftover selections
            // disappear from every row that gets rebound after the mode ends.
            if(selectionMode == false){
                feedItem.setSelected(false);
                viewHolder.setSelected(false);
                picture.setOnTouchListener(previewTouchListener);
                // Opens FeedItemActivity with the view type, the post and fromProfile = true, with
                // no transition animation.
                picture.setOnClickListener((v) -> {
                    Intent intent = new Intent(viewHolder.context, FeedItemActivity.class);
                    intent.putExtra("feedItemType", getItemViewType(position));
                    intent.putExtra("feedItem", feedItem);
                    intent.putExtra("fromProfile", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    viewHolder.context.startActivity(intent);
                });
            } else {
                // The preview touch handler is removed so a press can't open a preview while
                // selecting.
                picture.setOnTouchListener(null);
                // Toggles the item. The counter moves by 1, or by the child count for a carousel.
                // The view is updated from the old flag before the flag itself is flipped, so both
                // end in the same new state.
                picture.setOnClickListener((v) -> {
                        picture.startAnimation(selectedAnimation);
                    int itemCount = 1;
                    if(getItemViewType(position) == GRID_ITEM_CAROUSEL)
                        itemCount = feedItem.getCarousel_media().size();
                    if(feedItem.isSelected()){
                        selectedItems.remove(feedItem);
                        // For example, a counter of "4" becomes "1" when a three-item carousel is
                        // deselected.
                        downloaderCountView.setText(""+(Integer.parseInt(downloaderCountView.getText().toString()) - itemCount));
                    } else {
                        selectedItems.add(feedItem);
                        downloaderCountView.setText(""+(Integer.parseInt(downloaderCountView.getText().toString()) + itemCount));
                    }
                    viewHolder.setSelected(!feedItem.isSelected());
                    feedItem.setSelected(!feedItem.isSelected());
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Turning the mode on anchors the downloader dialog at the bottom-right of parentView's
     * window, so a view is needed then. null is passed only when turning it off. Rows are not
     * rebound here, so callers follow with notifyDataSetChanged.
     */
    void setSelectionMode(boolean b, View parentView) {
        selectionMode = b;
        if(selectionMode){
            multipleSelectionDownloaderDialog.showAtLocation(parentView, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
        } else {
            multipleSelectionDownloaderDialog.dismiss();
        }
    }

    /**
     * Resets only the list and the counter text. Per-item selected flags are cleared later, when
     * rows are rebound outside selection mode.
     */
    void clearSelectionList(){
        selectedItems.clear();
        downloaderCountView.setText("0");
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Checks run in the order video, carousel, image, so a post with video versions is always a
     * video type even if other fields are set. A post with none of the three fields gets -1.
     */
    @Override
    public int getItemViewType(int position) {
        InstagramFeedItem feedItem = items.get(position);

        if (feedItem.getVideo_versions() != null) {
            return isListView() ? LIST_ITEM_VIDEO : GRID_ITEM_VIDEO;
        } else if (feedItem.getCarousel_media() != null) {
            return isListView() ? LIST_ITEM_CAROUSEL : GRID_ITEM_CAROUSEL;
        } else if (feedItem.getImage_versions2() != null) {
            return isListView() ? LIST_ITEM_PHOTO : GRID_ITEM_PHOTO;
        }
        return -1;
    }

    private boolean isListView() {
        return isListView;
    }

    /**
     * Caches the root view and its context, and looks up child views by id on every setter call
     * instead of keeping references.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The number of caption lines shown before it is collapsed with a "more" label.
         */
        private static final int MAX_LINES = 2;
        private int semiTransparentGrey = Color.argb(140, 25, 29, 32);
        private View itemView;
        private Context context;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.context = itemView.getContext();
        }

        public void setUsername(String username) {
            ((TextView) itemView.findViewById(R.id.username)).setText(username);
        }

        public void setLocation(String location) {
            ((TextView) itemView.findViewById(R.id.location)).setText(location);
        }

        /**
         * The resize runs in a posted block so the view has been measured by then. Height follows
         * the source aspect ratio: a 720-wide view showing a 1080 x 1350 image becomes 720 * 1350
         * / 1080 = 900 tall. Multiplying before dividing keeps the integer result exact.
         */
        void setPhotoThumbList(String imageUrl, final int thumbnailWidth, final int thumbnailHeight) {
            ImageView feedThumb = itemView.findViewById(R.id.photoThumb);
            feedThumb.post(() -> {
                int width = feedThumb.getMeasuredWidth();
                ViewGroup.LayoutParams params = feedThumb.getLayoutParams();
                params.height = width * thumbnailHeight / thumbnailWidth;
                feedThumb.requestLayout();
            });
            AQuery aq = new AQuery(itemView.getContext());
            // AQuery loads the URL into the view with its memory and file caches enabled.
            aq.id(feedThumb).image(imageUrl, true, true, 0, 0, null, 0);
        }

        void setPhotoFullList(String imageUrl) {
            ImageView feedImage = itemView.findViewById(R.id.photoFull);
            AQuery aq = new AQuery(itemView.getContext());
            aq.id(feedImage).image(imageUrl, true, true, 0, 0, null, 0);
        }

        void setPPList(String imageUrl) {
            ImageView userProfilePic = itemView.findViewById(R.id.avatar);
            AQuery aq = new AQuery(itemView.getContext());
            aq.id(userProfilePic).image(imageUrl, true, true, 0, 0, null, 0);
        }

        void setThumbGrid(String imageUrl){
            ImageView gridThumb = itemView.findViewById(R.id.picture);
            AQuery aq = new AQuery(itemView.getContext());
            // With a callback supplied, the callback puts the bitmap into the view and switches it
            // to center-crop once the download finishes.
            aq.id(gridThumb).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }

        /**
         * A count of 1 uses the singular string and more than 1 uses the plural. disable hides the
         * view, and a later bind of the same row shows it again.
         */
        void setLikeCount(int likeCount, boolean disable) {
            TextView likes = itemView.findViewById(R.id.likeCount);
            if (!disable) {
                likes.setVisibility(View.VISIBLE);
                if (likeCount == 1) {
                    likes.setText(likeCount + " " + context.getResources().getString(R.string.like));
                } else if (likeCount > 1) {
                    likes.setText(likeCount + " " + context.getResources().getString(R.string.likes));
                }
            } else {
                likes.setVisibility(View.GONE);
            }
        }

        SpannableStringBuilder spanMentionsAndHashtags(String username, String caption){
            SpannableStringBuilder str = new SpannableStringBuilder(username + " " + caption);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          final Pattern pattern1 = Pattern.compile("@[\\p{L}a-zA-Z0-9_.]*[\\p{L}a-zA-Z0-9_]");
          final Matcher matcher1 = pattern1.matcher(username + " " + caption);
          while (matcher1.find()) {
            SpecialClickableSpan span = new SpecialClickableSpan(matcher1.group()) {
              @Override
              public void onClick(View view) {
                new Utils.FetchUser(context, text.substring(1)).execute();
              }
            };
            str.setSpan(span, matcher1.start(), matcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          final Pattern pattern2 = Pattern.compile("#[\\p{L}a-zA-Z0-9_]+");
          final Matcher matcher2 = pattern2.matcher(username + " " + caption);
          while (matcher2.find()) {
            SpecialClickableSpan span = new SpecialClickableSpan(matcher2.group()) {
              @Override
              public void onClick(View view) {
              }
            };
            str.setSpan(span, matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          return str;
        }

        /**
         * Needs the TextView's layout, so it is only called from the posted block in setCaption.
         * It cuts the text at the end of the last allowed line, minus room for "..." and " more",
         * so the shortened text plus the suffix ends at that same point. For example, a line end
         * of 80 with a four-letter label keeps 72 characters.
         */
        void setSpannedLess(String username, String caption, TextView captionText){
            int endOfLastLine = captionText.getLayout().getLineVisibleEnd(MAX_LINES - 1);
              String moreLabel = context.getString(R.string.more);
              String spacedMoreLabel = " " + moreLabel;
              // toString drops the earlier spans, which is why bold, colour and clickable spans
              // are all applied again below.
              String captionWithEllipse = captionText.getText().toString().substring(0, endOfLastLine - spacedMoreLabel.length() - 3 /* room for the "..." */);
              captionWithEllipse += "..." + spacedMoreLabel;
              int istart = captionWithEllipse.indexOf(moreLabel);
              int iend = istart + moreLabel.length();
              SpannableStringBuilder str1 = new SpannableStringBuilder(captionWithEllipse);
              str1.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              // The "more" label is painted grey. The bold span again covers only the username's
              // length at the start.
              str1.setSpan(new ForegroundColorSpan(Color.GRAY), istart, iend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

              // Matches "@" or "#" words at the start of the string or right after whitespace.
              // Tapping one shows it in a toast.
              final Pattern pattern = Pattern.compile("^[@#]\\w+|(?<=\\s)[@#]\\w+"); // hashtags and @ names
              final Matcher matcher = pattern.matcher(captionWithEllipse);

              while (matcher.find()) {
                  SpecialClickableSpan span = new SpecialClickableSpan(matcher.group()) {
                      @Override
                      public void onClick(View view) {
                          Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                      }
                  };
                  str1.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              captionText.setText(str1);
              captionText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * The full spanned caption is set first. The line count is checked in a posted block, once
         * layout has happened. A caption longer than MAX_LINES is cut to the truncated form, and
         * tapping it restores the full text with no line limit. The tap listener is attached only
         * when truncation happened.
         */
        void setCaption(String username, String caption, boolean disable) {
            TextView captionText = itemView.findViewById(R.id.caption);
            captionText.setMovementMethod(LinkMovementMethod.getInstance());

            if (!disable) {
                captionText.setVisibility(View.VISIBLE);
                SpannableStringBuilder str = spanMentionsAndHashtags(username, caption);
              captionText.setText(str);
              captionText.post(() -> {
                  if (captionText.getLineCount() > MAX_LINES) {
                      captionText.setMaxLines(MAX_LINES);
                      setSpannedLess(username, caption, captionText);

                      captionText.setOnClickListener(v -> {
                        captionText.setMaxLines(Integer.MAX_VALUE);
                        captionText.setText(str);
                      });
                  }
              });
            } else {
                captionText.setVisibility(View.GONE);
            }
        }

        /**
         * The count is placed between two localized string parts, so the parts must carry their
         * own spacing.
         */
        void setCommentCount(int commentCount, boolean disable) {
            TextView commentCountView = itemView.findViewById(R.id.commentCount);
            if (!disable) {
                commentCountView.setVisibility(View.VISIBLE);
                commentCountView.setText(context.getResources().getString(R.string.view_all_comments_1) + commentCount + context.getResources().getString(R.string.view_all_comments_2));
            } else {
                commentCountView.setVisibility(View.GONE);
            }
        }

        /**
         * disable hides the view. The false branch sets the text without changing visibility.
         */
        void setDate(String date, boolean disable) {
            TextView dateView = itemView.findViewById(R.id.date);
            if (!disable) {
                dateView.setText(date);
            } else {
                dateView.setVisibility(View.GONE);
            }
        }

        /**
         * Selection is shown by the same darkening tint used on touch-down plus a check icon.
         * Clearing removes both.
         */
        void setSelected(boolean selected) {
            ImageView imageToSelect = itemView.findViewById(R.id.picture);
            ImageView selectedIcon = itemView.findViewById(R.id.selectedIcon);
            if(selected) {
                imageToSelect.setColorFilter(semiTransparentGrey, PorterDuff.Mode.SRC_ATOP);
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                imageToSelect.clearColorFilter();
                selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * toro maps between an ordering and cache keys. Here the key is the order itself, boxed as an
     * Integer.
     */
    @Override
    public Object getKeyForOrder(int order) {
        return order;
    }

    @Override
    public Integer getOrderForKey(Object key) {
        // Only Integer keys, as produced by getKeyForOrder, map back to an order. Any other key
        // gives null.
        if (key instanceof Integer) {
            return (Integer) key;
        }

        return null;
    }
}
