/*
 * Builds a GraphQL query URL that asks for several story highlight reels at once and returns the
 * response text unparsed. The query hash comes from InstagramAPI. The reel ids are written as a
 * JSON string array inside the variables parameter, with precomposed_overlay set to false.
 */
package com.bratenix.api.requests;

import com.bratenix.InstagramAPI;

import java.util.ArrayList;

public class InstagramGetHighlightsGraphQL extends InstagramGetGraphQLRequest<String> {

    private ArrayList<String> highlight_reel_ids;

    public InstagramGetHighlightsGraphQL(ArrayList<String> highlight_reel_ids) {
        // Rejects null up front so that getUrl can iterate the list. An empty list is allowed and
        // yields an empty array.
        if (highlight_reel_ids == null) {
            throw new NullPointerException("highlight_reel_ids is marked @NonNull but is null");
        } else {
            this.highlight_reel_ids = highlight_reel_ids;
        }
    }

    public String getUrl() {
        StringBuilder query = new StringBuilder("?query_hash=" + InstagramAPI.query_hash + "&variables={\"highlight_reel_ids\":[");

        for (int i = 0; i < highlight_reel_ids.size(); i++) {
            query.append("\"").append(highlight_reel_ids.get(i)).append("\"");
            // Puts a comma between ids but not after the last one, so ids 1 and 2 give ["1","2"].
            if (i != highlight_reel_ids.size() - 1) {
                query.append(",");
            }
        }
        query.append("],\"precomposed_overlay\":false}");
        return query.toString();
    }

    public String parseResult(int status, String resultStr) {
        return resultStr;
    }

    public boolean requiresLogin() {
        return false;
    }
}
