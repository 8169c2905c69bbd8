/*
 * Callback that hands one explore-tag result object to its implementer.
 */
package com.bratenix;

import com.bratenix.api.requests.payload.InstagramExploreTagResult;

interface ExploreTagResponse {
    void processFinish(InstagramExploreTagResult output);
}
