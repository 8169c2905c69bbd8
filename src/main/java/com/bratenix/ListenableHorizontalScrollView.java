/*
 * A horizontal scroll view that reports each scroll offset change, and a three-state scroll phase,
 * to one listener. Touch handling sets a touched flag on down and clears it on up or cancel.
 * onScrollChanged uses that flag to choose touch-scroll or fling. While no finger is down, a
 * main-looper handler checks scrollX every 40 ms and reports idle once two checks in a row see the
 * same position.
 */
package com.bratenix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ListenableHorizontalScrollView extends HorizontalScrollView {

    private static final int MSG_SCROLL = 1;
    /**
     * This is the gap between two scrollX checks, so idle comes at least one full interval after
     * the last movement.
     */
    private static final int CHECK_SCROLL_STOP_DELAY_MILLIS = 40;
    private OnScrollChangedListener onScrollChangedListener;
    /**
     * Set by a down event and cleared by up or cancel, this decides touch-scroll versus fling and
     * holds off idle while true.
     */
    private boolean mIsTouched = false;
    /**
     * setScrollState compares against this so the listener hears each change only once.
     */
    private int mScrollState = OnScrollChangedListener.SCROLL_STATE_IDLE;

    public ListenableHorizontalScrollView(Context context) {
        super(context);
    }

    public ListenableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mIsTouched) {
            setScrollState(OnScrollChangedListener.SCROLL_STATE_TOUCH_SCROLL);
        } else {
            setScrollState(OnScrollChangedListener.SCROLL_STATE_FLING);
            // Each fling step pushes the idle check back, so checking settles only after movement
            // stops arriving.
            restartCheckStopTiming();
        }
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is read during interception, which sees the gesture before any child can take it.
        // So is an up that a child takes, such as a tap on a tag, which onTouchEvent never sees.
        handleDownEvent(ev);
        handleUpEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleUpEvent(ev);
        return super.onTouchEvent(ev);
    }

    private void handleUpEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsTouched = false;
            // Starting the check here covers a finger that lifts with no fling, when no further
            // scroll event would start it.
            restartCheckStopTiming();
        }
    }

    private void handleDownEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsTouched = true;
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    private void setScrollState(int scrollState) {
        // Scroll steps call this repeatedly; the listener is told nothing unless the state
        // actually differs.
        if (mScrollState == scrollState) {
            return;
        }

        mScrollState = scrollState;

        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollStateChanged(mScrollState);
        }
    }

    private void restartCheckStopTiming() {
        // Removing first keeps at most one pending check, so rapid scroll events don't pile up
        // messages.
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL, CHECK_SCROLL_STOP_DELAY_MILLIS);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int mLastX = Integer.MIN_VALUE;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                int scrollX = getScrollX();
                // Example: when the view settles at scrollX 120, one check sees a changed value,
                // records 120 and reschedules. 40 ms later it reads 120 again with no touch and
                // reports idle.
                if (mIsTouched || mLastX != scrollX) {
                    mLastX = scrollX;
                    restartCheckStopTiming();
                } else {
                    // The reset makes the next scroll sequence again need two matching checks
                    // before idle.
                    mLastX = Integer.MIN_VALUE;
                    setScrollState(OnScrollChangedListener.SCROLL_STATE_IDLE);
                }
                return true;
            } else {
                // Returning false lets the Handler's own handleMessage take any other message
                // code.
                return false;
            }
        }
    });

    /**
     * Offsets arrive from onScrollChanged and state changes from setScrollState, both on the main
     * thread.
     */
    public interface OnScrollChangedListener {

        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(int scrollState);

    }
}
