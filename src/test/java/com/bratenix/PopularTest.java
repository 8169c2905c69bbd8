package com.bratenix;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopularTest extends HostedTest {

    private static final List<String> POPULAR = Arrays.asList("anna.travels", "cara.cooks", "dan.drawings", "eve.music", "fred.fotos");
    private MainActivity main;
    private View popular;
    private RecyclerView grid;

    @Before
    public void setUp() {
        Host.start();
        Host.signIn();
        main = Host.open(MainActivity.class, null);
        popular = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PopularFragment).findFirst().get().getView();
        grid = popular.findViewById(R.id.listHistory);
        // Two sponsored posts and a sponsored app, then the bucket's three users; its fourth,
        // whose picture is gone, is dropped.
        Host.waitUntil(() -> grid.getAdapter().getItemCount() == 6 && grid.getChildCount() == 6);
    }

    @Test
    public void aPopularUsersTileOpensTheirProfile() {
        grid.getChildAt(3).findViewById(R.id.picture).performClick();
        InstagramUser user = (InstagramUser) Host.nextStarted(main).getSerializableExtra("user");
        assertTrue(POPULAR.contains(user.getUsername()));
    }

    @Test
    public void theTrendTagsShowAsChipsThatOpenTheirHashtag() {
        ColoredTagGroup tags = popular.findViewById(R.id.coloredTagGroup);
        Host.waitUntil(() -> tags.getChildCount() == 3);
        assertEquals("#food", ((Chip) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        Intent opened = Host.nextStarted(main);
        assertEquals(TagDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("food", opened.getCharSequenceExtra("tag").toString());
    }

    private static File[] downloads() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Bratenix").listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void holdingATileThenLiftingOverDownloadDownloadsItButATapDoesNot() {
        View tile = grid.getChildAt(3).findViewById(R.id.picture);
        touch(tile, MotionEvent.ACTION_DOWN, 10, 10);
        touch(tile, MotionEvent.ACTION_UP, 10, 10);
        Host.settle();
        assertEquals(0, downloads().length);

        touch(tile, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        View download = Host.latestDialogView(main).findViewById(R.id.downloadContainer);
        int[] at = new int[2];
        download.getLocationOnScreen(at);
        float x = at[0] + download.getWidth() / 2f, y = at[1] + download.getHeight() / 2f;
        touch(tile, MotionEvent.ACTION_MOVE, x, y);
        touch(tile, MotionEvent.ACTION_UP, x, y);
        Host.waitUntil(() -> downloads().length == 1);
        assertTrue(downloads()[0].getName().endsWith(".jpg"));
    }
}
