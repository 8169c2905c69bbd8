package com.bratenix.api.requests.payload;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * One highlight of a user's tray: its id ("highlight:<n>"), title and cover. Trays are the same
 * highlight when their ids are.
 */
@Getter
@Setter
public class InstagramStoryTray {
    private String id;
    private String title;
    private CoverMedia cover_media;

    @Getter
    @Setter
    public static class CoverMedia {
        private InstagramCandidate cropped_image_version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstagramStoryTray && Objects.equals(id, ((InstagramStoryTray) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
