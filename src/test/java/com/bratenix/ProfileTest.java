package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
        Host.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
    }

    /** Searches the name and taps its suggestion, as a user would; gives the profile opened. */
    private ProfileActivity openProfile(String username) {
        SearchView searchView = main.findViewById(R.id.searchView);
        searchView.setQuery(username, false);
        Host.waitUntil(() -> searchView.getSuggestionsAdapter().getCount() == 1);
        // What SearchView does when its first suggestion row is tapped.
        try {
            java.lang.reflect.Field field = SearchView.class.getDeclaredField("mOnSuggestionListener");
            field.setAccessible(true);
            ((SearchView.OnSuggestionListener) field.get(searchView)).onSuggestionClick(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent[] opened = new Intent[1];
        Host.waitUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ProfileActivity.class.getName(), opened[0].getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened[0]).setup().get();
        Host.settle();
        return profile;
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int posts(ProfileActivity profile) {
        return ((ArrayList<?>) field(profile, "feedItems")).size();
    }

    @Test
    public void aSuggestionOpensTheProfileWithItsCountsAndPostsPageByPage() throws Exception {
        ProfileActivity profile = openProfile("anna.travels");
        assertEquals("9", ((TextView) profile.findViewById(R.id.postCount)).getText().toString());
        assertEquals("21", ((TextView) profile.findViewById(R.id.followersCount)).getText().toString());
        assertEquals(6, posts(profile));

        RecyclerView list = profile.findViewById(R.id.profileRecycler);
        list.scrollBy(0, 5000);
        Host.waitUntil(() -> posts(profile) == 9);
        String history = new String(Files.readAllBytes(new File(profile.getFilesDir(), "history.txt").toPath()));
        assertTrue(history.startsWith("anna.travels,"));
    }

    @Test
    public void theFollowersSheetLoadsPageAfterPageAndARowOpensThatProfile() {
        ProfileActivity profile = openProfile("anna.travels");
        profile.findViewById(R.id.followersCountLayout).performClick();
        Host.settle();
        BottomListSheet sheet = (BottomListSheet) profile.getSupportFragmentManager().findFragmentByTag("follower");
        RecyclerView list = sheet.getView().findViewById(R.id.list);
        Host.waitUntil(() -> {
            list.scrollBy(0, 100);
            return list.getAdapter().getItemCount() == 21;
        });
        list.scrollToPosition(0);
        Host.settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.userLayout).performClick();
        Intent[] opened = new Intent[1];
        Host.waitUntil(() -> (opened[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals("cara.cooks", ((InstagramUser) opened[0].getSerializableExtra("user")).getUsername());
    }

    @Test
    public void aHighlightOpensItsStories() {
        ProfileActivity profile = openProfile("anna.travels");
        ((RecyclerView) profile.findViewById(R.id.profileRecycler)).scrollToPosition(1);
        RecyclerView highlights = (RecyclerView) field(profile, "highlightsList");
        Host.waitUntil(() -> highlights.getAdapter().getItemCount() == 2 && highlights.getChildCount() == 2);
        highlights.getChildAt(0).findViewById(R.id.profilePicture).performClick();
        Intent[] opened = new Intent[1];
        Host.waitUntil(() -> (opened[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(StoryActivity.class.getName(), opened[0].getComponent().getClassName());
        ArrayList<?> items = (ArrayList<?>) opened[0].getSerializableExtra("storyItems");
        assertEquals("6001_1001", ((InstagramFeedItem) items.get(0)).getId());
        assertEquals(2, items.size());
    }

    @Test
    public void aPrivateAccountsStoryOptionSaysSo() {
        ProfileActivity profile = openProfile("ben.private");
        shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.optionStory).performClick();
        assertEquals(profile.getString(R.string.private_no_story), ShadowToast.getTextOfLatestToast());
    }
}
