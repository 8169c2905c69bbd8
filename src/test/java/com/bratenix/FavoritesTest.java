package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends HostedTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Host.signedInMain();
    }

    private View favoritesView(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoritesFragment).findFirst().get().getView();
    }

    private static String username(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fv_username)).getText().toString();
    }

    @Test
    public void favouritedUsersListNewestFirstWithTheirStoryRingsAndCanBeUnfavourited() {
        for (String username : new String[]{"cara.cooks", "dan.drawings"}) {
            ProfileActivity profile = Host.openProfile(main, username);
            profile.findViewById(R.id.favoriteButton).performClick();
            profile.finish();
        }
        RecyclerView live = favoritesView(main).findViewById(R.id.favoritesRecycler);
        Host.waitUntil(() -> live.getAdapter().getItemCount() == 2 && live.getChildCount() == 2);
        assertEquals("dan.drawings", username(live, 0));

        // The next start asks Instagram for the favourites' stories.
        MainActivity next = Host.open(MainActivity.class, null);
        RecyclerView list = favoritesView(next).findViewById(R.id.favoritesRecycler);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("dan.drawings", username(list, 0));
        InsLoadingView danRing = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fv_pp);
        InsLoadingView caraRing = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fv_pp);
        assertEquals(InsLoadingView.Status.UNCLICKED, danRing.getStatus());
        assertEquals(InsLoadingView.Status.DISABLED, caraRing.getStatus());

        danRing.performClick();
        assertEquals(InsLoadingView.Status.LOADING, danRing.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent stories = Host.nextStarted(next);
        assertEquals(StoriesActivity.class.getName(), stories.getComponent().getClassName());
        StoryReelPackage reels = (StoryReelPackage) stories.getSerializableExtra("storyFeedResults");
        assertEquals("dan.drawings", reels.getReels().get(0).getUser().getUsername());
        assertEquals(InsLoadingView.Status.CLICKED, danRing.getStatus());

        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unfavoriteButton).performClick();
            Host.latestDialogView(next).findViewById(R.id.unfavoriteLayout).performClick();
            Host.settle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favoritesView(next).findViewById(R.id.noFavoritedLayout).getVisibility());
    }
}
