// Stand-in for the old SmartRefreshLayout library (not served): the header a refresh layout pulls
// down. The stand-in's pull indicator is SwipeRefreshLayout's own, so no header object exists.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
