package com.bratenix.api.requests;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The live reels of several users (or highlights) at once, by their ids. Gives the raw body,
 * {"reels": {"<id>": {"user": ..., "items": [...]}}}, which the caller reads.
 */
public class InstagramStoriesOfUsersRequest extends InstagramGetRequest<String> {

    private ArrayList<String> ids;

    public InstagramStoriesOfUsersRequest(ArrayList<String> ids) {
        this.ids = ids;
    }

    @Override
    public String getUrl() {
        return "feed/reels_media/?user_ids=" + TextUtils.join(",", ids);
    }

    @Override
    public String parseResult(int status, String resultStr) {
        return resultStr;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}
