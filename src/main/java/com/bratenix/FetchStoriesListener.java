/*
 * Callback invoked with a FetchStoriesResult when a story fetch finishes.
 */
package com.bratenix;

public interface FetchStoriesListener {
    void finished(FetchStoriesResult result);
}
