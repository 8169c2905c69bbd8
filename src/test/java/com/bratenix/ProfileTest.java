/*
 * Checks the profile screen for a signed-in user: its counts, paged posts and list rows, the
 * followers and following sheets, the highlights and a private account's story option. Each test
 * opens a profile by username through Host, then reads state that the screen does not expose
 * through Host.field. The following-sheet test points the system property bratenix.instagram.url
 * at a closed port, so the requests made after it fail.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
        // Counts the posts loaded so far by reading the activity's feedItems list.
        return ((ArrayList<?>) Host.field(profile, "feedItems")).size();
    }

    @Test
    public void aSuggestionOpensTheProfileWithItsCountsAndPostsPageByPage() throws Exception {
        ProfileActivity profile = Host.openProfile(main, "anna.travels");
        assertEquals("9", ((TextView) profile.findViewById(R.id.postCount)).getText().toString());
        assertEquals("21", ((TextView) profile.findViewById(R.id.followersCount)).getText().toString());
        // The header reports 9 posts and 21 followers, but only 6 posts are loaded after opening,
        // which is the first page.
        assertEquals(6, posts(profile));

        RecyclerView list = profile.findViewById(R.id.profileRecycler);
        // In the list, a row first used for a post with no likes or comments shows the next one's.
        profile.findViewById(R.id.viewList).performClick();
        Host.settle();
        View row = Host.rebind(list, 2 + 3, 2);
        // Both counts must be visible after the row is bound again, so binding has to reset
        // visibility rather than keep the hidden state left by the earlier post.
        assertEquals(View.VISIBLE, row.findViewById(R.id.likeCount).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.commentCount).getVisibility());

        list.scrollBy(0, 5000);
        // Scrolling 5000 px down must load the remaining pages until all 9 posts are present.
        Host.waitUntil(() -> posts(profile) == 9);
        String history = new String(Files.readAllBytes(new File(profile.getFilesDir(), "history.txt").toPath()));
        // Opening the profile records it in history.txt in the files directory, with the username
        // as the first comma-ended field.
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
        // Each poll scrolls the sheet 100 px so more pages are requested; the wait ends at 21
        // users, the follower count shown, with no null entries in the sheet's list.
        Host.waitUntil(() -> {
            list.scrollBy(0, 100);
            ArrayList<?> users = (ArrayList<?>) Host.field(sheet, "list");
            return users.size() == 21 && !users.contains(null);
        });
        // A row first used for fred.fotos, who has no full name, shows ben.private's.
        assertEquals(View.VISIBLE, Host.rebind(list, 3, 4).findViewById(R.id.fv_name).getVisibility());
        list.scrollToPosition(0);
        Host.settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.userLayout).performClick();
        // The row at position 0 is cara.cooks.
        assertEquals("cara.cooks", ((InstagramUser) Host.nextStarted(profile).getSerializableExtra("user")).getUsername());

        // Turned with the sheet open, the profile shows the sheet again with the followers.
        ProfileActivity turned = Host.recreate(profile);
        BottomListSheet again = (BottomListSheet) turned.getSupportFragmentManager().findFragmentByTag("follower");
        Host.waitUntil(() -> ((ArrayList<?>) Host.field(again, "list")).size() > 0);
    }

    @Test
    public void aFollowingSheetWhoseRequestFailsStopsLoading() throws Exception {
        ProfileActivity profile = Host.openProfile(main, "anna.travels");
        // Port 0 binds a free loopback port; the socket is closed when the try block ends, so
        // connections to the recorded URL are refused while that port stays free.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // The URL is set after the profile has opened, so only the following sheet's requests
            // go to the closed port.
            System.setProperty("bratenix.instagram.url", "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort() + "/");
        }
        profile.findViewById(R.id.followingCountLayout).performClick();
        Host.settle();
        BottomListSheet sheet = (BottomListSheet) profile.getSupportFragmentManager().findFragmentByTag("following");
        // The sheet's progress layout must be hidden once the failed request returns, and not stay
        // visible.
        Host.waitUntil(() -> sheet.getView().findViewById(R.id.progressLayout).getVisibility() == View.GONE);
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
        // The first highlight's intent carries two story items, the first with id "6001_1001".
        assertEquals(2, items.size());
    }

    @Test
    public void aPrivateAccountsStoryOptionSaysSo() {
        ProfileActivity profile = Host.openProfile(main, "ben.private");
        // Opening ben.private shows a popup window, and its story option must answer with the
        // private_no_story toast.
        shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.optionStory).performClick();
        assertEquals(profile.getString(R.string.private_no_story), ShadowToast.getTextOfLatestToast());
    }
}
