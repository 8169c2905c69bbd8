/*
 * Callback that receives a highlight-story result together with an InsLoadingView.
 */
package com.bratenix;

public interface FetchHighlightStoryListener {
    void finished(FetchHighligtStoryResult result, InsLoadingView loadingView);
}
