/*
 * Fades ViewPager pages as they move away from the centre position.
 */
package com.bratenix.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AlphaPageTransformer implements ViewPager.PageTransformer {
    final float ALPHA_MAX = 0.2f;

    @Override
    public void transformPage(View view, float position) {
        // Alpha falls by 0.8 per page of offset, so 0 gives 1, ±0.5 gives 0.6 and ±1 gives 0.2;
        // beyond ±1.25, abs makes it rise again.
        float alpha = 1 + (position < 0 ? (1 - ALPHA_MAX) * position : (ALPHA_MAX - 1) * position);
        if (position < 0) {
            view.setPivotX(view.getWidth());
            view.setPivotY(view.getHeight() / 2);
        } else {
            view.setPivotX(0);
            view.setPivotY(view.getHeight() / 2);
        }
        view.setAlpha(Math.abs(alpha));
    }
}
