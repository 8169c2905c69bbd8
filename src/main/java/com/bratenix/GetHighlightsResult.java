/*
 * Package-private holder for a list of story trays; tray stays null until setTray is called.
 */
package com.bratenix;

import com.bratenix.api.requests.payload.InstagramStoryTray;

import java.util.List;

class GetHighlightsResult {

    private List<InstagramStoryTray> tray;

    public List<InstagramStoryTray> getTray() {
        return tray;
    }

    public void setTray(List<InstagramStoryTray> tray) {
        this.tray = tray;
    }
}
