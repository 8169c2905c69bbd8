/*
 * Builds the relative path for one page of a user's followers or, through the package-private
 * constructor, another list name such as "following". The reply is parsed into
 * InstagramGetUserFollowersResult whatever the list.
 */
package com.bratenix.api.requests;

import android.text.TextUtils;

import com.bratenix.api.requests.payload.InstagramGetUserFollowersResult;

/**
 * One page of a user's followers; a null or empty maxId asks for the first page.
 */
public class InstagramGetUserFollowersRequest extends InstagramGetRequest<InstagramGetUserFollowersResult> {

    private long pk;
    private String maxId;
    private String list;

    public InstagramGetUserFollowersRequest(long pk, String maxId) {
        this(pk, maxId, "followers");
    }

    InstagramGetUserFollowersRequest(long pk, String maxId, String list) {
        this.pk = pk;
        this.maxId = maxId;
        this.list = list;
    }

    @Override
    public String getUrl() {
        // pk 42 with maxId "abc" gives friendships/42/followers/?max_id=abc, and with no maxId it
        // gives friendships/42/followers/.
        return "friendships/" + pk + "/" + list + "/" + (TextUtils.isEmpty(maxId) ? "" : "?max_id=" + maxId);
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
