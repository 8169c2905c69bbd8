/*
 * Fetches the info for one media item and parses it as an InstagramFeedResult, without requiring
 * login.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.InstagramFeedResult;

public class InstagramFeedItemRequest extends InstagramGetRequest<InstagramFeedResult> {

    private String mediaId;

    public InstagramFeedItemRequest(String mediaId) {
        this.mediaId = mediaId;
    }

    public InstagramFeedItemRequest() {

    }

    @Override
    public String getUrl() {
        // Needs mediaId set through the id constructor. For example, id "123_456" gives
        // media/123_456/info.
        return "media/" + this.mediaId + "/info";
    }

    @Override
    public InstagramFeedResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramFeedResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

}
