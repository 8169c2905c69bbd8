/*
 * Pager adapter that builds one page per carousel item. A photo page loads a small and a large
 * image with Picasso, and a video page gets its own ExoPlayer that streams the first video version
 * over HTTP. Video players are kept in an array indexed by page position, so the host can start or
 * pause a page, pause all pages and later resume one by position. destroyPlayers releases every
 * player still in the array. The array is sized once from the list in the constructor, so
 * positions must stay below that size.
 */
package com.bratenix;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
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
import com.squareup.picasso.Picasso;
import com.bratenix.api.InstagramConstants;
import com.bratenix.api.requests.payload.InstagramCandidate;
import com.bratenix.api.requests.payload.InstagramCarouselMedia;

import java.util.List;

class CustomHeightViewPagerAdapter extends PagerAdapter {

    /**
     * Backing list, read on each page build and by getCount, so it decides both the page count and
     * each page's content.
     */
    private List<InstagramCarouselMedia> carouselMedias;
    /**
     * One slot per page, same index as the pager position; slots of photo pages and of video pages
     * not yet built stay null, which is why every accessor checks for null.
     */
    private ExoPlayer[] players;

    /**
     * Set only by pauseAllPlayers and read only by startLastPausedPlayer.
     */
    private ExoPlayer lastPausedPlayer;

    /**
     * Receives the URL of candidate 0 when a photo page's zoom button is tapped.
     */
    private ZoomButtonClickListener zoomButtonClickListener;

    /**
     * The players array length is fixed here from the list size; a list of 4 items gives slots 0
     * to 3.
     */
    CustomHeightViewPagerAdapter(List<InstagramCarouselMedia> carouselMedia, ZoomButtonClickListener zoomButtonClickListener) {
        this.carouselMedias = carouselMedia;
        this.zoomButtonClickListener = zoomButtonClickListener;
        players = new ExoPlayer[carouselMedias.size()];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        // Media type 1 builds a photo page and type 2 a video page.
        if (carouselMedias.get(position).getMedia_type() == 1) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_feed_photo_view, container, false);
            final ImageView imageView = view.findViewById(R.id.photoHD);
            final ImageView imageViewLowQuality = view.findViewById(R.id.photoThumb);
            BubbleImageView bubbleImageView = view.findViewById(R.id.zoomBtn);
            // The first candidate is loaded into the large view and the last into the small one;
            // with 3 candidates, photoHD gets index 0 and photoThumb index 2. A single candidate
            // feeds both views.
            final List<InstagramCandidate> candidates = carouselMedias.get(position).getImage_versions2().getCandidates();
            // Looks the item up again by the captured position when tapped, passing candidate 0's
            // URL, the same one loaded into photoHD.
            bubbleImageView.setOnClickListener(v -> {
                zoomButtonClickListener.clicked(
                        carouselMedias.get(position)
                                .getImage_versions2()
                                .getCandidates()
                                .get(0)
                                .getUrl());
            });
            Picasso.get().load(candidates.get(candidates.size() - 1).getUrl()).into(imageViewLowQuality);
            Picasso.get().load(carouselMedias.get(position).getImage_versions2().getCandidates().get(0).getUrl()).into(imageView);
        } else if (carouselMedias.get(position).getMedia_type() == 2) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_feed_video_view, container, false);
            // Only the first video version is played.
            Uri videoUri = Uri.parse(carouselMedias.get(position).getVideo_versions().get(0).getUrl());
            ImageView cover = view.findViewById(R.id.cover);
            RelativeLayout imgContainer = view.findViewById(R.id.imgContainer);
            PlayerView playerView = view.findViewById(R.id.playerView);


            Player.EventListener eventListener = new Player.EventListener() {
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
                    // The ready state hides the cover image so the rendered video frames show
                    // through.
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

            // Each data source the factory creates is a DefaultHttpDataSource that sends the user
            // agent constant with its requests.
            DataSource.Factory dataSourceFactory = () -> new DefaultHttpDataSource(
                    InstagramConstants.USER_AGENT);
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

            // A new player for each video page build; the listener is added before prepare so the
            // ready state that hides the cover is not missed.
            final SimpleExoPlayer player = new SimpleExoPlayer.Builder(view.getContext()).build();
            MediaSource videoSource = factory.createMediaSource(videoUri);
            player.addListener(eventListener);
            player.prepare(videoSource);
            playerView.setPlayer(player);
            // Scales the video to the view's width and lets the height follow the video's aspect
            // ratio.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

            // The same index as the page, so pausePlayer and startPlayer can find it by pager
            // position. A page built again replaces its earlier player, which is released.
            if (players[position] != null) {
                players[position].release();
            }
            players[position] = player;
        }
        // The returned view is also the key object, which is why isViewFromObject compares by
        // identity.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return carouselMedias.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This only detaches the view. The page's player stays in players and holds its resources
        // until the page is built again, which releases it.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Stops playback at that position by clearing playWhenReady; a photo page or an unbuilt page
     * is a no-op.
     */
    void pausePlayer(int position) {
        if (players[position] != null) {
            players[position].setPlayWhenReady(false);
        }
    }

    /**
     * Sets playWhenReady, so playback begins once the player is ready; a null slot is a no-op.
     */
    void startPlayer(int position) {
        if (players[position] != null) {
            players[position].setPlayWhenReady(true);
        }
    }


    /**
     * Pauses every built player and remembers one that was playing. Players are checked in array
     * order, so if the players at positions 1 and 3 were both playing, position 3 is remembered.
     * If none was playing, the earlier remembered player is kept.
     */
    void pauseAllPlayers() {
        for (ExoPlayer player : players) {
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    lastPausedPlayer = player;
                }
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Resumes only when the remembered player sits at the given position; with the player at 3
     * remembered, passing 1 does nothing and passing 3 restarts it.
     */
    void startLastPausedPlayer(int position) {

        if (lastPausedPlayer != null) {

            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    if (players[i] == lastPausedPlayer) {
                        if (position == i) {
                            players[i].setPlayWhenReady(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases every player in the array; the slots keep their references, so pausing or starting
     * them afterwards acts on released players.
     */
    void destroyPlayers() {
        for (ExoPlayer player : players) {
            if (player != null) {
                player.release();
            }
        }
    }

}
