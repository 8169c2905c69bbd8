/*
 * Holds a story feed item together with an int direction; both are set in the constructor and can
 * be replaced through the setters.
 */
package com.bratenix;

import com.bratenix.api.requests.payload.InstagramFeedItem;

public class StoryClickResult {
    private InstagramFeedItem feedItem;
    private int direction;

    public StoryClickResult(InstagramFeedItem feedItem, int direction){
        this.feedItem = feedItem;
        this.direction = direction;
    }

    public InstagramFeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(InstagramFeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
