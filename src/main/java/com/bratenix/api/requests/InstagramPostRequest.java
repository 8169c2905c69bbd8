/*
 * Builds a POST to the API host plus getUrl, with the fixed user agent and getPayload as a JSON
 * body. It runs the call synchronously on the shared client, records the response on the api
 * object and passes the status code and body text to parseResult.
 */
package com.bratenix.api.requests;

import com.bratenix.api.InstagramConstants;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base for POST calls: sends getPayload() as JSON to the API host and parses the answer.
 */
public abstract class InstagramPostRequest<T> extends InstagramRequest<T> {

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public T execute() throws IOException {
        Request request = new Request.Builder()
                .url(InstagramConstants.apiUrl() + getUrl())
                .addHeader("User-Agent", InstagramConstants.USER_AGENT)
                .post(RequestBody.create(MediaType.parse("application/json"), getPayload()))
                .build();
        // try-with-resources closes the response after its body is read into a string. Error
        // status codes are passed on too, so parseResult decides what a failure means.
        try (Response response = api.getClient().newCall(request).execute()) {
            api.setLastResponse(response);
            return parseResult(response.code(), response.body().string());
        }
    }
}
