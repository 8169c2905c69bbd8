package com.bratenix.api.requests.payload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One reel of the several-users reels answer.
 */
@Getter
@Setter
public class InstagramSingleStoryOfList {
    private InstagramUser user;
    private List<InstagramFeedItem> items;
}
