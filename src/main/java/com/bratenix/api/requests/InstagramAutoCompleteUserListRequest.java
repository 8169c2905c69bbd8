/*
 * Requests the friendship autocomplete user list from the API host and maps the JSON reply onto a
 * StatusResult. Unlike most requests here, it does not override requiresLogin.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.StatusResult;

public class InstagramAutoCompleteUserListRequest extends InstagramGetRequest<StatusResult> {

    @Override
    public StatusResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, StatusResult.class);
    }

    @Override
    public String getUrl() {
        return "friendships/autocomplete_user_list/";
    }


}
