/*
 * Immutable carrier of a username, a next_max_id string and a loadingStarted flag. All three are
 * set once in the constructor and read through getters, with no setters.
 */
package com.bratenix;

public class LoadNextPageParams {

    private String username, next_max_id;
    private boolean loadingStarted;

    public LoadNextPageParams(boolean loadingStarted, String username, String next_max_id) {
        this.loadingStarted = loadingStarted;
        this.username = username;
        this.next_max_id = next_max_id;
    }

    public String getUsername() {
        return username;
    }

    public String getNext_max_id() {
        return next_max_id;
    }

    public boolean isLoadingStarted() {
        return loadingStarted;
    }
}
