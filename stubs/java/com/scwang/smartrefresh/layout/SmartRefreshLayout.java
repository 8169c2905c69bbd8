// Stand-in for the old SmartRefreshLayout library (not served): the pull gesture and its indicator
// are androidx SwipeRefreshLayout's; a pull released past the threshold reports the header's
// release and the refresh, and finishRefresh ends it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private OnMultiPurposeListener listener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onStateChanged(this, RefreshState.None, RefreshState.Refreshing);
                listener.onHeaderReleased(null, getProgressCircleDiameter(), getProgressCircleDiameter());
                listener.onRefresh(this);
            }
        });
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        boolean wasRefreshing = isRefreshing();
        setRefreshing(false);
        if (listener != null && wasRefreshing) {
            listener.onHeaderFinish(null, success);
            listener.onStateChanged(this, RefreshState.Refreshing, RefreshState.None);
        }
        return this;
    }
}
