package com.bratenix.api.requests.payload;

import lombok.Getter;
import lombok.Setter;

/**
 * What a password login sends.
 */
@Getter
@Setter
public class InstagramLoginPayload {
    private String username;
    private String password;
}
