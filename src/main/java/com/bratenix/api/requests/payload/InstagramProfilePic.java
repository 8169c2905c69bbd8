package com.bratenix.api.requests.payload;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A profile picture at one size.
 */
@Getter
@Setter
public class InstagramProfilePic implements Serializable {
    private String url;
    private int width;
    private int height;
}
