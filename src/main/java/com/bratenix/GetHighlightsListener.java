/*
 * Callback that receives the GetHighlightsResult when a highlights fetch finishes.
 */
package com.bratenix;

public interface GetHighlightsListener {

    void finished(GetHighlightsResult result);
}
