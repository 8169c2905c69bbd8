package com.bratenix;

/**
 * Callback that receives a LoadNextPageResult once a next-page load finishes.
 */
public interface LoadNextPageListener {
    void nextPageFinished(LoadNextPageResult result);
}
