/*
 * Shrinks each ViewPager page in proportion to its distance from centre.
 */
package com.bratenix.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CardsPagerTransformer implements ViewPager.PageTransformer {
    public CardsPagerTransformer() {
    }

    @Override
    public void transformPage(View view, float position) {
        // Position 0 keeps full size, ±0.5 halves it and ±1 shrinks it to zero.
        view.setScaleY(1 - Math.abs(position));
        view.setScaleX(1 - Math.abs(position));
    }
}
