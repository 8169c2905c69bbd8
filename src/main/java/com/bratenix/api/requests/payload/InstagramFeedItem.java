package com.bratenix.api.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A post or a story item. media_type is 1 for a photo, 2 for a video and 8 for a carousel;
 * image candidates run from the largest to the smallest. selected and localFileUrl are local
 * state, not Instagram's.
 */
@Getter
@Setter
public class InstagramFeedItem implements Serializable {
    private String id;
    private String code;
    private int media_type;
    private long taken_at;
    private long expiring_at;
    private double video_duration;
    private int like_count;
    private int comment_count;
    private Map<String, Object> caption;
    private Map<String, Object> location;
    private InstagramUser user;
    private InstagramImageVersions_2 image_versions2;
    private List<InstagramVideoVersions> video_versions;
    private List<InstagramCarouselMedia> carousel_media;
    @JsonIgnore
    private boolean selected;
    @JsonIgnore
    private String localFileUrl;
}
