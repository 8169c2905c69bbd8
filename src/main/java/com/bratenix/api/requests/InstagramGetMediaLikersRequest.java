/*
 * Lists the accounts that liked one media item. It builds media/<id>/likers/ from the given id and
 * parses the JSON into an InstagramGetMediaLikersResult, without requiring login.
 */
package com.bratenix.api.requests;

import com.bratenix.api.requests.payload.InstagramGetMediaLikersResult;

public class InstagramGetMediaLikersRequest extends InstagramGetRequest<InstagramGetMediaLikersResult> {

    private String mediaId;

    public InstagramGetMediaLikersRequest(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public String getUrl(){
        return "media/" + mediaId + "/likers/";
    }

    @Override
    public InstagramGetMediaLikersResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramGetMediaLikersResult.class);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

}
