/*
 * Callbacks the host activity of PopularFragment must implement: the header drag, release,
 * animation and finish events forwarded from the refresh layout, and refreshFinished when a list
 * load ends.
 */
package com.bratenix;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface PopularRefreshListener {
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);
    void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight);
    void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight);
    void onHeaderFinish(RefreshHeader header, boolean success);
    void refreshFinished();
}
