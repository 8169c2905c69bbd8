/*
 * Keeps one Segment per item, the shown index in current and the animating Segment in running. At
 * most one segment runs, because every path that starts or moves first calls stopRunning. Moves go
 * through skipTo, which repaints every bar from the new index, and through next, which advances
 * current and calls the listener. setStoriesCountWithDurations rebuilds all of this and must come
 * before start, which ignores an index with no segment.
 */
package com.bratenix.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The row of progress bars above a story, one segment per item. A segment runs only once start(i)
 * is called for it, when its item is ready; start restarts it. When the running segment ends, or
 * on skip(), the view moves to the next item and calls onNext, or onComplete after the last one;
 * reverse() moves back and calls onPrev. pause and resume do nothing while no segment runs.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final long DEFAULT_DURATION = 4000L;
    private static final int GAP_DP = 4;

    private final List<Segment> segments = new ArrayList<>();
    private StoriesListener storiesListener;
    /**
     * Stays within 0..size-1 while there are segments and is reset to 0 on every rebuild; with no
     * segments it is 0 and unused.
     */
    private int current = 0;
    /**
     * The segment whose animator is running, or null; pause, resume and stopRunning act only
     * through it.
     */
    private Segment running;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void setStoriesCount(int count) {
        long[] durations = new long[count];
        Arrays.fill(durations, DEFAULT_DURATION);
        setStoriesCountWithDurations(durations);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        // Stopping first keeps an old segment's end from calling next into the rebuilt list.
        destroy();
        removeAllViews();
        segments.clear();
        current = 0;
        // Half of the 4 dp gap goes on each side, so neighbours add up to the full gap: at density
        // 2 that is 4 px per side and 8 px between bars.
        int gap = (int) (GAP_DP * getResources().getDisplayMetrics().density / 2);
        for (long duration : durations) {
            Segment segment = new Segment(getContext(), duration);
            // Width 0 with weight 1 shares the row evenly, whatever each segment's duration.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(gap, 0, gap, 0);
            addView(segment, params);
            segments.add(segment);
        }
    }

    public int getCurrent() {
        return current;
    }

    /** Runs segment index from its start; earlier ones show full, later ones empty. */
    public void start(int index) {
        if (index < 0 || index >= segments.size()) return;
        // skipTo stops any running segment and empties this bar, so start(2) on five items shows
        // bars 0 and 1 full, grows bar 2 from empty and leaves bars 3 and 4 empty.
        skipTo(index);
        running = segments.get(index);
        // Clearing running first matters: next calls the listener, and a start made from there
        // sets a new running value that must not be overwritten.
        running.run(() -> {
            running = null;
            next();
        });
    }

    /** Makes index the current item without running it. */
    public void skipTo(int index) {
        if (index < 0 || index >= segments.size()) return;
        stopRunning();
        current = index;
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setFilled(i < index);
        }
    }

    public void skip() {
        if (segments.isEmpty()) return;
        stopRunning();
        // Fills the current bar before moving on; on the last item current stays put and only
        // onComplete is called.
        segments.get(current).setFilled(true);
        next();
    }

    public void reverse() {
        if (segments.isEmpty()) return;
        stopRunning();
        // The current bar empties even at index 0, where nothing else happens and onPrev is not
        // called; otherwise the previous bar empties too, and nothing runs until start is called.
        segments.get(current).setFilled(false);
        if (current > 0) {
            current--;
            segments.get(current).setFilled(false);
            if (storiesListener != null) storiesListener.onPrev();
        }
    }

    public void finishProgress(int index, boolean filled) {
        if (index < 0 || index >= segments.size()) return;
        // Stops the animation only when this index is the one running, so finishing another bar
        // leaves the running one alone.
        if (running == segments.get(index)) stopRunning();
        segments.get(index).setFilled(filled);
    }

    public void pause() {
        if (running != null) running.animator.pause();
    }

    public void resume() {
        if (running != null) running.animator.resume();
    }

    public void destroy() {
        stopRunning();
    }

    private void stopRunning() {
        if (running != null) {
            // Clearing running before stop means no code sees this segment as running while it is
            // being cancelled.
            Segment segment = running;
            running = null;
            segment.stop();
        }
    }

    private void next() {
        // On the last index current does not move, so a later skip or start(current) still points
        // at a real bar.
        if (current < segments.size() - 1) {
            current++;
            if (storiesListener != null) storiesListener.onNext();
        } else if (storiesListener != null) {
            storiesListener.onComplete();
        }
    }

    /** One bar: a dim track and a white fill that grows over the item's duration. */
    private static class Segment extends FrameLayout {
        private final View fill;
        private final ValueAnimator animator;
        private boolean stopped;

        Segment(Context context, long duration) {
            super(context);
            // The track is white at alpha 110 of 255, so the full-white fill stands out against
            // it.
            setBackgroundColor(Color.argb(110, 255, 255, 255));
            fill = new View(context);
            fill.setBackgroundColor(Color.WHITE);
            // Pivot 0 makes scaleX grow the fill from the left edge; with the linear interpolator,
            // scaleX is the share of the duration passed, e.g. 0.5 after 2000 ms of the default
            // 4000.
            fill.setPivotX(0);
            fill.setScaleX(0);
            addView(fill, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> fill.setScaleX((float) a.getAnimatedValue()));
        }

        void run(Runnable onEnd) {
            stopped = false;
            // Dropping old listeners keeps each run to one end callback; otherwise a restarted
            // segment would call next once for every earlier run.
            animator.removeAllListeners();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator also calls onAnimationEnd after cancel, so the stopped flag
                    // set in stop keeps a cancelled run from counting as finished.
                    if (!stopped) onEnd.run();
                }
            });
            animator.start();
        }

        void stop() {
            stopped = true;
            animator.cancel();
        }

        void setFilled(boolean filled) {
            // Shows the bar full or empty at once, without touching the animator.
            fill.setScaleX(filled ? 1f : 0f);
        }
    }
}
