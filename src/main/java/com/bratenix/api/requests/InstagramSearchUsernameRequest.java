/*
 * Builds the relative path for a username lookup and reads the answer into
 * InstagramSearchUsernameResult through the inherited parseJson, so a body that does not fit gives
 * null; no login is needed.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.InstagramSearchUsernameResult;

/**
 * Looks a user up by username.
 */
public class InstagramSearchUsernameRequest extends InstagramGetRequest<InstagramSearchUsernameResult> {

    private String username;

    public InstagramSearchUsernameRequest(String username) {
        this.username = username;
    }

    @Override
    public String getUrl() {
        // For "anna.travels" the path is users/anna.travels/usernameinfo/.
        return "users/" + username + "/usernameinfo/";
    }

    @Override
    public InstagramSearchUsernameResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramSearchUsernameResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
