/*
 * Drives the popular screen inside a signed-in main activity under Robolectric and checks its tile
 * grid, its trend tag chips and the hold-to-download gesture. setUp opens the main activity, takes
 * the view of the first PopularFragment attached to it, and waits until the grid has six adapter
 * items and six laid-out children, so the tests can index children directly. Started intents and
 * dialogs are read back through Host, and a download is counted by the files in the Bratenix
 * folder of external storage.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.api.requests.payload.InstagramUser;
import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopularTest extends HostedTest {

    /**
     * The usernames the popular bucket can yield; the tile test only checks membership, so the
     * order of users does not matter.
     */
    private static final List<String> POPULAR = Arrays.asList("anna.travels", "cara.cooks", "dan.drawings", "eve.music", "fred.fotos");
    private MainActivity main;
    private View popular;
    private RecyclerView grid;

    @Before
    public void setUp() {
        Host.start();
        Host.signIn();
        main = Host.open(MainActivity.class, null);
        // get() throws if no PopularFragment is attached, which fails setUp before any test runs.
        popular = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PopularFragment).findFirst().get().getView();
        grid = popular.findViewById(R.id.listHistory);
        // Two sponsored posts and a sponsored app, then the bucket's three users; its fourth,
        // whose picture is gone, is dropped.
        Host.waitUntil(() -> grid.getAdapter().getItemCount() == 6 && grid.getChildCount() == 6);
    }

    @Test
    public void aPopularUsersTileOpensTheirProfile() {
        // Child 3 is the first user tile: children 0 and 1 are the sponsored posts and child 2 is
        // the sponsored app.
        grid.getChildAt(3).findViewById(R.id.picture).performClick();
        InstagramUser user = (InstagramUser) Host.nextStarted(main).getSerializableExtra("user");
        assertTrue(POPULAR.contains(user.getUsername()));
    }

    @Test
    @Config(qualifiers = "w180dp-h800dp")
    public void theTrendTagsShowAsChipsThatOpenTheirHashtag() {
        ColoredTagGroup tags = popular.findViewById(R.id.coloredTagGroup);
        Host.waitUntil(() -> tags.getChildCount() == 3);
        assertEquals("#food", ((Chip) tags.getChildAt(1)).getText().toString());
        ListenableHorizontalScrollView strip = popular.findViewById(R.id.coloredTagGroupContainer);
        View chip = tags.getChildAt(1);
        int[] at = new int[2], origin = new int[2];
        chip.getLocationOnScreen(at);
        strip.getLocationOnScreen(origin);
        // The touch goes to the strip, not the chip, so the point is the chip's centre relative to
        // the strip's on-screen origin; for example, a chip at screen x 120 with the strip at x 20
        // and a width of 60 gives x = 100 + 30 = 130.
        float x = at[0] - origin[0] + chip.getWidth() / 2f, y = at[1] - origin[1] + chip.getHeight() / 2f;
        // A DOWN and then an UP at the same point, with no MOVE between them, must count as a tap
        // on the chip under that point.
        touch(strip, MotionEvent.ACTION_DOWN, x, y);
        touch(strip, MotionEvent.ACTION_UP, x, y);
        Intent opened = Host.nextStarted(main);
        assertEquals(TagDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("food", opened.getCharSequenceExtra("tag").toString());

        // After the tap, a scroll that stops two thirds into the start padding snaps on to the tags.
        int padding = (int) main.getResources().getDimension(R.dimen.popular_tags_padding_start);
        int idle = (int) main.getResources().getDimension(R.dimen.popular_tags_padding_start_idle);
        // With a padding of 48 px, for example, the strip stops at scrollX 32, two thirds of the
        // way in, and should snap on to padding minus the idle padding.
        strip.scrollTo(padding * 2 / 3, 0);
        // The main looper clock moves 500 ms so that work the strip posts after the scroll stops
        // can run; computeScroll then applies any pending scroller position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        strip.computeScroll();
        assertEquals(padding - idle, strip.getScrollX());
    }

    @Test
    public void theSponsoredAppsStoreLinkWithoutAStoreAppOpensNothing() {
        grid.getChildAt(2).findViewById(R.id.picture).performClick();
        View dialog = Host.latestDialogView(main);
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // test passes only if the done button copes with that case and still closes the dialog.
        shadowOf(main.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.doneBtn).performClick();
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static File[] downloads() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Bratenix").listFiles(File::isFile);
        // listFiles returns null when the folder does not exist yet, which is the case before the
        // first download; an empty array lets the length checks read 0.
        return files == null ? new File[0] : files;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // The same time is used for the down time and the event time, with no meta state; the
        // coordinates are read in the frame of the view the event is dispatched to.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void holdingATileThenLiftingOverDownloadDownloadsItButATapDoesNot() {
        View tile = grid.getChildAt(3).findViewById(R.id.picture);
        // A DOWN followed at once by an UP is a tap, and a tap must save no file.
        touch(tile, MotionEvent.ACTION_DOWN, 10, 10);
        touch(tile, MotionEvent.ACTION_UP, 10, 10);
        Host.settle();
        assertEquals(0, downloads().length);

        touch(tile, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding the finger down for 150 ms of looper time is what opens the dialog whose
        // download area is located next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        View download = Host.latestDialogView(main).findViewById(R.id.downloadContainer);
        int[] at = new int[2];
        download.getLocationOnScreen(at);
        float x = at[0] + download.getWidth() / 2f, y = at[1] + download.getHeight() / 2f;
        // The finger moves to the centre of the download area in screen coordinates, and lifting
        // it there must save exactly one .jpg file.
        touch(tile, MotionEvent.ACTION_MOVE, x, y);
        touch(tile, MotionEvent.ACTION_UP, x, y);
        Host.waitUntil(() -> downloads().length == 1);
        assertTrue(downloads()[0].getName().endsWith(".jpg"));
    }
}
