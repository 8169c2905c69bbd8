/*
 * Output of one story fetch: the gathered story elements, plus the same user slice and next page
 * size that FetchStoriesParams carries. Only the story list can be replaced after construction;
 * the other two fields are fixed.
 */
package com.bratenix;

import java.util.ArrayList;
import java.util.List;

public class FetchStoriesResult {
    //this is the result from a call TO fetch the story's..
    private ArrayList<PopularStoryElement> currentStories;
    private int nextPageSize;
    private List<FavoritedUser> subList;

    FetchStoriesResult(ArrayList<PopularStoryElement> currentStories, List<FavoritedUser> subList, int nextPageSize) {
        this.currentStories = currentStories;
        this.subList = subList;
        this.nextPageSize = nextPageSize;
    }

    int getNextPageSize() {
        return nextPageSize;
    }

    ArrayList<PopularStoryElement> getCurrentStories() {
        return currentStories;
    }
    /**
     * Replaces the list reference itself; it does not copy or merge.
     */
    void setCurrentStories(ArrayList<PopularStoryElement> currentStories) {
        this.currentStories=currentStories;
    }
    List<FavoritedUser> getSubList() {
        return subList;
    }
}
