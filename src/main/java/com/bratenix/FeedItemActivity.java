/*
 * Shows one feed item passed in the launching intent. onCreate reads the item and its layout kind,
 * inflates the matching layout and fills the shared rows (user, location, likes, caption, comment
 * count, relative date). It then wires the media for that kind: a resized thumbnail plus a full
 * image with zoom for photos, a ViewPager whose adapter controls one player per page for
 * carousels, or a single ExoPlayer for video. onPause, onResume and onDestroy pause, resume and
 * release whichever player onCreate built. Each null-checks, because the fields for the kinds not
 * shown stay null.
 */
package com.bratenix;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.bratenix.api.InstagramConstants;
import com.bratenix.api.requests.payload.InstagramCandidate;
import com.bratenix.api.requests.payload.InstagramFeedItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Shows one feed item. The "feedItemType" extra, one of FeedAdapter's list or grid item types,
 * picks the photo, carousel or video layout. The list and grid type of each kind share a branch
 * in the second switch below.
 */
public class FeedItemActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only in the video branch of onCreate; it stays null for photos and carousels.
     */
    private SimpleExoPlayer exoPlayer;

    /**
     * Set only in the carousel branch; the lifecycle methods use it to pause, resume and destroy
     * the per-page players.
     */
    private CustomHeightViewPagerAdapter pagerAdapter;
    private CustomHeightViewPager viewPager;

    /**
     * One of the FeedAdapter item constants; the download and repost buttons pass it back to Utils
     * so it can pick the media to use.
     */
    private int feedItemType;
    /**
     * Read from the intent with no null check, and dereferenced right away, so the caller must
     * always supply the "feedItem" extra.
     */
    private InstagramFeedItem feedItem;
    /**
     * Shared by the photo zoom button and the carousel pages, which both open it with an image
     * URL.
     */
    private ZoomPictureDialog zoomPictureDialog;
    private TinyDB tinyDB;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to the photo layout.
        feedItemType = getIntent().getIntExtra("feedItemType", FeedAdapter.LIST_ITEM_PHOTO);
        DebugLog.i("bilgi", "feedItemType = " + feedItemType);
        feedItem = (InstagramFeedItem) getIntent().getSerializableExtra("feedItem");

        // An unknown type finishes the activity and returns before any findViewById call, because
        // no layout would have been set for those lookups.
        switch (feedItemType) {
            case FeedAdapter.LIST_ITEM_PHOTO:
                setContentView(R.layout.activity_feed_item_photo);
                break;
            case FeedAdapter.LIST_ITEM_CAROUSEL:
                setContentView(R.layout.activity_feed_item_carousel);
                break;
            case FeedAdapter.LIST_ITEM_VIDEO:
                setContentView(R.layout.activity_feed_item_video);
                break;
            case FeedAdapter.GRID_ITEM_PHOTO:
                setContentView(R.layout.activity_feed_item_photo);
                break;
            case FeedAdapter.GRID_ITEM_CAROUSEL:
                setContentView(R.layout.activity_feed_item_carousel);
                break;
            case FeedAdapter.GRID_ITEM_VIDEO:
                setContentView(R.layout.activity_feed_item_video);
                break;
            default:
                finish();
                return;
        }

        CoordinatorLayout topParent = findViewById(R.id.top_parent);
        // Built only after setContentView, because it needs the layout's top coordinator to attach
        // to.
        zoomPictureDialog = new ZoomPictureDialog(FeedItemActivity.this, topParent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        tinyDB = new TinyDB(FeedItemActivity.this);
        /* Toolbar */
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The title is cleared here; the second switch sets the title for the item's kind.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Taps on this icon reach onSupportNavigateUp, which goes back.
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        LinearLayout userInfo = findViewById(R.id.userInfo);
        // Opens the poster's profile by username through Utils.FetchUser.
        userInfo.setOnClickListener((View v) -> {
            new Utils.FetchUser(FeedItemActivity.this, feedItem.getUser().getUsername()).execute();
        });

        setUsername(feedItem.getUser().getUsername());
        setPPList(feedItem.getUser().getProfile_pic_url());
        // The location is a map. The row is shown whenever the map exists, but its text is set
        // only when the "name" entry is non-null, so a map without a name shows the row with no
        // text.
        if (feedItem.getLocation() != null) {
            findViewById(R.id.location).setVisibility(View.VISIBLE);
            if (feedItem.getLocation().get("name") != null) {
                setLocation(feedItem.getLocation().get("name").toString());
            }
        } else {
            findViewById(R.id.location).setVisibility(View.GONE);
        }

        // A zero count is passed as isPrivate, which hides the like row instead of showing "0
        // likes".
        setLikeCount(feedItem.getLike_count(), feedItem.getLike_count() == 0);
        // With no caption map, setCaption hides the caption view. Otherwise the map's "text" entry
        // is shown after the username.
        if (feedItem.getCaption() == null) {
            setCaption("", "", true);
        } else {
            String caption = feedItem.getCaption().get("text").toString();
            setCaption(feedItem.getUser().getUsername(), caption, false);
        }

        // Zero comments hides the "view all comments" line.
        setCommentCount(feedItem.getComment_count(), feedItem.getComment_count() == 0);

        TimeAgo timeAgo = new TimeAgo().locale(this);
        // The 1000L makes the product a long, so seconds such as 1,600,000,000 become
        // 1,600,000,000,000 ms without overflowing int.
        String timeAgoText = timeAgo.getTimeAgo(feedItem.getTaken_at() * 1000L);
        setDate(timeAgoText);

        switch (feedItemType) {
            case FeedAdapter.LIST_ITEM_PHOTO:
            case FeedAdapter.GRID_ITEM_PHOTO:
                /* Foto */
                toolbar.setTitle(getString(R.string.toolbar_title_photo));

                // Index 0 supplies the full image URL, the zoom URL and the aspect ratio, and the
                // last index supplies the thumbnail URL. An empty list throws here.
                List<InstagramCandidate> candidates = feedItem.getImage_versions2().getCandidates();
                setPhotoThumbList(
                        candidates.get(candidates.size() - 1).getUrl(),
                        candidates.get(0).getWidth(),
                        candidates.get(0).getHeight());
                setPhotoFullList(candidates.get(0).getUrl());

                BubbleImageView zoomBtn = findViewById(R.id.zoomBtn);
                zoomBtn.setOnClickListener((View v) -> {
                    zoomPictureDialog.show(candidates.get(0).getUrl());
                });

                break;
            case FeedAdapter.LIST_ITEM_CAROUSEL:
            case FeedAdapter.GRID_ITEM_CAROUSEL:
                /* Albüm */
                toolbar.setTitle(getString(R.string.toolbar_title_carousel));
                viewPager = findViewById(R.id.viewPager);
                int width = feedItem.getCarousel_media().get(0).getImage_versions2().getCandidates().get(0).getWidth();
                int height = feedItem.getCarousel_media().get(0).getImage_versions2().getCandidates().get(0).getHeight();
                // Posted so it runs after layout, when the measured width is known. For example, a
                // 1080 px wide pager and a 1080x1350 first image give a height of 1080*1350/1080 =
                // 1350. The integer division truncates.
                viewPager.post(() -> {
                    int w = viewPager.getMeasuredWidth();
                    int h = w * height / width;
                    ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                    layoutParams.height = h;
                    viewPager.requestLayout();
                });
                ScrollingPagerIndicator pagerIndicator = findViewById(R.id.pagerIndicator);
                // A limit equal to the item count keeps every page alive, so the adapter's
                // per-page players are not torn down while swiping.
                viewPager.setOffscreenPageLimit(feedItem.getCarousel_media().size());
                // Each page gets a callback that opens the shared zoom dialog with that page's
                // URL.
                pagerAdapter = new CustomHeightViewPagerAdapter(feedItem.getCarousel_media(), carouselZoomUrl -> zoomPictureDialog.show(carouselZoomUrl));
                ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Exactly one page plays, the selected one; every other page's player is
                        // paused.
                        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                            if (i == position) {
                                pagerAdapter.startPlayer(i);
                            } else {
                                pagerAdapter.pausePlayer(i);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                viewPager.addOnPageChangeListener(onPageChangeListener);
                // ViewPager does not call onPageSelected for the initial page. This posted call
                // starts the first page's player after setAdapter below has run.
                viewPager.post(() -> {
                    onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
                });
                viewPager.setAdapter(pagerAdapter);
                // Attached after the adapter is set, so the indicator can read the page count.
                pagerIndicator.attachToPager(viewPager);
                break;
            case FeedAdapter.LIST_ITEM_VIDEO:
            case FeedAdapter.GRID_ITEM_VIDEO:
                /* Video */
                toolbar.setTitle(getString(R.string.toolbar_title_video));

                // The size comes from the cover image candidates, while the stream URL is the
                // first video version.
                List<InstagramCandidate> candidatesVideo = feedItem.getImage_versions2().getCandidates();
                int videoWidth = candidatesVideo.get(0).getWidth();
                int videoHeight = candidatesVideo.get(0).getHeight();
                Uri itemUri = Uri.parse(feedItem.getVideo_versions().get(0).getUrl());

                ImageView cover = findViewById(R.id.cover);
                RelativeLayout imgContainer = findViewById(R.id.imgContainer);
                PlayerView playerView = findViewById(R.id.playerView);

                // The same post-layout sizing as the carousel: the container height is its width
                // times videoHeight/videoWidth.
                imgContainer.post(() -> {
                    int w = imgContainer.getMeasuredWidth();
                    int h = w * videoHeight / videoWidth;
                    imgContainer.getLayoutParams().height = h;
                    imgContainer.requestLayout();
                });

                Player.EventListener listener = new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // The cover image stays visible until the first ready state and is then
                        // hidden, so it fills the gap before the first frame.
                        if (playbackState == Player.STATE_READY) {
                            if (cover.getVisibility() == View.VISIBLE) {
                                cover.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                };
                // Every request the player makes goes over HTTP with the app's Instagram user
                // agent.
                DataSource.Factory dataSourceFactory = () -> new DefaultHttpDataSource(InstagramConstants.USER_AGENT);

                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(itemUri);
                exoPlayer = new SimpleExoPlayer.Builder(this).build();
                exoPlayer.addListener(listener);
                // prepare must run before playback; setPlayWhenReady(true) below then starts
                // playback as soon as the player is ready.
                exoPlayer.prepare(mediaSource);
                playerView.setPlayer(exoPlayer);
                // Fixed width keeps the view's width and derives the height from the video's own
                // aspect ratio.
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                exoPlayer.setPlayWhenReady(true);

                break;
        }

        ImageView feedDownload = findViewById(R.id.feedDownload);
        ImageView feedRepost = findViewById(R.id.feedRepost);
        ImageView feedOpen = findViewById(R.id.feedOpen);

        // Both download and repost rebuild the download items on each tap from the item and its
        // layout kind.
        feedDownload.setOnClickListener(v -> Utils.downloadFiles(this, Utils.getDownloadItemsFromFeedItem(feedItem, feedItemType), false, null));
        feedRepost.setOnClickListener(v -> Utils.repostFeedItem(this, getApplicationContext(), Utils.getDownloadItemsFromFeedItem(feedItem, feedItemType), feedItem));
        feedOpen.setOnClickListener(v -> Utils.openFeedItemInInstagram(getApplicationContext(), this, feedItem));

    }

    /* Toolbar */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's back arrow behaves like the system back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // Stops playback for whichever kind is showing; the player keeps its position so onResume
        // can continue.
        super.onPause();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        if (pagerAdapter != null) {
            pagerAdapter.pauseAllPlayers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
        if (pagerAdapter != null && viewPager != null) {
            // Only the carousel's current page is restarted, not every page's player.
            pagerAdapter.startLastPausedPlayer(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the video player's resources and the carousel's players; neither field is set to
        // null afterwards.
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        if (pagerAdapter != null) {
            pagerAdapter.destroyPlayers();
        }
    }

    public void setUsername(String username) {
        TextView usernameTV = findViewById(R.id.username);
        usernameTV.setText(username);
    }

    public void setLocation(String location) {
        TextView locationTV = findViewById(R.id.location);
        locationTV.setText(location);
    }

    void setPPList(String url) {
        ImageView imageView = findViewById(R.id.avatar);
        AQuery aq = new AQuery(this.getApplicationContext());
        // The two true flags turn on AQuery's memory and file caches for the avatar.
        aq.id(imageView).image(url, true, true, 0, 0, null, 0);
    }

    void setLikeCount(int count, boolean isPrivate) {
        TextView likeCount = findViewById(R.id.likeCount);
        // The listener is registered on every call; onClick routes taps on this view to the liker
        // sheet.
        likeCount.setOnClickListener(this);

        if (!isPrivate) {

            // One like uses the singular string and more than one the plural. Zero is hidden by
            // the caller, and a negative count leaves the text unchanged.
            if (count == 1) {
                likeCount.setText(count + " " + getResources().getString(R.string.like));
            } else if (count > 1) {
                likeCount.setText(count + " " + getResources().getString(R.string.likes));
            }

        } else {
            likeCount.setVisibility(View.GONE);
        }
    }

    SpannableStringBuilder spanMentionsAndHashtags(String username, String captionTxt) {
        // The same username + " " + caption string is matched below, so match offsets line up with
        // this builder. The bold span covers the username prefix.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(username + " " + captionTxt);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Change the behavior of mentions(opens the user's profile) and hashtag(opens the explore by tag activity)
        Pattern p = Pattern.compile("@[\\p{L}a-zA-Z0-9_.]*[\\p{L}a-zA-Z0-9_]");
        Matcher m = p.matcher(username + " " + captionTxt);

        while (m.find()) {
            final String text = m.group();
            ClickableSpan clickableSpan = new SpecialClickableSpan(m.group()) {
                @Override
                public void onClick(View widget) {
                    // Drops the leading '@' before looking up the user.
                    new Utils.FetchUser(FeedItemActivity.this, text.substring(1)).execute();
                }
            };
            spannableStringBuilder.setSpan(clickableSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Hashtag
        Pattern mat = Pattern.compile("#[\\p{L}a-zA-Z0-9_]+");
        Matcher match = mat.matcher(username + " " + captionTxt);

        while (match.find()) {
            final String text = match.group();
            ClickableSpan clickableSpan = new SpecialClickableSpan(match.group()) {
                @Override
                public void onClick(View widget) {
                    Intent explore = new Intent(FeedItemActivity.this, TagDetailActivity.class);
                    // Removes every '#' and opens TagDetailActivity with the bare tag in the "tag"
                    // extra.
                    explore.putExtra("tag", text.replace("#", ""));
                    startActivity(explore);
                }
            };
            spannableStringBuilder.setSpan(clickableSpan, match.start(), match.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    void setCaption(String username, String captionTxt, boolean isPrivate) {
        TextView caption = findViewById(R.id.caption);
        // The spans from spanMentionsAndHashtags respond to taps only with a link movement method
        // set on the view.
        caption.setMovementMethod(LinkMovementMethod.getInstance());

        if (!isPrivate) {
            caption.setText(spanMentionsAndHashtags(username, captionTxt));
        } else {
            caption.setVisibility(View.GONE);
        }

    }

    void setCommentCount(int count, boolean commentsDisabled) {
        TextView commentCount = findViewById(R.id.commentCount);
        if (!commentsDisabled) {
            // The count sits between two string resources, so translations can place words before
            // and after it.
            commentCount.setText(getResources().getString(R.string.view_all_comments_1) + count + getResources().getString(R.string.view_all_comments_2));
        } else {
            commentCount.setVisibility(View.GONE);
        }

    }

    void setDate(String date) {
        TextView dateTV = findViewById(R.id.date);
        dateTV.setText(date);
    }

    /* Photo */
    void setPhotoThumbList(String thumbUrl, int originalWidth, int originalHeight) {
        ImageView imageView = findViewById(R.id.photoThumb);

        // Posted so the measured width exists. For example, a 720 px wide view and a 1080x1080
        // original give a height of 720*1080/1080 = 720.
        imageView.post(() -> {
            int width = imageView.getMeasuredWidth();
            int height = width * originalHeight / originalWidth;

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = height;

            imageView.requestLayout();
        });

        AQuery aq = new AQuery(FeedItemActivity.this.getApplicationContext());
        aq.id(imageView).image(thumbUrl, true, true, 0, 0, null, 0);
    }

    void setPhotoFullList(String thumbUrl) {
        ImageView imageView = findViewById(R.id.photoFull);
        // Picasso loads the index-0 URL that onCreate passes in, despite the parameter's name.
        Picasso.get().load(thumbUrl).into(imageView);
    }

    @Override
    public void onClick(View v) {
        // Only the like count is handled; other clicks fall through.
        switch (v.getId()) {
            case R.id.likeCount:
                // Show the list of likers of the media
                new BottomListSheet(BottomListSheet.LIKER_LIST, 0, feedItem.getId()).show(getSupportFragmentManager(), "follower");

                break;
        }
    }


}
