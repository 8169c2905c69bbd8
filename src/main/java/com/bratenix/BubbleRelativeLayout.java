package com.bratenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * Relative layout that shrinks to 95% about its centre while touched and restores on release or
 * cancel.
 */
public class BubbleRelativeLayout extends RelativeLayout {


    private float mScale = 1f;
    private ValueAnimator mTouchAnim;

    public BubbleRelativeLayout(Context context) {
        super(context);
        createAnimator();
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAnimator();
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createAnimator();
    }

    private void createAnimator() {
        // Layouts skip onDraw by default, and this scale is applied there.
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

        // Scaling before the superclass draws makes the whole drawn content follow the animation.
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
        // Taking ACTION_DOWN guarantees the following UP or CANCEL reaches this view, so it does
        // not stay shrunk.
        return super.onTouchEvent(event) || isActionDown;
    }

    private void startDownAnim() {
        // Animates from the current scale, so quick repeated touches continue smoothly.
        mTouchAnim.setFloatValues(mScale, .95f);
        mTouchAnim.start();
    }

    private void startUpAnim() {
        mTouchAnim.setFloatValues(mScale, 1f);
        mTouchAnim.start();
    }

}
