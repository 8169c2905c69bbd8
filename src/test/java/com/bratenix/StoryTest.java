package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bratenix.api.requests.InstagramUserStoryFeedRequest;
import com.bratenix.api.requests.payload.InstagramReel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoryTest extends HostedTest {

    private StoriesActivity stories;

    @Before
    public void setUp() throws IOException {
        // A story's progress moves only as the test moves the clock; by default each drawn frame
        // moves it, and a ready video could end its user's stories before the first tap.
        ShadowChoreographer.setPaused(true);
        InstagramAPI.setup(Host.start());
        Host.signIn();
        ArrayList<InstagramReel> reels = new ArrayList<>();
        reels.add(InstagramAPI.getInstagramApi().sendRequest(new InstagramUserStoryFeedRequest("1001")).getReel());
        reels.add(InstagramAPI.getInstagramApi().sendRequest(new InstagramUserStoryFeedRequest("1004")).getReel());
        Intent intent = new Intent(Host.start(), StoriesActivity.class)
                .putExtra("storyFeedResults", new StoryReelPackage(reels)).putExtra("startPosition", 0);
        stories = Host.open(StoriesActivity.class, intent);
        frames();
    }

    /** Lets the screen draw a few frames, which lays out its pages, and settles. */
    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
    }

    /** A finger tapping the stories screen at (x, y). */
    private void tap(float x, float y) {
        View pager = stories.findViewById(R.id.storiesBunchViewPager);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two drawn frames let the pager finish a page change it animates: the first moves it to
        // the new page, the second ends its scroll.
        pager.computeScroll();
        pager.computeScroll();
        frames();
    }

    private void tapRight() {
        tap(stories.getResources().getDisplayMetrics().widthPixels * 0.8f, 300);
    }

    private UserStoryFragment current() {
        ParentViewPager pager = stories.findViewById(R.id.storiesBunchViewPager);
        return (UserStoryFragment) ((StoriesBunchAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void tapsGoThroughEachUsersItemsThenToTheNextUserAndTheEndCloses() {
        ParentViewPager pager = stories.findViewById(R.id.storiesBunchViewPager);
        NonSwipeableViewPager items = current().getView().findViewById(R.id.storiesViewPager);
        tapRight();
        assertEquals(1, items.getCurrentItem());
        for (int tap = 0; tap < 2 && pager.getCurrentItem() == 0; tap++) tapRight();
        assertEquals(1, pager.getCurrentItem());
        // The second user's only item ends the stories, by its timer or by a tap.
        if (!stories.isFinishing()) tapRight();
        assertTrue(stories.isFinishing());
    }

    @Test
    public void downloadingAStoryWithoutPremiumOffersPremium() {
        View download = current().getView().findViewById(R.id.downloadStoryLayout);
        int[] at = new int[2];
        download.getLocationOnScreen(at);
        tap(at[0] + download.getWidth() / 2f, at[1] + download.getHeight() / 2f);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.purchaseBtn) != null);
    }

    @Test
    public void aSingleUsersStoriesShowItsItemsAndCloseAtTheEnd() {
        ArrayList<?> items = (ArrayList<?>) current().getArguments().getSerializable("storyItems");
        Intent intent = new Intent(stories, StoryActivity.class)
                .putExtra("storyItems", items).putExtra("storyUser", current().getArguments().getSerializable("storyUser"));
        StoryActivity story = Host.open(StoryActivity.class, intent);
        Host.settle();
        NonSwipeableViewPager pager = story.findViewById(R.id.storiesViewPager);
        assertEquals(items.size(), pager.getAdapter().getCount());
        while (!story.isFinishing()) {
            int before = pager.getCurrentItem();
            story.findViewById(R.id.rightClick).performClick();
            Host.settle();
            assertTrue(story.isFinishing() || pager.getCurrentItem() == before + 1);
        }
        assertEquals(items.size() - 1, pager.getCurrentItem());
    }
}
