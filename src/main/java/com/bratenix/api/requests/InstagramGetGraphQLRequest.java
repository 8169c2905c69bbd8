package com.bratenix.api.requests;

import com.bratenix.api.InstagramConstants;

/**
 * Base for GETs of the web GraphQL endpoint; getUrl gives its query string.
 */
public abstract class InstagramGetGraphQLRequest<T> extends InstagramGetRequest<T> {

    @Override
    protected String baseUrl() {
        return InstagramConstants.webUrl() + "graphql/query/";
    }
}
