package com.bratenix.api.requests;

import android.text.TextUtils;

import com.bratenix.api.requests.payload.InstagramFeedResult;

/**
 * One page of a user's posts by username; a null or empty maxId asks for the first page.
 */
public class InstagramUserFeedRequest extends InstagramGetRequest<InstagramFeedResult> {

    private String username;
    private String maxId;

    public InstagramUserFeedRequest(String username, String maxId) {
        this.username = username;
        this.maxId = maxId;
    }

    @Override
    public String getUrl() {
        return "feed/user/" + username + "/username/" + (TextUtils.isEmpty(maxId) ? "" : "?max_id=" + maxId);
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
