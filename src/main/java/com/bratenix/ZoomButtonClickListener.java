package com.bratenix;

/**
 * Callback that receives the clicked view's id as a string.
 */
public interface ZoomButtonClickListener {
    void clicked(String viewId);
}
