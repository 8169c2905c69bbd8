/*
 * Checks the tips screen and the rate prompt that show when the main activity launches. Each
 * launch opens a MainActivity and settles, so any dialog shown at start is up before the test
 * reads it. The rate test depends on the launches in one test being counted together.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsTest extends HostedTest {

    @Before
    public void setUp() {
        Host.start();
        Host.signIn();
    }

    private MainActivity launch() {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.settle();
        return main;
    }

    @Test
    public void eachTipCardOpensItsStepsAndPagingNumbersThem() {
        MainActivity main = launch();
        // On launch, a reminder dialog shows whose goTipsBtn starts the tips screen.
        View reminder = Host.latestDialogView(main);
        reminder.findViewById(R.id.goTipsBtn).performClick();
        TipsActivity tips = Host.open(TipsActivity.class, Host.nextStarted(main));
        int[] cards = {R.id.card_igtv, R.id.card_pp, R.id.card_story, R.id.card_multiple, R.id.card_previewer};
        // The step counts line up with the cards by index, so the IGTV card has 3 steps and the
        // story card 1.
        int[] steps = {3, 2, 1, 3, 2};
        for (int i = 0; i < cards.length; i++) {
            tips.findViewById(cards[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ViewPager pager = dialog.findViewById(R.id.tipsPager);
            assertEquals(steps[i], pager.getAdapter().getCount());
            pager.setCurrentItem(steps[i] - 1);
            // Moving to the last page shows its step number, so the IGTV card's page at index 2
            // shows "3".
            assertEquals(String.valueOf(steps[i]), ((TextView) dialog.findViewById(R.id.tipStepTxt)).getText().toString());
            dialog.dismiss();
            Host.settle();
            // Dismissing the dialog must reset its pager to the first page.
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void theRatePromptComesOnTheThirdLaunchAndNoStopsIt() {
        launch();
        launch();
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The third launch shows the rate prompt as a SweetAlertDialog.
        assertTrue(prompt instanceof SweetAlertDialog && prompt.isShowing());
        prompt.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Host.settle();
        for (int i = 0; i < 3; i++) launch();
        // After "no", three more launches show no new dialog, so the latest dialog is still the
        // same object as the prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
