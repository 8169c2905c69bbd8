/*
 * Fetches one page of posts for a hashtag and parses the JSON into an InstagramExploreTagResult,
 * without requiring login. Because its path contains "explore/tags", InstagramGetRequest sends it
 * to the web host instead of the API host.
 */
package com.bratenix.api.requests;

import android.text.TextUtils;

import com.bratenix.api.requests.payload.InstagramExploreTagResult;

public class InstagramExploreTagRequest extends InstagramGetRequest<InstagramExploreTagResult> {

    private String tag;
    private String max_id;

    public InstagramExploreTagRequest(String tag, String max_id) {
        this.tag = tag;
        this.max_id = max_id;
    }

    @Override
    public String getUrl(){
        String url = "explore/tags/" + tag + "/?__a=1";
        // A null or empty max_id leaves the parameter off. For example, tag "cats" with max_id
        // "abc" gives explore/tags/cats/?__a=1&max_id=abc.
        if(!TextUtils.isEmpty(max_id))
            url += "&max_id=" + max_id;
        return url;
    }

    @Override
    public InstagramExploreTagResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramExploreTagResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

}
