/*
 * Callback pair for taps on the follower count and on the following count.
 */
package com.bratenix;

public interface FollowCountClickListener {
    void followersClicked();
    void followingClicked();
}
