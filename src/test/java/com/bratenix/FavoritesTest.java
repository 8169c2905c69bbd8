/*
 * Covers the favourites tab of the main screen. It checks users favourited from their profiles,
 * listed newest first with story rings, unfavouriting, and the tab loading in pages. Favourites
 * are stored through TinyDB, so a second MainActivity opened with Host.open reads them afresh and
 * fetches their stories. Two tests make answers come late or come back wrong, by holding AsyncTask
 * work on a paused executor or by pointing the bratenix.instagram.url property at a local error
 * page, and check that the list stays whole.
 */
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends HostedTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Host.signedInMain();
    }

    private View favoritesView(MainActivity activity) {
        // get() throws when no FavoritesFragment is attached, so a missing tab fails the test at
        // once.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoritesFragment).findFirst().get().getView();
    }

    private static String username(RecyclerView list, int position) {
        // Works only for rows that are laid out, since an unbound position gives a null holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fv_username)).getText().toString();
    }

    @Test
    public void favouritedUsersListNewestFirstWithTheirStoryRingsAndCanBeUnfavourited() {
        for (String username : new String[]{"cara.cooks", "dan.drawings"}) {
            ProfileActivity profile = Host.openProfile(main, username);
            profile.findViewById(R.id.favoriteButton).performClick();
            // Finishing each profile returns to the main screen before the next search.
            profile.finish();
        }
        RecyclerView live = favoritesView(main).findViewById(R.id.favoritesRecycler);
        // The adapter can count 2 before the rows are laid out, so the wait also needs two
        // children.
        Host.waitUntil(() -> live.getAdapter().getItemCount() == 2 && live.getChildCount() == 2);
        // dan.drawings was favourited last and so sits at the top.
        assertEquals("dan.drawings", username(live, 0));

        // The next start asks Instagram for the favourites' stories.
        MainActivity next = Host.open(MainActivity.class, null);
        RecyclerView list = favoritesView(next).findViewById(R.id.favoritesRecycler);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("dan.drawings", username(list, 0));
        InsLoadingView danRing = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fv_pp);
        InsLoadingView caraRing = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fv_pp);
        // After this start's story fetch, dan.drawings' ring is UNCLICKED and cara.cooks' is
        // DISABLED, so only dan's can be tapped.
        assertEquals(InsLoadingView.Status.UNCLICKED, danRing.getStatus());
        assertEquals(InsLoadingView.Status.DISABLED, caraRing.getStatus());

        danRing.performClick();
        // The ring shows LOADING while his stories load. A second of main-thread time then lets
        // the stories screen start, and the ring turns CLICKED.
        assertEquals(InsLoadingView.Status.LOADING, danRing.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent stories = Host.nextStarted(next);
        assertEquals(StoriesActivity.class.getName(), stories.getComponent().getClassName());
        StoryReelPackage reels = (StoryReelPackage) stories.getSerializableExtra("storyFeedResults");
        assertEquals("dan.drawings", reels.getReels().get(0).getUser().getUsername());
        assertEquals(InsLoadingView.Status.CLICKED, danRing.getStatus());

        // Each round removes whatever row is on top, confirmed through the dialog, so two rounds
        // empty the list and the empty layout shows.
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unfavoriteButton).performClick();
            Host.latestDialogView(next).findViewById(R.id.unfavoriteLayout).performClick();
            Host.settle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favoritesView(next).findViewById(R.id.noFavoritedLayout).getVisibility());
    }

    /** The favourites tab once it shows this many rows, with no loading row left. */
    private RecyclerView favoritesShown(MainActivity activity, int rows) {
        RecyclerView list = favoritesView(activity).findViewById(R.id.favoritesRecycler);
        Host.waitUntil(() -> {
            // Each round scrolls to the last row and checks that it carries a username view. A
            // loading row has none, so the list counts as shown only when the count matches and
            // its last row is a user.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Host.settle();
            RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == rows && last != null && last.itemView.findViewById(R.id.fv_username) != null;
        });
        return list;
    }

    @Test
    public void leavingRightAfterTappingAStoryRingOpensNothing() {
        ProfileActivity profile = Host.openProfile(main, "dan.drawings");
        profile.findViewById(R.id.favoriteButton).performClick();
        MainActivity next = Host.open(MainActivity.class, null);
        RecyclerView list = favoritesShown(next, 1);
        InsLoadingView ring = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fv_pp);
        // The ring is tapped only once it is UNCLICKED. Host.closeAll then destroys every opened
        // activity, and the pending open must start no StoriesActivity when the looper runs on.
        Host.waitUntil(() -> ring.getStatus() == InsLoadingView.Status.UNCLICKED);
        ring.performClick();
        Host.closeAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.assertNotStarted(next, StoriesActivity.class);
    }

    @Test
    public void favouritesListWithoutRingsWhenTheStoriesAnswerIsAnErrorPage() throws Exception {
        ProfileActivity profile = Host.openProfile(main, "dan.drawings");
        profile.findViewById(R.id.favoriteButton).performClick();
        // try-with-resources shuts the server down when the test ends.
        try (MockWebServer errorPage = new MockWebServer()) {
            errorPage.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request gets the same HTML page instead of the data the app asks for.
                    return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head><style>body { margin: 0 }</style></head><body>Please try again later</body></html>");
                }
            });
            // Port 0 lets the system pick a free port, and url("/") carries that port.
            errorPage.start(java.net.InetAddress.getLoopbackAddress(), 0);
            // The app's requests now go to this server. Host.start puts the earlier URL back in
            // the property for the next test.
            System.setProperty("bratenix.instagram.url", errorPage.url("/").toString());
            // The favourite still lists with its username although the stories answer failed.
            RecyclerView list = favoritesShown(Host.open(MainActivity.class, null), 1);
            assertEquals("dan.drawings", username(list, 0));
        }
    }

    @Test
    public void favouritesChangedOnProfilesWhilePagesLoadKeepTheListWhole() {
        // Picture URLs are built on whatever base URL the app is given now.
        String media = System.getProperty("bratenix.instagram.url") + "media/";
        TinyDB tinyDB = new TinyDB(main);
        // 21 favourites, newest first: the first page shows 20, and eve.music waits for the next.
        tinyDB.addFavoritedUser(new FavoritedUser("eve.music", media + "BA68C8_150x150.jpg", "Eve", "1005"), 0);
        // Sixteen fillers, fan.01 to fan.16 with ids 2001 to 2016; %02d pads each number to two
        // digits.
        for (int i = 1; i <= 16; i++) {
            tinyDB.addFavoritedUser(new FavoritedUser(String.format("fan.%02d", i), media + "90A4AE_150x150.jpg", "Fan " + i, String.valueOf(2000 + i)), 0);
        }
        // fred.fotos gets an empty name, which the row-reuse check below relies on.
        tinyDB.addFavoritedUser(new FavoritedUser("fred.fotos", media + "A1887F_150x150.jpg", "", "1006"), 0);
        tinyDB.addFavoritedUser(new FavoritedUser("ben.private", media + "64B5F6_150x150.jpg", "Ben", "1002"), 0);
        tinyDB.addFavoritedUser(new FavoritedUser("anna.travels", media + "E57373_150x150.jpg", "Anna Travels", "1001"), 0);
        // Every add at index 0 goes to the front. dan.drawings ends first and eve.music last, the
        // 21st: 1 + 16 + 4.
        tinyDB.addFavoritedUser(new FavoritedUser("dan.drawings", media + "FFD54F_150x150.jpg", "Dan", "1004"), 0);
        ProfileActivity cara = Host.openProfile(main, "cara.cooks");
        // Both profiles are open before the paused section, so their later clicks need no search.
        ProfileActivity eve = Host.openProfile(main, "eve.music");

        // cara.cooks is favourited on her profile while the first page is being fetched.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor, so the main screen's page fetch waits until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity next = Host.open(MainActivity.class, null);
        // cara.cooks is favourited while that fetch is held, so the list must take in a change
        // made mid-load.
        cara.findViewById(R.id.favoriteButton).performClick();
        background.runAll();
        // Returns AsyncTask to its usual executor for the rest of the test.
        ShadowPausedAsyncTask.reset();
        RecyclerView list = favoritesShown(next, 21);
        list.scrollToPosition(0);
        Host.settle();
        // cara.cooks, favourited last, heads the list.
        assertEquals("cara.cooks", username(list, 0));
        // A row first used for fred.fotos, who has no name, shows ben.private's.
        assertEquals(View.VISIBLE, Host.rebind(list, 4, 3).findViewById(R.id.fv_name).getVisibility());

        // eve.music, not shown yet, is unfavourited on her profile: no page repeats a row.
        eve.findViewById(R.id.favoriteButton).performClick();
        Host.latestDialogView(eve).findViewById(R.id.unfavoriteLayout).performClick();
        Host.settle();
        // A long scroll pulls any remaining page. With eve.music gone, the count stays 21, so no
        // row came twice.
        list.scrollBy(0, 10_000);
        Host.settle();
        assertEquals(21, list.getAdapter().getItemCount());
    }
}
