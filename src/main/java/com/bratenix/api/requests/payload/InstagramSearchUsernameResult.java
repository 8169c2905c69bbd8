package com.bratenix.api.requests.payload;

import lombok.Getter;
import lombok.Setter;

/**
 * The user found by username.
 */
@Getter
@Setter
public class InstagramSearchUsernameResult extends StatusResult {
    private InstagramUser user;
}
