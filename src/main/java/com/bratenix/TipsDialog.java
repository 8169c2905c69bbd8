/*
 * Presents a Tip as a swipeable, dimmed dialog. A ViewPager shows one inflated layout per step, a
 * scrolling indicator follows the pager, and a text view shows the current step number. The
 * constructor wires all of this once. The inner adapter inflates each step's layout on demand from
 * the Tip's list, and a page-change listener reads that same list to update the step text.
 * Dismissing the dialog resets the pager to the first page.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratenix.pagetransformers.AlphaPageTransformer;

import java.util.ArrayList;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class TipsDialog {

    private Dialog dialog;

    private View dialogView;

    private ViewPager tipsPager;

    private TextView tipStepTxt;

    TipsDialog(Context context, ViewGroup viewGroup, Tip tip) {
        // attachToRoot is false, so viewGroup only supplies layout params, and setContentView
        // below attaches the view to the dialog.
        dialogView = LayoutInflater.from(context).inflate(R.layout.tips_dialog, viewGroup, false);
        tipsPager = dialogView.findViewById(R.id.tipsPager);

        // Passing false for reverseDrawingOrder keeps pages drawn in their normal order while the
        // transformer is applied.
        tipsPager.setPageTransformer(false,new AlphaPageTransformer());

        tipStepTxt = dialogView.findViewById(R.id.tipStepTxt);

        ScrollingPagerIndicator pagerIndicator = dialogView.findViewById(R.id.pagerIndicator);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().dimAmount = 0.7f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setContentView(dialogView);

        // Reopening the dialog starts again from the first step
        dialog.setOnDismissListener((dialogInterface)->{
            tipsPager.setCurrentItem(0);
        });

        tipsPager.setAdapter(new TipsAdapter(tip));

        // The indicator tracks the pages and scroll position of the pager that was just given its
        // adapter.
        pagerIndicator.attachToPager(tipsPager);

        tipsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This is the same list the adapter reads, so page index i always refers to the step
            // the adapter inflated at i.
            ArrayList<TipStep> steps = tip.getSteps();

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page indexes start at 0 and step numbers at 1, so selecting page 1 shows "2".
                String stepNumber =""+steps.get(i).getStepNumber();
                tipStepTxt.setText(stepNumber);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }

    public View getDialogView() {
        return dialogView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public class TipsAdapter extends PagerAdapter {

        private Tip tip;

        TipsAdapter(Tip tip) {
            this.tip = tip;
        }

        @Override
        public int getCount() {
            // The page count comes from stepCount, which addStep keeps equal to the size of the
            // step list.
            return tip.getStepCount();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            TipStep step = tip.getSteps().get(position);
            // The layout is inflated against the pager for layout params and added by hand on the
            // next line, and the view itself is returned as the page key.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(collection.getContext()).inflate(
                    step.getmLayoutResId(), collection, false);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem uses the page view itself as the
            // key.
            return view == object;
        }
    }

}
