/*
 * Both touch entry points are gated on one flag, which starts as true. While it is false, the
 * pager neither intercepts nor consumes touches, so those touches stay with the children or go
 * back up to the parents.
 */
package com.bratenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; while it is off, drags do not page.
 */
public class ParentViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public ParentViewPager(Context context) {
        super(context);
    }

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is disabled ViewPager's own handler is never
        // called and never begins tracking a drag.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
