package com.bratenix.api.requests.payload;

import com.bratenix.InstagramHashtagThumbnailResource;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A post in a hashtag's web feed: its media id and thumbnails.
 */
@Getter
@Setter
public class InstagramMediaEdge {
    private Node node;

    @Getter
    @Setter
    public static class Node {
        private String id;
        private List<InstagramHashtagThumbnailResource> thumbnail_resources;
    }
}
