package com.bratenix;

/**
 * Callback that receives the URL of the picture whose zoom button was clicked.
 */
public interface ZoomButtonClickListener {
    void clicked(String url);
}
