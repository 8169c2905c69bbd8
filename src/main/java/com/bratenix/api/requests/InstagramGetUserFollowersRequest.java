package com.bratenix.api.requests;

import android.text.TextUtils;

import com.bratenix.api.requests.payload.InstagramGetUserFollowersResult;

/**
 * One page of a user's followers; a null or empty maxId asks for the first page.
 */
public class InstagramGetUserFollowersRequest extends InstagramGetRequest<InstagramGetUserFollowersResult> {

    private long pk;
    private String maxId;

    public InstagramGetUserFollowersRequest(long pk, String maxId) {
        this.pk = pk;
        this.maxId = maxId;
    }

    @Override
    public String getUrl() {
        return "friendships/" + pk + "/followers/" + (TextUtils.isEmpty(maxId) ? "" : "?max_id=" + maxId);
    }

    @Override
    public InstagramGetUserFollowersResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramGetUserFollowersResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
