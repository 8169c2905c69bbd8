/*
 * Swings pages around a pivot below the page, so they move along an arc and fade with distance.
 */
package com.bratenix.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotationPageTransformer implements ViewPager.PageTransformer {
    private int degrees;
    private float distanceToCentreFactor;
    private float minAlpha;

    public RotationPageTransformer(int degrees) {
        this(degrees, 0.7f);
    }

    /**
     * Private, so the public constructor always fixes minAlpha at 0.7.
     */
    private RotationPageTransformer(int degrees, float minAlpha) {
        this.degrees = degrees;
        // degrees / 2 is integer division. Example: 30 gives tan(15°)/2 ≈ 0.134, so the pivot sits
        // 0.134 page widths below the bottom.
        this.distanceToCentreFactor = (float) Math.tan(Math.toRadians(degrees / 2)) / 2f;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        view.setPivotX(pageWidth / 2f);
        view.setPivotY(pageHeight + distanceToCentreFactor * pageWidth);

        // Pages more than one position away are reset and hidden.
        if (position < -1) {
            view.setRotation(0);
            view.setAlpha(0);
            view.setTranslationX(0);
        } else if (position <= 1) {
            // Removes the pager's horizontal offset so only the rotation moves the page; with
            // degrees 30, position 1 rotates 150°.
            view.setTranslationX(-position * pageWidth);
            view.setRotation((180 - degrees) * position);
            // Alpha is 1 at centre and stays at the 0.7 floor from |position| 0.9 onwards.
            view.setAlpha(Math.max(minAlpha, 1 - Math.abs(position) / 3));
        } else {
            view.setRotation(0);
            view.setAlpha(0);
            view.setTranslationX(0);
        }
    }
}
