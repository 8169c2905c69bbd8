/*
 * Plays one story video with ExoPlayer and shows the item's first image candidate as a cover until
 * playback is ready. onViewCreated prepares the view, listener and media source factory but
 * creates no player. The player is built or re-prepared in onSelected, and it is released in
 * onUnselected or onDestroy. The listener reports buffering and readiness to the delegate with
 * this fragment's position, while the touch and pause/start methods toggle playWhenReady.
 * onUnselected also drops the delegate, so the owner must set it again before the next selection
 * to receive callbacks.
 */
package com.bratenix;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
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
import com.bratenix.api.InstagramConstants;
import com.bratenix.api.requests.payload.InstagramFeedItem;

public class StoryVideoFragment extends Fragment {

    private SimpleExoPlayer exoPlayer;
    private PlayerView playerView;
    private Uri mediaUri;
    private ImageView storyPlayerCover;
    /**
     * True while a touch is held on the story; it is passed along in isReady and reset by
     * onTouchedUp, onUnselected and the re-prepare branch of initializePlayer.
     */
    private boolean isTouchedDown = false;
    /**
     * Assigned in onViewCreated together with playerView, so the playerView null check in
     * initializePlayer also guarantees this factory is set.
     */
    private ProgressiveMediaSource.Factory creator;
    private MediaSource mediaSource;
    private Player.EventListener eventListener;
    private InstagramFeedItem feedItem;
    private int position;

    /**
     * isReady also carries whether a touch was held at the moment playback became ready.
     */
    public interface Delegate {
        void isBuffering(final int position);
        void isReady(final int position, final boolean isTouchedDown);
        void pause();
        void resume();
    }

    private Delegate mDelegate;

