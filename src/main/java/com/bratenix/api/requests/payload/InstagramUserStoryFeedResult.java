package com.bratenix.api.requests.payload;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's live story; reel is null when there is none.
 */
@Getter
@Setter
public class InstagramUserStoryFeedResult extends StatusResult {
    private InstagramReel reel;
}
