/*
 * Plain holder that Jackson fills from a video size's url, width and height keys.
 */
package com.bratenix.api.requests.payload;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One size of a video.
 */
@Getter
@Setter
public class InstagramVideoVersions implements Serializable {
    private String url;
    private int width;
    private int height;
}
