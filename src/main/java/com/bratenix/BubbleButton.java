/*
 * Draws the button scaled about its center and animates that scale: it shrinks to 0.95 on touch
 * down and returns to full size on release or cancel. createAnimator builds one 200 ms
 * decelerating ValueAnimator per view. Its updates write mScale and request a redraw, and onDraw
 * applies mScale before the button draws itself. Each press or release restarts the same animator
 * from the current scale.
 */
package com.bratenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatButton;

@SuppressWarnings("ALL")
public class BubbleButton extends AppCompatButton {


    private static String TAG = BubbleButton.class.getSimpleName();
    /**
     * Scale applied in onDraw; 1 draws at full size.
     */
    private float mScale = 1f;
    private ValueAnimator mTouchAnim;

    public BubbleButton(Context context) {
        super(context);
        createAnimator();
    }

    public BubbleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAnimator();
    }

    public BubbleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createAnimator();
    }

    private void createAnimator() {
        // Makes sure onDraw runs, since the scaling happens there.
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
        // Pivoting on the center shrinks the button evenly toward its middle: a 200 by 100 view at
        // 0.95 draws 190 by 95 around (100, 50).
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
        // ACTION_DOWN is claimed even when the superclass declines it, so the later UP or CANCEL
        // still arrives here and the scale can be restored.
        return super.onTouchEvent(event) || isActionDown;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private void startDownAnim() {
        // Starting from mScale rather than 1 avoids a jump when a press interrupts a running
        // release animation.
        mTouchAnim.setFloatValues(mScale, .95f);
        mTouchAnim.start();
    }

    private void startUpAnim() {
        mTouchAnim.setFloatValues(mScale, 1f);
        mTouchAnim.start();
    }

}
