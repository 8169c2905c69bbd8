/*
 * Builds the highlights tray path from a numeric user id, e.g. 42 gives
 * highlights/42/highlights_tray/. It maps the JSON reply onto an InstagramReelsTrayFeedResult
 * without requiring login.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.InstagramReelsTrayFeedResult;

/**
 * Get the story highlights tray of a user
 */
public class InstagramGetHighlightsRequest extends InstagramGetRequest<InstagramReelsTrayFeedResult> {

    private long pk;

    public InstagramGetHighlightsRequest(long pk) {
        this.pk = pk;
    }

    @Override public String getUrl() {
        return "highlights/" + pk + "/highlights_tray/";
    }

    @Override
    public InstagramReelsTrayFeedResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramReelsTrayFeedResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
