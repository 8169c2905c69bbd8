// Stand-in for the old SmartRefreshLayout library (not served): the footer of a refresh layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
