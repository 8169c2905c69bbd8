/*
 * Holds the story elements produced by a highlight-story fetch, stored as passed.
 */
package com.bratenix;

import java.util.ArrayList;

class FetchHighligtStoryResult {
    private ArrayList<PopularStoryElement> currentStories;

    FetchHighligtStoryResult(ArrayList<PopularStoryElement> currentStories) {
        this.currentStories = currentStories;
    }

    public ArrayList<PopularStoryElement> getCurrentStories() {
        return currentStories;
    }
}
