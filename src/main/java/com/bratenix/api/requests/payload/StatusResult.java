package com.bratenix.api.requests.payload;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of Instagram's answers: status is "ok" or "fail", message says why it failed.
 */
@Getter
@Setter
public class StatusResult {
    private String status;
    private String message;
}
