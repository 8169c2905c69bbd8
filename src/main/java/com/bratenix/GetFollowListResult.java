/*
 * Carries a fetched list of user summaries and the next_max_id string that came with it; both
 * fields are public, so the accessors are only one way to reach them.
 */
package com.bratenix;

import com.bratenix.api.requests.payload.InstagramUserSummary;

import java.util.List;

public class GetFollowListResult {

    public List<InstagramUserSummary> users;
    public String next_max_id;

    public void setUsers(List<InstagramUserSummary> users) {
        this.users = users;
    }
    public void setNext_max_id(String next_max_id) {
        this.next_max_id = next_max_id;
    }

    public List<InstagramUserSummary> getUsers() {
        return users;
    }
    public String getNext_max_id() {
        return next_max_id;
    }
}
