/*
 * A serializable holder that carries a list of reels as one object.
 */
package com.bratenix;

import com.bratenix.api.requests.payload.InstagramReel;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryReelPackage implements Serializable {
    ArrayList<InstagramReel> reels;

    /**
     * Leaves reels null, so getReels returns null.
     */
    public StoryReelPackage() {
    }

    public StoryReelPackage(final ArrayList<InstagramReel> reels) {
        this.reels = reels;
    }

    public ArrayList<InstagramReel> getReels() {
        return reels;
    }
}
