/*
 * Shrinks a circular image view to 90 percent while it is touched and grows it back to full size
 * on release or cancel. A single 200 ms ValueAnimator with a decelerating curve feeds each
 * animated value into mScale and posts an invalidate. onDraw scales the canvas about the view's
 * center by mScale before the circle image is drawn.
 */
package com.bratenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import de.hdodenhof.circleimageview.CircleImageView;

public class BubbleCircleImageView extends CircleImageView {


    /**
     * Current drawing scale, written only by the animator's update listener.
     */
    private float mScale = 1f;
    private ValueAnimator mTouchAnim;

    public BubbleCircleImageView(Context context) {
        super(context);
        createAnimator();
    }

    public BubbleCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAnimator();
    }

    public BubbleCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createAnimator();
    }

    private void createAnimator() {
        // Without this, onDraw might be skipped and the scale would never show.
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
        // Example: a 96 by 96 view at 0.9 is drawn 86.4 by 86.4 around (48, 48).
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
        // Returning true on ACTION_DOWN keeps the release events arriving, so startUpAnim can run.
        return super.onTouchEvent(event) || isActionDown;
    }

    private void startDownAnim() {
        mTouchAnim.setFloatValues(mScale, 0.9f);
        mTouchAnim.start();
    }

    private void startUpAnim() {
        // Grows from wherever the shrink reached, for example 0.94 after an early release, back up
        // to 1.
        mTouchAnim.setFloatValues(mScale, 1f);
        mTouchAnim.start();
    }

}
