/*
 * Scales an image view's drawing about its center, animating down to 80 percent while pressed and
 * back to full size on release or cancel. All motion comes from one 200 ms decelerating
 * ValueAnimator that every constructor creates. Its updates set mScale and request a redraw, and
 * onDraw applies that scale to the canvas before the image is drawn. Because the animator restarts
 * from the current mScale, a release can reverse a shrink midway.
 */
package com.bratenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class BubbleImageView extends AppCompatImageView {


    private static String TAG = BubbleImageView.class.getSimpleName();
    /**
     * Drawing scale, kept between 0.8 and 1 by the two animations.
     */
    private float mScale = 1f;
    private ValueAnimator mTouchAnim;

    public BubbleImageView(Context context) {
        super(context);
        createAnimator();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAnimator();
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createAnimator();
    }

    private void createAnimator() {
        setWillNotDraw(false);
        mTouchAnim = new ValueAnimator();
        mTouchAnim.setInterpolator(new DecelerateInterpolator());
        // Both directions use this duration, even when they start partway.
        mTouchAnim.setDuration(200);

        mTouchAnim.addUpdateListener(animator -> {
            mScale = (float) animator.getAnimatedValue();
            postInvalidate();
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: at 0.8 a 100 by 60 view draws 80 by 48, centered on (50, 30).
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
        // ACTION_DOWN counts as handled even for a non-clickable image, so the matching UP or
        // CANCEL still reaches this view.
        return super.onTouchEvent(event) || isActionDown;
    }

    private void startDownAnim() {
        mTouchAnim.setFloatValues(mScale, .8f);
        mTouchAnim.start();
    }

    private void startUpAnim() {
        mTouchAnim.setFloatValues(mScale, 1f);
        mTouchAnim.start();
    }

}
