package com.bratenix.api.requests.payload;

import lombok.Getter;
import lombok.Setter;

/**
 * What a Facebook login sends.
 */
@Getter
@Setter
public class InstagramFbLoginPayload {
    private String fb_access_token;
}
