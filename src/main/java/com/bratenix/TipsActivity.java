/*
 * Shows a screen of five tip cards and opens a paged tips dialog for whichever card is tapped.
 * onCreate sets the toolbar up as an action bar with a back arrow. It builds one Tip per topic
 * from fixed step layouts and wraps each Tip in a TipsDialog created up front. It then registers
 * the activity as the click listener for all five cards, and onClick maps each card id to its
 * dialog.
 */
package com.bratenix;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TipsActivity extends AppCompatActivity implements View.OnClickListener {


    private TipsDialog igtv_dialog;
    private TipsDialog pp_dialog;
    private TipsDialog story_dialog;
    private TipsDialog multiple_dialog;
    private TipsDialog previewer_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        Toolbar mToolbar = findViewById(R.id.toolbar);

        // tips_layout only serves as the parent that gives each dialog view its layout params,
        // because TipsDialog inflates with attachToRoot false and so never adds its view to this
        // layout.
        RelativeLayout tips_layout = findViewById(R.id.tips_layout);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_back_white);

        mToolbar.setTitle(R.string.tips_activity_title);

        // Each dialog is built once and kept in a field, so tapping a card again reuses the same
        // dialog. The order of the addStep calls fixes the page order and the step numbers:
        // tip_igtv_step3 is page index 2 and is labelled 3.
        Tip igtv_tip = new Tip();
        igtv_tip.addStep(new TipStep(R.layout.tip_igtv_step1));
        igtv_tip.addStep(new TipStep(R.layout.tip_igtv_step2));
        igtv_tip.addStep(new TipStep(R.layout.tip_igtv_step3));
        igtv_dialog = new TipsDialog(this, tips_layout, igtv_tip);

        Tip pp_tip = new Tip();
        pp_tip.addStep(new TipStep(R.layout.tip_pp_step1));
        pp_tip.addStep(new TipStep(R.layout.tip_pp_step2));
        pp_dialog = new TipsDialog(this, tips_layout, pp_tip);

        Tip story_tip = new Tip();
        story_tip.addStep(new TipStep(R.layout.tip_story_step1));
        story_dialog = new TipsDialog(this, tips_layout, story_tip);

        Tip multiple_tip = new Tip();
        multiple_tip.addStep(new TipStep(R.layout.tip_multiple_step1));
        multiple_tip.addStep(new TipStep(R.layout.tip_multiple_step2));
        multiple_tip.addStep(new TipStep(R.layout.tip_multiple_step3));
        multiple_dialog = new TipsDialog(this, tips_layout, multiple_tip);

        Tip previewer_tip = new Tip();
        previewer_tip.addStep(new TipStep(R.layout.tip_previewer_step1));
        previewer_tip.addStep(new TipStep(R.layout.tip_previewer_step2));
        previewer_dialog = new TipsDialog(this, tips_layout, previewer_tip);

        findViewById(R.id.card_igtv).setOnClickListener(this);
        findViewById(R.id.card_pp).setOnClickListener(this);
        findViewById(R.id.card_story).setOnClickListener(this);
        findViewById(R.id.card_multiple).setOnClickListener(this);
        findViewById(R.id.card_previewer).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and returns to whatever screen opened this
        // one.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each case shows the dialog built for that card in onCreate, and any other view id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.card_igtv:
                igtv_dialog.show();
                break;
            case R.id.card_multiple:
                multiple_dialog.show();
                break;
            case R.id.card_pp:
                pp_dialog.show();
                break;
            case R.id.card_previewer:
                previewer_dialog.show();
                break;
            case R.id.card_story:
                story_dialog.show();
                break;
        }
    }
}
