/*
 * Callback that receives the GetFollowListResult when a follow-list fetch finishes.
 */
package com.bratenix;

public interface FollowListFetchListener {
    void finished(GetFollowListResult result);
}
