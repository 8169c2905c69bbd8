package com.bratenix.api.requests.payload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The users who liked a post.
 */
@Getter
@Setter
public class InstagramGetMediaLikersResult extends StatusResult {
    private List<InstagramUserSummary> users;
    private int user_count;
}
