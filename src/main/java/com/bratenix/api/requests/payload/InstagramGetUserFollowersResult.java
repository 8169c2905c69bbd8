package com.bratenix.api.requests.payload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A page of followers or following; next_max_id is null on the last page.
 */
@Getter
@Setter
public class InstagramGetUserFollowersResult extends StatusResult {
    private List<InstagramUserSummary> users;
    private String next_max_id;
}
