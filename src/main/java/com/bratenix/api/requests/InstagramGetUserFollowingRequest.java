package com.bratenix.api.requests;

/**
 * One page of the users a user follows, in the followers' result shape; a null or empty maxId
 * asks for the first page.
 */
public class InstagramGetUserFollowingRequest extends InstagramGetUserFollowersRequest {

    public InstagramGetUserFollowingRequest(long pk, String maxId) {
        super(pk, maxId, "following");
    }
}
