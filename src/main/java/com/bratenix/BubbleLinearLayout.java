/*
 * Shrinks a LinearLayout to 0.95 of its size around its center while it is touched and grows it
 * back on release or cancel. createAnimator, which each constructor runs, turns drawing on for the
 * layout. It also builds a 200 ms decelerating ValueAnimator whose updates store mScale and post
 * an invalidate. onDraw then scales the canvas by mScale before the layout draws.
 */
package com.bratenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

@SuppressWarnings("ALL")
public class BubbleLinearLayout extends LinearLayout {


    private static String TAG = BubbleLinearLayout.class.getSimpleName();
    private float mScale = 1f;
    private ValueAnimator mTouchAnim;

    public BubbleLinearLayout(Context context) {
        super(context);
        createAnimator();
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAnimator();
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createAnimator();
    }

    private void createAnimator() {
        // Layouts skip onDraw by default, and the scale is applied there, so drawing must be
        // turned on.
        setWillNotDraw(false);
        mTouchAnim = new ValueAnimator();
        mTouchAnim.setInterpolator(new DecelerateInterpolator());
        mTouchAnim.setDuration(200);

        mTouchAnim.addUpdateListener(animator -> {
            mScale = (float) animator.getAnimatedValue();
            postInvalidate();
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 0.95, a 400 by 120 layout draws 380 by 114 around (200, 60).
        canvas.scale(mScale, mScale, centerX(), centerY());
        super.onDraw(canvas);
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isActionDown = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDownAnim();
                isActionDown = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startUpAnim();
                break;
        }
        // Returning true on ACTION_DOWN means a non-clickable layout still gets the UP or CANCEL
        // that restores its scale.
        return super.onTouchEvent(event) || isActionDown;
    }

    private void startDownAnim() {
        // Animates from the current scale, so a quick second tap continues smoothly.
        mTouchAnim.setFloatValues(mScale, .95f);
        mTouchAnim.start();
    }

    private void startUpAnim() {
        mTouchAnim.setFloatValues(mScale, 1f);
        mTouchAnim.start();
    }

}
