/*
 * Shrinks pages toward their inner edge as they leave the centre.
 */
package com.bratenix.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private final float SCALE_MAX = 0.9f;
    private final float ALPHA_MAX = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // Scale drops 0.1 per page, so ±0.5 gives 0.95 and ±1 gives 0.9.
        float scale = 1 + (position < 0 ? (1 - SCALE_MAX) * position : (SCALE_MAX - 1) * position);
        // The pivot is on the edge facing centre, so a shrunk page stays against its neighbour.
        if (position < 0) {
            view.setPivotX(view.getWidth());
            view.setPivotY(view.getHeight() / 2);
        } else {
            view.setPivotX(0);
            view.setPivotY(view.getHeight() / 2);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
