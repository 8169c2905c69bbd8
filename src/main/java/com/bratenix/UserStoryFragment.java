/*
 * Plays one user's stories in a pager and drives their timing with a segmented progress indicator.
 * onCreate reads the items and user from the arguments and gives each item a duration, which sizes
 * the indicator's segments. The indicator calls back through onNext and onPrev to move the pager.
 * While the host has selected this fragment, the pager's page listener runs selectPage, which
 * stops the previous child, syncs the indicator and starts the new child. The new child's delegate
 * then starts that segment once its media is ready. The host must call onSelected and onUnselected
 * as this page gains and loses focus, and it forwards touches, long presses and taps through the
 * package-private methods.
 */
package com.bratenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramUser;
import com.bratenix.storiesprogressview.StoriesProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Acts as the indicator's StoriesListener, so the indicator's segment ends and skips come back
 * here as pager moves.
 */
public class UserStoryFragment extends Fragment implements
        StoriesProgressView.StoriesListener {
    /**
     * Attached in onSelected and removed in onUnselected, so page changes only drive playback
     * while this user's page is the active one.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Last position passed to selectPage; it names the child to stop on a step back, and
     * onSelected resumes at it.
     */
    private int mPrevPosition = 0;
    /**
     * Pager index read from saved state; onSelected uses it only while stateRestored is true.
     */
    private int lastIndex = 0;
    /**
     * Set when the view is rebuilt from saved state and cleared in onUnselected, so only the first
     * selection after a restore uses lastIndex.
     */
    private boolean stateRestored = false;
    private StoryAdapter adapter;
    /**
     * Fades both overlay bars out; onLongClick posts it and onLongClickFinished fades the bars
     * back in.
     */
    private Runnable longClickInvisible;
    private InstagramUser user;
    private StoriesProgressView storiesIndicator;
    private NonSwipeableViewPager storiesViewPager;
    private LinearLayout userInfo, downloadStoryLayout;
    private CircleImageView profilePic;
    private RelativeLayout storyTopLayout;
    private RelativeLayout storyBottomLayout;

    private ArrayList<InstagramFeedItem> items;
    /**
     * One entry per item, in milliseconds and in the same order as items; it sets the indicator's
     * segment lengths.
     */
    private long[] durations;
    private TextView expireDate;

    /**
     * Both values go into the arguments Bundle under the keys that onCreate reads back.
     */
    public static UserStoryFragment newInstance(ArrayList<InstagramFeedItem> items, InstagramUser user) {
        Bundle args = new Bundle();
        args.putSerializable("storyItems", items);
        args.putSerializable("storyUser", user);

        UserStoryFragment fragment = new UserStoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = getArguments() != null ? (ArrayList<InstagramFeedItem>) getArguments().getSerializable("storyItems") : null;
        user = getArguments() != null ? (InstagramUser) getArguments().getSerializable("storyUser") : null;
        adapter = new StoryAdapter(getChildFragmentManager(), items);

        DebugLog.i("story_bilgi", "UserStoryFragment onCreate for " + user.getUsername());

        // media type 1 is a photo, 2 is a video
        durations = new long[items.size()];
        // Photos get a fixed 4000 ms; videos turn seconds into ms, so 7.5 s gives 7500; any other
        // media type keeps Java's default of 0.
        for (int i = 0; i < durations.length; i++) {
            if (items.get(i).getMedia_type() == 1) {
                durations[i] = 4000L;
            } else if (items.get(i).getMedia_type() == 2) {
                durations[i] = (long) (items.get(i).getVideo_duration() * 1000.0d);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current pager index, which onViewCreated reads back into lastIndex.
        outState.putInt("lastIndex", storiesViewPager.getCurrentItem());
    }

    public CircleImageView getProfilePic() {
        return this.profilePic;
    }

    /**
     * Binds the views, fills in the header, sizes the indicator and wires the tap and long-press
     * actions. The main page listener is only built here; onSelected attaches it later.
     */
    @Override
    public void onViewCreated(final View itemView, Bundle savedInstanceState) {
        storiesIndicator = itemView.findViewById(R.id.storiesIndicator);
        storiesViewPager = itemView.findViewById(R.id.storiesViewPager);
        LinearLayout leftClick = itemView.findViewById(R.id.leftClick);
        LinearLayout rightClick = itemView.findViewById(R.id.rightClick);
        profilePic = itemView.findViewById(R.id.profilePic);
        TextView username = itemView.findViewById(R.id.username);
        expireDate = itemView.findViewById(R.id.expireDate);
        storyTopLayout = itemView.findViewById(R.id.storyTopLayout);
        storyBottomLayout = itemView.findViewById(R.id.storyBottomLayout);
        downloadStoryLayout = itemView.findViewById(R.id.downloadStoryLayout);
        userInfo = itemView.findViewById(R.id.userInfo);

        // Asks the parent views not to intercept this pager's touch events.
        storiesViewPager.requestDisallowInterceptTouchEvent(true);

        // The header first shows the first item's expiry; the getter's value is scaled by 1000
        // into milliseconds for TimeAgo.
        String exDate = new TimeAgo().locale(itemView.getContext())
                .getExpireString(items.get(0).getExpiring_at() * 1000L);

        expireDate.setText(exDate);

        // This listener stays for the whole view's life, apart from the selectable one, so the
        // expiry text follows every page change.
        storiesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String exDate = new TimeAgo().locale(itemView.getContext())
                        .getExpireString(items.get(position).getExpiring_at() * 1000L);

                expireDate.setText(exDate);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Glide is bound to the activity, so the picture load is skipped when the fragment has no
        // activity.
        if (getActivity() != null) {
            Glide.with(getActivity()).load(user.getProfile_pic_url()).into(profilePic);
        }

        username.setText(user.getUsername());
        // The segments must exist before the restore below, so that skipTo refers to a real
        // segment.
        storiesIndicator.setStoriesCountWithDurations(durations);

        if (savedInstanceState != null) {
            stateRestored = true;
            lastIndex = savedInstanceState.getInt("lastIndex", 0);
            // Moves the indicator to the saved item; the pager itself reaches it when onSelected
            // calls selectPage(lastIndex).
            storiesIndicator.skipTo(lastIndex);
        }

        storiesViewPager.setOffscreenPageLimit(1);
        storiesViewPager.setAdapter(adapter);

        // bind reverse view
        leftClick.setOnClickListener(view -> {
            // On the first item a left tap does nothing, because there is no earlier segment.
            if (storiesViewPager.getCurrentItem() != 0) {
                storiesIndicator.reverse();
            }
        });

        // bind skip view
        rightClick.setOnClickListener(view -> storiesIndicator.skip());

        longClickInvisible = () -> {
            storyTopLayout.animate().alpha(0);
            storyBottomLayout.animate().alpha(0);
        };

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.i("story_bilgi", "onPageSelected(" + position + ")");
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        // Registers this fragment so that segment changes arrive as onNext, onPrev and onComplete.
        storiesIndicator.setStoriesListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_story_fragment, container, false);
    }

    /**
     * Brings the pager child and the indicator in line with a newly selected position, then starts
     * that child and lets its delegate start the progress.
     */
    private void selectPage(int position) {
        DebugLog.i("story_bilgi", "mPrevPosition = " + mPrevPosition);
        DebugLog.i("story_bilgi", "selectedPosition = " + position);

        if (mPrevPosition != position) {
            // Only a step back by exactly one stops the previous child here; for example, prev 3
            // and position 2 stop child 3 and finish segment 3 with false. Forward moves skip this
            // step because onNext has already stopped a current video.
            if (mPrevPosition - position == 1) {
                if (items.get(mPrevPosition).getMedia_type() == 1) {
                    StoryPhotoFragment prevPhotoFragment = (StoryPhotoFragment) adapter.instantiateItem(storiesViewPager, mPrevPosition);
                    prevPhotoFragment.onUnselected(mPrevPosition);
                } else if (items.get(mPrevPosition).getMedia_type() == 2) {
                    StoryVideoFragment prevFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, mPrevPosition);
                    prevFragment.onUnselected(mPrevPosition);
                }

                if (mPrevPosition > position) {
                    storiesIndicator.finishProgress(mPrevPosition, false);
                } else {
                    storiesIndicator.finishProgress(mPrevPosition, true);
                }
            }
        }

        // Puts the indicator on the selected segment before the child starts, so the delegate's
        // getCurrent check below matches.
        storiesIndicator.skipTo(position);

        if (items.get(position).getMedia_type() == 1) {
            StoryPhotoFragment selectedFragment = (StoryPhotoFragment) adapter.instantiateItem(storiesViewPager, position);
            selectedFragment.setmDelegate(new StoryPhotoFragment.Delegate() {
                @Override
                public void isReady(int currentIndex) {
                    // Starts only if the indicator is still on this index, so a late ready call
                    // from a page the user has already left is ignored.
                    if (storiesIndicator.getCurrent() == currentIndex) {
                        storiesIndicator.start(currentIndex);
                    }
                }

                @Override
                public void isBuffering(int currentIndex) {

                }
            });
            selectedFragment.onSelected();
        } else if (items.get(position).getMedia_type() == 2) {
            final StoryVideoFragment selectedFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, position);
            selectedFragment.setmDelegate(new StoryVideoFragment.Delegate() {
                @Override
                public void isBuffering(int currentIndex) {
                    // While a video buffers, the segment timer is paused so the progress bar does
                    // not run ahead of the playback.
                    storiesIndicator.pause();
                }

                @Override
                public void isReady(int currentIndex, boolean playWhenReady) {
                    // Starts the segment once the video is ready with playWhenReady false and the
                    // index still matches. The delegate is then cleared so that later ready calls
                    // cannot start it again.
                    if (!playWhenReady && storiesIndicator.getCurrent() == currentIndex) {
                        storiesIndicator.start(currentIndex);
                        selectedFragment.setmDelegate(null);
                    }
                }

                @Override
                public void pause() {
                    storiesIndicator.pause();
                }

                @Override
                public void resume() {
                    storiesIndicator.resume();
                }
            });
            selectedFragment.onSelected();
        }

        // Recorded after the work so that the next call can stop this child.
        mPrevPosition = position;
    }

    @Override
    public void onNext() {
        // Before the pager moves, a current video is detached from its delegate and stopped; the
        // pager's listener then runs selectPage on the new position. On the last item this call
        // does nothing.
        int newPosition = storiesViewPager.getCurrentItem() + 1;

        if (newPosition < items.size()) {
            if (items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
                if (adapter != null) {
                    StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                    fragment.setmDelegate(null);
                    fragment.onUnselected(storiesViewPager.getCurrentItem());
                }
            }
            storiesViewPager.setCurrentItem(newPosition, false);
        }

    }

    @Override
    public void onPrev() {
        // Mirror of onNext: it stops a current video and steps back, and does nothing on the first
        // item.
        int newPosition = storiesViewPager.getCurrentItem() - 1;

        if (newPosition >= 0) {
            if (items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
                if (adapter != null) {
                    StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                    fragment.setmDelegate(null);
                    fragment.onUnselected(storiesViewPager.getCurrentItem());
                }
            }
            storiesViewPager.setCurrentItem(newPosition, false);
        }
    }

    /**
     * The cast requires the host activity to be a StoriesActivity, which is told that this user's
     * stories are done.
     */
    @Override
    public void onComplete() {
        ((StoriesActivity) getActivity()).onUserStoryFinished();
    }

    @Override
    public void onDestroy() {
        // Stops the indicator's timing first, then frees the player of the video on the current
        // page, if the current item is a video.
        if (storiesIndicator != null) {
            storiesIndicator.destroy();
        }

        if (items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
            if (adapter != null) {
                StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                fragment.releasePlayer();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Reuses the touch-down path, so leaving the screen pauses both the progress and any
        // video.
        onTouchedDown();
        super.onPause();
    }

    /**
     * Returns early before the view exists; otherwise it pauses the indicator and, for a video
     * item, the current video too.
     */
    void onTouchedDown() {
        if (storiesIndicator == null) return;

        storiesIndicator.pause();
        if (items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
            if (adapter != null) {
                ((StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem())).onTouchedDown();
            }
        }
    }

    /**
     * Reverse of onTouchedDown: it resumes the indicator and any current video.
     */
    void onTouchedUp() {
        if (storiesIndicator == null) return;

        storiesIndicator.resume();
        if (items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
            if (adapter != null) {
                ((StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem())).onTouchedUp();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing before the view exists. Otherwise it pauses, detaches the page listener so
     * pager moves no longer start children, and stops the current video.
     */
    void onUnselected(int currentIndex) {
        if (storiesViewPager == null) return;

        stateRestored = false;
        onPause();
        storiesViewPager.removeOnPageChangeListener(onPageChangeListener);

        if (items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
            if (adapter != null) {
                ((StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem())).onUnselected(storiesViewPager.getCurrentItem());
            }
        }
    }

    /**
     * Reattaches the listener and restarts playback at the saved index after a restore, or else at
     * the last selected position; for example, lastIndex 2 gives selectPage(2).
     */
    void onSelected() {
        storiesViewPager.addOnPageChangeListener(onPageChangeListener);
        selectPage(stateRestored ? lastIndex : mPrevPosition);
    }

    void onLongClick() {
        // Posts the fade on the top bar's queue rather than running it now.
        storyTopLayout.post(longClickInvisible);
    }

    void onLongClickFinished() {
        // Reverses longClickInvisible by animating both bars back to full opacity.
        storyTopLayout.animate().alpha(1);
        storyBottomLayout.animate().alpha(1);
    }

    // result actions: 2 download, 3 open profile, -1 back, 1 next, 0 none
    StoryClickResult onStoryClick(float x, float y, int screenWidth) {
        // Hit-tests in order: download area, then user info, then screen halves; the two areas
        // pause the progress and any video before returning their action.
        if (Utils.isViewInBounds(downloadStoryLayout, (int) x, (int) y)) {
            InstagramFeedItem storyItem = items.get(storiesViewPager.getCurrentItem());
            storiesIndicator.pause();

            if (storyItem.getMedia_type() == 2) {
                ((StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem())).onTouchedDown();
            }
            return new StoryClickResult(storyItem, 2);
        } else if (Utils.isViewInBounds(userInfo, (int) x, (int) y)) {
            InstagramFeedItem storyItem = items.get(storiesViewPager.getCurrentItem());
            storiesIndicator.pause();

            if (storyItem.getMedia_type() == 2) {
                ((StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem())).onTouchedDown();
            }

            // Starts a user lookup for this story's user with Utils.FetchUser as the profile
            // action is returned.
            new Utils.FetchUser(getContext(), user.getUsername()).execute();
            return new StoryClickResult(storyItem, 3);
        } else if (x < screenWidth / 2) {
            // The half uses integer division, so with screenWidth 1080 an x of 539.9 is left and
            // 540 is right. On the first item the result is -1 for the host to handle; otherwise
            // the indicator steps back and 0 is returned.
            DebugLog.i("bilgi", "left clicked");
            if (storiesViewPager.getCurrentItem() == 0) {
                return new StoryClickResult(null, -1);
            } else {
                storiesIndicator.reverse();
                return new StoryClickResult(null, 0);
            }
        } else {
            DebugLog.i("bilgi", "right clicked");

            // On the last item, 1 tells the host to move on past this user instead of skipping a
            // segment.
            if (storiesViewPager.getCurrentItem() == adapter.getCount() - 1) {
                return new StoryClickResult(null, 1);
            } else {
                storiesIndicator.skip();
                return new StoryClickResult(null, 0);
            }
        }
    }
}
