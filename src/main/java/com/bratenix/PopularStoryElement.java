package com.bratenix;

import com.bratenix.api.requests.payload.InstagramFeedItem;

import java.util.List;

/**
 * The live story of one user (or one highlight): its items, and its place in the list it was
 * fetched with.
 */
public class PopularStoryElement {

    private String username;
    private String profilePicUrl;
    private String pk;
    private List<InstagramFeedItem> storyItems;
    private int index;

    PopularStoryElement(String username, String profilePicUrl, String pk, List<InstagramFeedItem> storyItems, int index) {
        this.username = username;
        this.profilePicUrl = profilePicUrl;
        this.pk = pk;
        this.storyItems = storyItems;
        this.index = index;
    }

    public String getUsername() {
        return username;
    }

    public List<InstagramFeedItem> getStoryItems() {
        return storyItems;
    }
}