    //Factory
    public static StoryVideoFragment newInstance(final InstagramFeedItem feedItem, final int position) {
        final StoryVideoFragment fragment = new StoryVideoFragment();
        final Bundle args = new Bundle();
        args.putSerializable("feedItem", feedItem);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.feedItem = getArguments() != null ? (InstagramFeedItem) getArguments().getSerializable("feedItem") : null;
        this.position = getArguments() != null ? getArguments().getInt("position") : -1;
        DebugLog.i("story_bilgi", "onCreate for " + feedItem.getUser().getUsername() + ": " + position);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_video_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        DebugLog.i("story_bilgi", "onViewCreated for " + feedItem.getUser().getUsername() + ": " + position);
        super.onViewCreated(view, savedInstanceState);

        storyPlayerCover = view.findViewById(R.id.storyPlayerCover);
        playerView = view.findViewById(R.id.storyPlayer);
        // Zoom mode fills the view by cropping the video instead of letterboxing it.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        // Must run before any player exists, because initializePlayer registers eventListener.
        setUpListener();

        // Only the first video version and the first image candidate are used, so both lists must
        // be non-empty.
        mediaUri = Uri.parse(feedItem.getVideo_versions().get(0).getUrl());
        // Each data source sends the shared USER_AGENT constant with its HTTP requests.
        DataSource.Factory factory = () -> new DefaultHttpDataSource(InstagramConstants.USER_AGENT);
        creator = new ProgressiveMediaSource.Factory(factory);

        // Loaded with no callback; the cover stays visible until the listener sees STATE_READY.
        new AQuery(view.getContext()).id(storyPlayerCover).image(feedItem.getImage_versions2().getCandidates().get(0).getUrl(), true, true, 0, 0, null, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The cover hides the player until the listener reaches STATE_READY and makes the cover
     * INVISIBLE.
     */
    void onSelected () {
        DebugLog.i("bilgi", position + " is selected");
        if (storyPlayerCover != null) storyPlayerCover.setVisibility(View.VISIBLE);
        initializePlayer();
    }

    /**
     * Clearing the delegate first means no callbacks reach the owner from here on, including any
     * triggered by the seek. The rewind must come before releasePlayer, which nulls exoPlayer and
     * would turn seekToBeginning into a no-op.
     */
    void onUnselected (final int position) {
        DebugLog.i("bilgi", position + " is unselected");
        isTouchedDown = false;
        mDelegate = null;
        seekToBeginning();
        if (storyPlayerCover != null) storyPlayerCover.setVisibility(View.VISIBLE);
        releasePlayer();
    }

    public boolean isPlayerInitialized() {
        return exoPlayer != null;
    }

    /**
     * Does nothing before onViewCreated. The first call builds a player, attaches the listener,
     * sets playWhenReady before prepare so playback starts once ready, and binds the player to the
     * view. A later call while a player still exists prepares a fresh source, rewinds, restarts
     * and clears the touch flag.
     */
    private void initializePlayer() {
        if (playerView != null) {
            // Undoes the GONE set by releasePlayer.
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            if (exoPlayer == null) {
                exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
                mediaSource = creator.createMediaSource(mediaUri);
                exoPlayer.addListener(eventListener);
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.prepare(mediaSource);
                playerView.setPlayer(exoPlayer);
            } else {
                isTouchedDown = false;
                mediaSource = creator.createMediaSource(mediaUri);
                exoPlayer.prepare(mediaSource);
                seekToBeginning();
                exoPlayer.setPlayWhenReady(true);
            }

        }
    }

    void releasePlayer() {
        if (exoPlayer != null) {
            // The listener is removed and the view unbound before release, so the released player
            // neither reports to the delegate nor stays attached to the view; nulling exoPlayer
            // lets the next initializePlayer build a new one.
            exoPlayer.removeListener(eventListener);
            playerView.setPlayer(null);
            playerView.getVideoSurfaceView().setVisibility(View.GONE);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * The flag is set even without a player, and the first-build branch of initializePlayer does
     * not reset it. So a touch held before selection makes the next isReady report true while
     * playback still runs.
     */
    void onTouchedDown() {
        DebugLog.i("bilgi", "onTouchedDown -> " + position);
        isTouchedDown = true;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    void onTouchedUp() {
        DebugLog.i("bilgi", "onTouchedUp -> " + position);
        isTouchedDown = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * seekTo(0) moves to the start of the current item.
     */
    private void seekToBeginning() {
        if (exoPlayer != null) {
            exoPlayer.seekTo(0);
        }
    }

    /**
     * Unlike onTouchedDown, pause and start leave the touch flag unchanged.
     */
    public void pause() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
    }

    public void start() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onDestroy() {
        DebugLog.i("story_bilgi", "onDestroy for " + feedItem.getUser().getUsername() + ": " + position);
        super.onDestroy();
        // Releases the player if the fragment is destroyed while still selected.
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        DebugLog.i("story_bilgi", "onDestroyView for " + feedItem.getUser().getUsername() + ": " + position);
        super.onDestroyView();
    }

    @Override
    public void onAttachFragment(@NonNull final Fragment childFragment) {
        // Unlike the other log calls, this one tolerates a null feedItem.
        DebugLog.i("story_bilgi", feedItem != null ? "onAttachFragment for " + feedItem.getUser().getUsername() + ": " + position : "onAttachFragment");
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDetach() {
        DebugLog.i("story_bilgi", "onDetach for " + feedItem.getUser().getUsername() + ": " + position);
        super.onDetach();
    }

    private void setUpListener() {
        eventListener = new Player.EventListener() {


            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Buffering is reported whenever a delegate is set. On reaching ready, the cover is
            // hidden first and isReady is sent only when playWhenReady is true, so a ready state
            // reached while paused by touch or pause() hides the cover without notifying.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    if (mDelegate != null) mDelegate.isBuffering(position);
                } else if (playbackState == Player.STATE_READY) {
                    if (storyPlayerCover != null) storyPlayerCover.setVisibility(View.INVISIBLE);
                    if (mDelegate != null && playWhenReady) {
                        DebugLog.i("bilgi", "video is ready for " + position + ", calling isReady (isTouchedDown " + isTouchedDown + ")");
                        mDelegate.isReady(position, isTouchedDown);
                    }
                }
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

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

        };
    }

    public boolean isTouchedDown() {
        return isTouchedDown;
    }

    /**
     * Null before onSelected and after the player is released.
     */
    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public void setmDelegate(final Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public Delegate getmDelegate() {
        return mDelegate;
    }
}
