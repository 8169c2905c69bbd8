/*
 * Requests the news inbox (recent activity) from the API host and maps the JSON reply onto a
 * StatusResult.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.StatusResult;

public class InstagramGetRecentActivityRequest extends InstagramGetRequest<StatusResult> {

    @Override
    public StatusResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, StatusResult.class);
    }

    @Override
    public String getUrl() {
        return "news/inbox/?";
    }

}
