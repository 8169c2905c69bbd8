package com.bratenix.api.requests.payload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A page of a hashtag's web feed: graphql.hashtag.edge_hashtag_to_media holds the posts, and its
 * page_info's end_cursor asks for the next page.
 */
@Getter
@Setter
public class InstagramExploreTagResult {
    private Graphql graphql;

    @Getter
    @Setter
    public static class Graphql {
        private Hashtag hashtag;
    }

    @Getter
    @Setter
    public static class Hashtag {
        private String name;
        private Media edge_hashtag_to_media;
    }

    @Getter
    @Setter
    public static class Media {
        private int count;
        private PageInfo page_info;
        private List<InstagramMediaEdge> edges;
    }

    @Getter
    @Setter
    public static class PageInfo {
        private boolean has_next_page;
        private String end_cursor;
    }
}
