/*
 * Input for one story fetch: a slice of favorited users and the page size for the next slice. Both
 * fields are stored as given. Getters are package-private and setters public.
 */
package com.bratenix;

import java.util.List;

public class FetchStoriesParams {
    private List<FavoritedUser> subList;
    private int nextPageSize;

    FetchStoriesParams(List<FavoritedUser> subList, int nextPageSize) {
        this.subList = subList;
        this.nextPageSize = nextPageSize;
    }

    List<FavoritedUser> getSubList() {
        return subList;
    }

    public void setSubList(List<FavoritedUser> subList) {
        this.subList = subList;
    }

    int getNextPageSize() {
        return nextPageSize;
    }

    public void setNextPageSize(int nextPageSize) {
        this.nextPageSize = nextPageSize;
    }
}
