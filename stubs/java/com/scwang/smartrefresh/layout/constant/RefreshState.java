// Stand-in for the old SmartRefreshLayout library (not served): the states of a refresh layout.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, Refreshing
}
