/*
 * Holds one favorited account: an id string, username, picture URL, display name, two flags that
 * start false, and a story element that stays null until setStories.
 */
package com.bratenix;

public class FavoritedUser {
    /**
     * Kept as a string, but FavoritesAdapter parses it with Long.parseLong for stable ids, so it
     * must hold digits or be null.
     */
    private String pk;
    private String username;
    private String profilePicUrl;
    private String name;
    private boolean unfavorited;
    private boolean hasStory;
    private PopularStoryElement stories;

    FavoritedUser(String username, String profilePicUrl, String name, String pk){
        this.username=username;
        this.profilePicUrl=profilePicUrl;
        this.name=name;
        this.pk=pk;
        this.unfavorited =false;
        this.hasStory=false;
    }

    /**
     * Decides the avatar status that FavoritesAdapter shows.
     */
    boolean isHasStory() {
        return hasStory;
    }

    void setHasStory(boolean hasStory) {
        this.hasStory = hasStory;
    }

    PopularStoryElement getStories() {
        return stories;
    }

    void setStories(PopularStoryElement stories) {
        this.stories = stories;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    String getProfilePicUrl() {
        return profilePicUrl;
    }

    void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUnfavorited() {
        return unfavorited;
    }

    public void setUnfavorited(boolean unfavorited) {
        this.unfavorited = unfavorited;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
