/*
 * AppBarLayout behavior whose scrolling can be switched off at run time. While shouldScroll is
 * false, onStartNestedScroll declines nested scrolls and onTouchEvent ignores touches, so the app
 * bar responds neither to content scrolling nor to drags; setScrollBehavior flips the flag.
 */
package com.bratenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BlockableAppBarLayoutBehavior extends AppBarLayout.Behavior{

    private boolean shouldScroll = true;


    public BlockableAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        return shouldScroll;
    }


    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // The short-circuit skips the parent handler entirely when scrolling is blocked.
        return shouldScroll && super.onTouchEvent(parent, child, ev);
    }

    public void setScrollBehavior(boolean shouldScroll) {
        this.shouldScroll = shouldScroll;
    }

    public boolean isShouldScroll() {
        return shouldScroll;
    }
}
