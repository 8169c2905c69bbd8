/*
 * A ViewPager with the two standard constructors that changes no behavior; getAdapter only returns
 * what the parent holds.
 */
package com.bratenix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CustomHeightViewPager extends ViewPager {

    public CustomHeightViewPager(Context context) {
        super(context);
    }

    public CustomHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PagerAdapter getAdapter() {
        return super.getAdapter();
    }
}
