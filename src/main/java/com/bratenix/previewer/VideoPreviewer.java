/*
 * Shows a full-screen preview dialog that plays a video from a URL, built once in the constructor
 * and refilled on each show. show captures a blurred background, sizes the video container from
 * the given dimensions, loads a thumbnail and user icon asynchronously, and builds a fresh
 * ExoPlayer that streams the video over HTTP. A player event listener, made by setUpListeners and
 * kept in a field, shows the thumbnail while buffering and hides it once ready, through the
 * imageView_thumb field that show assigns. Closing the dialog by any route releases that show's
 * player.
 */
package com.bratenix.previewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.InterstitialAd;
import com.bratenix.R;
import com.bratenix.TinyDB;
import com.bratenix.api.InstagramConstants;

public class VideoPreviewer {
    private Context context;
    private View dialogView;
    private Dialog dialog;
    private ImageView imageView_thumb;
    private PlayerView playerView;
    private RelativeLayout imgContainer;

    private SpringSystem springSystem;
    private Spring spring;

    private ProgressiveMediaSource.Factory creator;
    private SimpleExoPlayer exoPlayer;

    private MediaSource mediaSource;
    private Uri mediaUri;
    private Player.EventListener listener;


    private InterstitialAd mInterstitialAd;
    private TinyDB tinyDB;

    /**
     * Inflates the layout once with no parent and wraps it in a themed dialog; every show reuses
     * these views, so per-show state lives in the fields reassigned there.
     */
    public VideoPreviewer(final Context con, int layout) {
        context = con;
        dialogView = LayoutInflater.from(context).inflate(layout, null);

        dialog = new Dialog(context, R.style.ImagePreviewerTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PreviewDialogAnimation;
        dialog.setContentView(dialogView);

        tinyDB = new TinyDB(context);

    }

    /**
     * hdUrl is the video address and thumbUrl the still shown until playback is ready; minWidth
     * and minHeight fix the container's aspect ratio, and minWidth must not be zero.
     */
    public Dialog show(final ImageView parentView, String hdUrl, String thumbUrl, Activity activity, String username, final String iconUrl, final int minWidth, final int minHeight) {

        if (dialog != null) {
            dialog.dismiss();
        }

        // A player left from an earlier show is released before a new one is built.
        if (exoPlayer != null) {
            exoPlayer.release();
        }

        // Scales the content from 0.55 to 1.0 with a bouncy spring, as in the image preview; the
        // listener added near the end applies each value.
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(1.8, 4.9);
        spring.setSpringConfig(config);
        spring.setCurrentValue(0.55f);
        spring.setEndValue(1.0f);

        BitmapDrawable bg = PreviewerUtils.getBlurredScreenDrawable(context, activity);
        // Must run before the player is built, because the listener field it fills is registered
        // with the new player below.
        setUpListeners();

        mediaUri = Uri.parse(hdUrl);
        imageView_thumb = dialogView.findViewById(R.id.previewer_image_thumb);
        playerView = dialogView.findViewById(R.id.playerView);
        imgContainer = dialogView.findViewById(R.id.imgContainer);

        // Runs after layout so the container has a measured width; width 1080 with minWidth 1080
        // and minHeight 1350 gives a height of 1080 * 1350 / 1080 = 1350 pixels.
        imgContainer.post(new Runnable() {
            @Override
            public void run() {
                int height = (imgContainer.getMeasuredWidth() * minHeight) / minWidth;
                imgContainer.getLayoutParams().height = height;
                imgContainer.requestLayout();
            }
        });

        (new AQuery(context).id(imageView_thumb)).image(thumbUrl, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                imageView_thumb.setImageBitmap(bm);
                imageView_thumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        });


        // Every data source the factory makes sends the shared user agent string with its HTTP
        // requests.
        DataSource.Factory dataSourceFactory = () -> new DefaultHttpDataSource(InstagramConstants.USER_AGENT);

        creator = new ProgressiveMediaSource.Factory(dataSourceFactory);

        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayer.addListener(listener);
        // A progressive source reads the URL as a single media file rather than an adaptive
        // stream; prepare starts loading, and playback begins only when play-when-ready is set
        // after the dialog shows.
        mediaSource = creator.createMediaSource(mediaUri);
        exoPlayer.prepare(mediaSource);
        playerView.setPlayer(exoPlayer);
        // Keeps the player's width and adjusts its height to the video's aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        final ImageView previewThumbnail = dialogView.findViewById(R.id.previewThumbnail);
        final TextView usernameView = dialogView.findViewById(R.id.previewUsername);

        usernameView.setText(username);
        (new AQuery(context).id(previewThumbnail)).image(iconUrl, true, true, 0, 0, null, 0);

        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(bg);
        }

        // The player is released when the dialog closes, through dismiss, the back key or an
        // outside tap. The callback keeps this show's own player and listener, since a later show
        // replaces the fields before an earlier close is delivered.
        final SimpleExoPlayer shownPlayer = exoPlayer;
        final Player.EventListener shownListener = listener;
        dialog.setOnDismissListener(di -> {
            shownPlayer.removeListener(shownListener);
            shownPlayer.setPlayWhenReady(false);
            shownPlayer.release();
        });

        dialog.show();

        // Playback is requested only once the dialog is on screen; until the player reaches the
        // ready state the thumbnail stays visible.
        exoPlayer.setPlayWhenReady(true);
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
     * Clears the touch lock and color filter on the tapped view, so pass the same view that went
     * to show.
     */
    public void dismiss(final ImageView parentView) {
        parentView.getParent().requestDisallowInterceptTouchEvent(false);
        parentView.clearColorFilter();

        // The dismiss callback set by show releases the player once the dialog closes.
        dialog.dismiss();
    }

    public boolean isPreviewed() {
        return dialog.isShowing();
    }

    public View getDialogView() {
        return dialogView;
    }

    /**
     * Builds a new listener on every show; only the state callback does any work, and all the
     * others are empty.
     */
    private void setUpListeners() {
        listener = new Player.EventListener() {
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
                // Buffering, including rebuffering during playback, makes the thumbnail visible
                // again, and the ready state hides it; the visibility checks skip needless
                // updates.
                if (playbackState == Player.STATE_BUFFERING) {
                    if (imageView_thumb.getVisibility() == View.INVISIBLE) {
                        imageView_thumb.setVisibility(View.VISIBLE);
                    }
                } else if (playbackState == Player.STATE_READY) {

                    if (imageView_thumb.getVisibility() == View.VISIBLE) {
                        imageView_thumb.setVisibility(View.INVISIBLE);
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
    }


}
