/*
 * Adds the highlight list to the status and message inherited from StatusResult.
 */
package com.bratenix.api.requests.payload;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's highlights tray.
 */
@Getter
@Setter
public class InstagramReelsTrayFeedResult extends StatusResult {
    private List<InstagramStoryTray> tray;
}
