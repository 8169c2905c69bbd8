/*
 * Puts the user pk into the story path and reads the answer into InstagramUserStoryFeedResult with
 * parseJson, which gives null for a body that does not fit; no login is needed.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.InstagramUserStoryFeedResult;

/**
 * The live story reel of a user, by the user's pk.
 */
public class InstagramUserStoryFeedRequest extends InstagramGetRequest<InstagramUserStoryFeedResult> {

    private String userId;

    public InstagramUserStoryFeedRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // For pk 1001 the path is feed/user/1001/story/.
        return "feed/user/" + userId + "/story/";
    }

    @Override
    public InstagramUserStoryFeedResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramUserStoryFeedResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
