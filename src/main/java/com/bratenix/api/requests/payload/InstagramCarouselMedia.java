package com.bratenix.api.requests.payload;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One slide of a carousel: media_type 1 is a photo, 2 a video.
 */
@Getter
@Setter
public class InstagramCarouselMedia implements Serializable {
    private String id;
    private int media_type;
    private InstagramImageVersions_2 image_versions2;
    private List<InstagramVideoVersions> video_versions;
}
