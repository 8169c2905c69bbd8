/*
 * Covers saving posts to the device and what the app does with saved files. Each test starts
 * signed in, on the anna.travels profile and her first post. Saved files land in a Bratenix folder
 * on external storage, and downloads() lists them, so tests wait on the file count rather than on
 * the background work itself. The cases are a tap on the post's download button, a hold-and-slide
 * gesture on a video tile, the preview player, the downloads setting, repost and open, the
 * downloaded screen, and multi-select, which asks for premium instead of saving.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends HostedTest {

    private ProfileActivity profile;
    private FeedItemActivity post;

    @Before
    public void setUp() {
        MainActivity main = Host.signedInMain();
        profile = Host.openProfile(main, "anna.travels");
        // Host.openPost taps grid position 2 + index, so posts begin at position 2 and index 0 is
        // the first post.
        post = Host.openPost(profile, 0);
    }

    private static File[] downloads() {
        // listFiles returns null when the folder does not exist yet, as before any download, and
        // the filter leaves out subfolders. Both cases read as an array, so a count of zero needs
        // no folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Bratenix").listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    @Test
    public void aPostsDownloadSavesItAndShowsItOnTheDownloadedScreen() {
        post.findViewById(R.id.feedDownload).performClick();
        // Waits for the saved file and for the dialog row that the next steps tap, since both
        // arrive from background work.
        Host.waitUntil(() -> downloads().length == 1 && ShadowDialog.getLatestDialog()
                .findViewById(R.id.showDownloadedLayout) != null);
        File file = downloads()[0];
        // The name is digits, an underscore, the owner's username and .jpg. Only the form of the
        // digits is checked, not their value.
        assertTrue(file.getName().matches("\\d+_anna\\.travels\\.jpg"));
        assertTrue(file.length() > 0);

        Host.latestDialogView(post).findViewById(R.id.showDownloadedLayout).performClick();
        Intent opened = Host.nextStarted(post);
        // startingTab 0 asks for the first tab, which the pager must then show.
        assertEquals(0, opened.getIntExtra("startingTab", -1));
        DownloadedActivity downloaded = Host.open(DownloadedActivity.class, opened);
        Host.settle();
        assertEquals(0, ((ViewPager) downloaded.findViewById(R.id.downloadedPager)).getCurrentItem());
        // Fragment 0 is the first tab's, and its list holds the one saved photo.
        RecyclerView photos = downloaded.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listDownloaded);
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    /** The profile grid's tile of the portrait video, once its thumbnail shows. */
    private ImageView videoTile() {
        RecyclerView grid = profile.findViewById(R.id.profileRecycler);
        // Position 3 is the second post. Scrolling first makes its holder exist, because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        grid.scrollToPosition(3);
        Host.settle();
        ImageView tile = grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.picture);
        // The thumbnail loads in the background; the tile is usable once the image view has a
        // drawable.
        Host.waitUntil(() -> tile.getDrawable() != null);
        return tile;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void holdingAPortraitVideoOnTheProfileAndSlidingOntoDownloadSavesIt() {
        ImageView tile = videoTile();
        long now = SystemClock.uptimeMillis();
        // Only a press is sent at (5, 5). The idling inside latestDialogView then lets the preview
        // dialog appear, and the download target is read from it.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View download = Host.latestDialogView(profile).findViewById(R.id.downloadContainer);
        int[] at = new int[2];
        download.getLocationOnScreen(at);
        // Centre of the download view in screen coordinates. For example, a view at (100, 1200)
        // sized 200 by 80 gives (200, 1240).
        float x = at[0] + download.getWidth() / 2f, y = at[1] + download.getHeight() / 2f;
        // Move and up go to the tile, not to the dialog, because the gesture began on the tile.
        // Lifting over the download view is what saves the video, as an mp4.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, x, y, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, y, 0));
        Host.waitUntil(() -> downloads().length == 1);
        assertTrue(downloads()[0].getName().matches("\\d+_anna\\.travels\\.mp4"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aVideoPreviewClosedWithBackStopsItsVideo() {
        ImageView tile = videoTile();
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Player player = ((PlayerView) Host.latestDialogView(profile).findViewById(R.id.playerView)).getPlayer();
        // The preview plays at once. Back on its dialog must turn playWhenReady off, or the video
        // keeps playing after the dialog is gone.
        assertTrue(player.getPlayWhenReady());
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.settle();
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void withDownloadsTurnedOffNothingIsSaved() {
        // The setting is stored before the click, with no screen reopened.
        new TinyDB(post).putBoolean("downloadEnabled", false);
        post.findViewById(R.id.feedDownload).performClick();
        Host.settle();
        assertEquals(0, downloads().length);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown, or when the one shown has no percentage view, so no
        // download progress appeared.
        assertTrue(shown == null || shown.findViewById(R.id.percentage) == null);
    }

    @Test
    public void repostSharesTheFileThroughTheProviderAndOpenWithoutInstagramSaysSo() {
        post.findViewById(R.id.feedRepost).performClick();
        Intent chooser = Host.nextStarted(post);
        // Repost starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.bratenix.my.package.name.provider", stream.getAuthority());

        post.findViewById(R.id.feedOpen).performClick();
        // Robolectric has no other apps installed, so open falls back to the not-installed toast.
        assertEquals(post.getString(R.string.insta_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadedScreenOpensDeletesAndFollowsTheFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Bratenix");
        folder.mkdirs();
        // Two one-byte files. The 200 file is expected at position 0 below.
        java.nio.file.Files.write(new File(folder, "100_anna.travels.jpg").toPath(), new byte[]{1});
        java.nio.file.Files.write(new File(folder, "200_cara.cooks.jpg").toPath(), new byte[]{2});
        DownloadedActivity downloaded = Host.open(DownloadedActivity.class, null);
        Host.settle();
        RecyclerView photos = downloaded.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listDownloaded);
        assertEquals(2, photos.getAdapter().getItemCount());

        android.view.View newest = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture);
        newest.performClick();
        Intent view = Host.nextStarted(downloaded);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("200_cara.cooks.jpg"));

        long now = android.os.SystemClock.uptimeMillis();
        newest.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The press is held for 300 ms of main-thread time before the options dialog is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Host.latestDialogView(downloaded).findViewById(R.id.deleteFromDeviceOption).performClick();
        // The file leaves the disk at once, but the list drops to one row only later, hence the
        // wait.
        assertTrue(!new File(folder, "200_cara.cooks.jpg").exists());
        Host.waitUntil(() -> photos.getAdapter().getItemCount() == 1);

        // This file is written straight into the folder with no action in the app, yet the list
        // must grow to two, so the screen follows the folder itself.
        java.nio.file.Files.write(new File(folder, "300_eve.music.jpg").toPath(), new byte[]{3});
        Host.waitUntil(() -> photos.getAdapter().getItemCount() == 2);
    }

    @Test
    public void selectingPostsOnTheProfileOffersPremiumToDownloadThem() {
        shadowOf(profile).clickMenuItem(R.id.action_select);
        RecyclerView grid = profile.findViewById(R.id.profileRecycler);
        // Scrolls 100 pixels a round until position 4 is laid out, since one scroll may not reach
        // it.
        Host.waitUntil(() -> {
            grid.scrollBy(0, 100);
            return grid.findViewHolderForAdapterPosition(4) != null;
        });
        // Positions 2 and 4 are the first and third posts.
        for (int position : new int[]{2, 4}) {
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.picture).performClick();
        }
        android.view.View bar = shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
        // A photo and a three-slide album.
        assertEquals("4", ((android.widget.TextView) bar.findViewById(R.id.downloaderCountView)).getText().toString());
        // Downloading a selection asks for premium: a dialog with a purchase button shows and
        // nothing is written.
        bar.findViewById(R.id.downloadButton).performClick();
        Host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.purchaseBtn) != null);
        assertEquals(0, downloads().length);
    }
}
