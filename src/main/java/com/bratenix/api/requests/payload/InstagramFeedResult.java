package com.bratenix.api.requests.payload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A page of posts (or one post by media id); next_max_id asks for the next page.
 */
@Getter
@Setter
public class InstagramFeedResult extends StatusResult {
    private List<InstagramFeedItem> items;
    private String next_max_id;
    private boolean more_available;
    private int num_results;
}
