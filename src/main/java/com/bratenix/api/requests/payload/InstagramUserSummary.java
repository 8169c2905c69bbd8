package com.bratenix.api.requests.payload;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A user as follower, following and liker lists give it.
 */
@Getter
@Setter
public class InstagramUserSummary implements Serializable {
    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
}
