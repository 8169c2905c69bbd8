package com.bratenix.api.requests.payload;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The sizes an image comes in, largest first.
 */
@Getter
@Setter
public class InstagramImageVersions_2 implements Serializable {
    private List<InstagramCandidate> candidates;
}
