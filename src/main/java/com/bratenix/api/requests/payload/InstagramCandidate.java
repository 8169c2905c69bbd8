/*
 * Plain holder that Jackson fills from an image size's url, width and height keys.
 */
package com.bratenix.api.requests.payload;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One size of an image.
 */
@Getter
@Setter
public class InstagramCandidate implements Serializable {
    private String url;
    private int width;
    private int height;
}
