package com.bratenix.api.requests.payload;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to a login.
 */
@Getter
@Setter
public class InstagramLoginResult extends StatusResult {
    private InstagramUser logged_in_user;
}
