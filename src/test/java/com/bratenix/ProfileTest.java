package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends HostedTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Host.signedInMain();
    }

    private static int posts(ProfileActivity profile) {
        return ((ArrayList<?>) Host.field(profile, "feedItems")).size();
    }

    @Test
    public void aSuggestionOpensTheProfileWithItsCountsAndPostsPageByPage() throws Exception {
        ProfileActivity profile = Host.openProfile(main, "anna.travels");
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
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theFollowersSheetLoadsPageAfterPageAndARowOpensThatProfile() {
        ProfileActivity profile = Host.openProfile(main, "anna.travels");
        profile.findViewById(R.id.followersCountLayout).performClick();
        Host.settle();
        BottomListSheet sheet = (BottomListSheet) profile.getSupportFragmentManager().findFragmentByTag("follower");
        RecyclerView list = sheet.getView().findViewById(R.id.list);
        Host.waitUntil(() -> {
            list.scrollBy(0, 100);
            ArrayList<?> users = (ArrayList<?>) Host.field(sheet, "list");
            return users.size() == 21 && !users.contains(null);
        });
        list.scrollToPosition(0);
        Host.settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.userLayout).performClick();
        assertEquals("cara.cooks", ((InstagramUser) Host.nextStarted(profile).getSerializableExtra("user")).getUsername());
    }

    @Test
    public void aHighlightOpensItsStories() {
        ProfileActivity profile = Host.openProfile(main, "anna.travels");
        ((RecyclerView) profile.findViewById(R.id.profileRecycler)).scrollToPosition(1);
        RecyclerView highlights = (RecyclerView) Host.field(profile, "highlightsList");
        Host.waitUntil(() -> highlights.getAdapter().getItemCount() == 2 && highlights.getChildCount() == 2);
        highlights.getChildAt(0).findViewById(R.id.profilePicture).performClick();
        Intent opened = Host.nextStarted(profile);
        assertEquals(StoryActivity.class.getName(), opened.getComponent().getClassName());
        ArrayList<?> items = (ArrayList<?>) opened.getSerializableExtra("storyItems");
        assertEquals("6001_1001", ((InstagramFeedItem) items.get(0)).getId());
        assertEquals(2, items.size());
    }

    @Test
    public void aPrivateAccountsStoryOptionSaysSo() {
        ProfileActivity profile = Host.openProfile(main, "ben.private");
        shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.optionStory).performClick();
        assertEquals(profile.getString(R.string.private_no_story), ShadowToast.getTextOfLatestToast());
    }
}
