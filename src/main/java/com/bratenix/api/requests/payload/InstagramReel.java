package com.bratenix.api.requests.payload;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's story reel: its items and their owner.
 */
@Getter
@Setter
public class InstagramReel implements Serializable {
    private String id;
    private long expiring_at;
    private InstagramUser user;
    private List<InstagramFeedItem> items;
}
