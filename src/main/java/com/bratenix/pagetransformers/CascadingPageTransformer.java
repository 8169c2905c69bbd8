/*
 * Stacks upcoming pages behind the current one while outgoing pages tilt and slide left.
 */
package com.bratenix.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CascadingPageTransformer implements ViewPager.PageTransformer {
    private int mScaleOffset = 40;
    public CascadingPageTransformer() {
    }

    public void setScaleOffset(int scaleOffset) {
        mScaleOffset = scaleOffset;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position <= 0.0f) {
            view.setTranslationX(0f);
            // Tilts 45° per page, so -0.5 gives -22.5°, and shifts by a third of the width, using
            // integer division.
            view.setRotation(45f * (position));
            view.setTranslationX(view.getWidth() / 3 * position);
        } else {
            // Shrinks by mScaleOffset pixels per page: width 400 and offset 40 give 0.9 at
            // position 1.
            float scale = (view.getWidth() - mScaleOffset * position) / view.getWidth();
            view.setScaleX(scale);
            view.setScaleY(scale);
            // Cancels the pager's own offset so pages stack on the current one, dropping 32 px per
            // page with the default offset.
            view.setTranslationX(-view.getWidth() * position);
            view.setTranslationY(mScaleOffset * 0.8f * position);
        }
    }
}
