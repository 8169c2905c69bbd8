/*
 * Mutable holder pairing an InstagramFeedResult with a loadingStarted flag, through Lombok getters
 * and setters.
 */
package com.bratenix;

import com.bratenix.api.requests.payload.InstagramFeedResult;

import lombok.Getter;
import lombok.Setter;

public class LoadNextPageResult {
    @Getter
    @Setter
    private InstagramFeedResult feedResult;

    @Getter
    @Setter
    private boolean loadingStarted;
}
