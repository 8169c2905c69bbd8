/*
 * Plain profile holder that Jackson fills from a user object; it is Serializable, so the feed
 * items and reels that hold it stay serializable.
 */
package com.bratenix.api.requests.payload;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's profile.
 */
@Getter
@Setter
public class InstagramUser implements Serializable {
    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
    /**
     * The explicit names pin the JSON keys to is_private and is_verified, whatever names the
     * generated boolean getters take.
     */
    @JsonProperty("is_private")
    private boolean is_private;
    @JsonProperty("is_verified")
    private boolean is_verified;
    private int media_count;
    private int follower_count;
    private int following_count;
    private InstagramProfilePic hd_profile_pic_url_info;
}
