/*
 * Requests the direct-message inbox from the API host and maps the JSON reply onto a StatusResult.
 * It returns no payload, and its path ends in "?" with an empty query string.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.StatusResult;

public class InstagramGetInboxRequest extends InstagramGetRequest<StatusResult> {

    @Override
    public StatusResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, StatusResult.class);
    }

    @Override
    public String getPayload() {
       return null;
    }

    @Override
    public String getUrl() {
        return "direct_v2/inbox/?";
    }


}
