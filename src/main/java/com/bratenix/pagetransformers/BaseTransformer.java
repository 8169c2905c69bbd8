package com.bratenix.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of page transformers: resets the page, cancels the pager's own slide unless paging is
 * enabled, then lets the subclass transform it.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        onTransform(page, position);
    }
}
