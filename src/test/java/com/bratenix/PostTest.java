/*
 * Checks the post screen reached from anna.travels's profile: the owner, likes, caption, location
 * and toolbar title of a photo, a video and a carousel, the clickable tags and mentions in a
 * caption, the likers sheet, and the hashtag grid's paging and tiles. setUp signs in through Host
 * and opens the profile, and each test opens a post by its index in that profile. Activities that
 * the screens start are read back through Host.nextStarted and checked by class name and extras.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends HostedTest {

    private ProfileActivity profile;

    @Before
    public void setUp() {
        MainActivity main = Host.signedInMain();
        profile = Host.openProfile(main, "anna.travels");
    }

    private static String text(FeedItemActivity post, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindOfPostShowsItsOwnerLikesAndCaption() {
        // Index 0 is a photo, 1 a video and 2 a carousel, as the toolbar titles and the views
        // asserted below show.
        FeedItemActivity photo = Host.openPost(profile, 0);
        assertEquals("anna.travels", text(photo, R.id.username));
        // "3 likes" here and "1 like" for the video check both the plural and the singular
        // wording.
        assertEquals("3 likes", text(photo, R.id.likeCount));
        // The caption text begins with the owner's username, followed by the caption.
        assertEquals("anna.travels Sunset over #rome with @cara.cooks", text(photo, R.id.caption));
        assertEquals("Rome", text(photo, R.id.location));
        assertEquals(photo.getString(R.string.toolbar_title_photo), ((androidx.appcompat.widget.Toolbar) photo.findViewById(R.id.toolbar)).getTitle());

        FeedItemActivity video = Host.openPost(profile, 1);
        assertEquals("1 like", text(video, R.id.likeCount));
        assertEquals(video.getString(R.string.toolbar_title_video), ((androidx.appcompat.widget.Toolbar) video.findViewById(R.id.toolbar)).getTitle());
        // A video post starts with its player set to play when ready.
        assertTrue(((com.google.android.exoplayer2.ui.PlayerView) video.findViewById(R.id.playerView)).getPlayer().getPlayWhenReady());

        FeedItemActivity carousel = Host.openPost(profile, 2);
        assertEquals("anna.travels Three days in #travel", text(carousel, R.id.caption));
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) carousel.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    private static void tap(TextView caption, String word) {
        Spanned text = (Spanned) caption.getText();
        // Only the first occurrence of the word is used, and the span is looked up over its first
        // character; the first SpecialClickableSpan found is clicked directly, without going
        // through touch dispatch.
        int at = text.toString().indexOf(word);
        text.getSpans(at, at + 1, SpecialClickableSpan.class)[0].onClick(caption);
    }

    @Test
    public void aTagOrAMentionInTheCaptionOpensThatHashtagOrProfile() {
        FeedItemActivity photo = Host.openPost(profile, 0);
        TextView caption = photo.findViewById(R.id.caption);
        tap(caption, "#rome");
        Intent opened = Host.nextStarted(photo);
        assertEquals(TagDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The tag extra carries the hashtag without its '#'.
        assertEquals("rome", opened.getStringExtra("tag"));

        tap(caption, "@cara.cooks");
        assertEquals("cara.cooks", ((InstagramUser) Host.nextStarted(photo).getSerializableExtra("user")).getUsername());
    }

    @Test
    public void theLikeCountListsThoseWhoLiked() {
        FeedItemActivity photo = Host.openPost(profile, 0);
        photo.findViewById(R.id.likeCount).performClick();
        Host.settle();
        // The likers sheet is found under the fragment tag "follower", the same tag the profile's
        // followers sheet uses.
        BottomListSheet sheet = (BottomListSheet) photo.getSupportFragmentManager().findFragmentByTag("follower");
        RecyclerView list = sheet.getView().findViewById(R.id.list);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theHashtagScreenShowsItsPostsPageByPageAndATileOpensItsPost() {
        TagDetailActivity tag = Host.open(TagDetailActivity.class, new Intent(profile, TagDetailActivity.class).putExtra("tag", "travel"));
        RecyclerView grid = tag.findViewById(R.id.tagRecycler);
        // The first page gives 15 tiles, and scrolling 3000 px down must bring the next page,
        // growing the list to 23.
        Host.waitUntil(() -> grid.getAdapter().getItemCount() == 15);
        grid.scrollBy(0, 3000);
        Host.waitUntil(() -> grid.getAdapter().getItemCount() == 23);
        grid.scrollToPosition(0);
        // The scroll back to the top and the settle are needed because
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        Host.settle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        Intent opened = Host.nextStarted(tag);
        assertEquals(FeedItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3009_1001", ((InstagramFeedItem) opened.getSerializableExtra("feedItem")).getId());
        // The -1 default makes the check fail when the extra is missing.
        assertTrue(opened.getIntExtra("feedItemType", -1) == 0);

        // A tile tapped just before the screen is left opens nothing once its post arrives.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.picture).performClick();
        // The activities close right after the second tap and before its post arrives, and once
        // the screen is left no FeedItemActivity may start.
        Host.closeAll();
        Host.settle();
        Host.assertNotStarted(tag, FeedItemActivity.class);
    }
}
