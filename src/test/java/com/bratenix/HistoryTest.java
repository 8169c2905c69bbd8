/*
 * Covers the history tab and its settings. The tab lists visited profiles newest first and keeps
 * them in history.txt in the app's files folder; settings can clear that history and hold the
 * bubbles switch. Visits go through Host.openProfile, and shown() reads the tab back row by row,
 * so each check sees what a user would.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends HostedTest {

    private MainActivity main;
    private View history;
    private RecyclerView list;

    @Before
    public void setUp() {
        main = Host.signedInMain();
        // The tab's view is kept for the whole test, so later checks read the same tab that the
        // visits update.
        history = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get().getView();
        list = history.findViewById(R.id.listHistory);
    }

    private void visit(String... usernames) {
        // Finishing each profile right away leaves the main screen ready for the next search.
        for (String username : usernames) Host.openProfile(main, username).finish();
        Host.settle();
    }

    /** The usernames the history list shows, top first. */
    private List<String> shown() {
        Host.settle();
        List<String> names = new ArrayList<>();
        // Skips the first and last adapter positions, which hold no username rows. An adapter of
        // two items gives an empty list.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            // Each row is scrolled into view first, since its holder is null until it is laid out.
            list.scrollToPosition(i);
            Host.settle();
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.username)).getText().toString());
        }
        return names;
    }

    private String file() throws Exception {
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "history.txt").toPath()));
    }

    @Test
    public void visitsListNewestFirstARevisitMovesUpAndDeleteRemovesOne() throws Exception {
        // Switches the tab to the list form that shown() reads.
        history.findViewById(R.id.viewList).performClick();
        visit("anna.travels", "cara.cooks");
        assertEquals(List.of("cara.cooks", "anna.travels"), shown());
        visit("anna.travels");
        // A revisit moves anna.travels to the top rather than adding a second row.
        assertEquals(List.of("anna.travels", "cara.cooks"), shown());

        list.scrollToPosition(1);
        Host.settle();
        // Position 1 is the top username row, here anna.travels.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteHistoryButton).performClick();
        assertEquals(List.of("cara.cooks"), shown());
        // Deleting rewrites history.txt as well as the list.
        assertFalse(file().contains("anna.travels"));
    }

    @Test
    public void clearingTheHistoryFromSettingsEmptiesTheTabAndNewVisitsListAgain() throws Exception {
        history.findViewById(R.id.viewList).performClick();
        visit("anna.travels", "cara.cooks");
        SettingsActivity settings = Host.open(SettingsActivity.class, null);
        settings.findViewById(R.id.clearHistoryButton).performClick();
        // Confirming the clear empties history.txt and shows the done row.
        Host.latestDialogView(settings).findViewById(R.id.clearLayout).performClick();
        assertTrue(Host.latestDialogView(settings).findViewById(R.id.doneLayout).isShown());
        assertEquals("", file());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noHistoryLayout).getVisibility());
        assertEquals(List.of(), shown());

        visit("eve.music");
        // Scrolling to the end asks for the next page, of which there is none.
        ((HistoryFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get()).getNextPage(true);
        assertEquals(List.of("eve.music"), shown());
    }

    @Test
    public void theBubblesSwitchKeepsItsValue() {
        // Built directly rather than through Host.open, so it can be torn down before the second
        // settings screen opens.
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        SwitchCompat bubbles = first.get().findViewById(R.id.maximizeBubblesWhenOpened);
        // The switch starts on.
        assertTrue(bubbles.isChecked());
        bubbles.performClick();
        assertEquals(first.get().getString(R.string.txtMaximizeBubblesWhenOpenedOff),
                ((TextView) first.get().findViewById(R.id.txtMaximizeBubblesWhenOpened)).getText().toString());
        // Destroying the first screen before reopening shows the value is stored, not just held by
        // that screen.
        first.pause().stop().destroy();

        SettingsActivity again = Host.open(SettingsActivity.class, null);
        Host.settle();
        assertFalse(((SwitchCompat) again.findViewById(R.id.maximizeBubblesWhenOpened)).isChecked());
    }
}
