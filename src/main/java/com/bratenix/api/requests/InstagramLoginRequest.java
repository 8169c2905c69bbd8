/*
 * Posts a login payload to accounts/login/ and maps the reply onto an InstagramLoginResult. The
 * payload is serialized to JSON by Jackson on each getPayload call. The request is marked as not
 * requiring a login.
 */
package com.bratenix.api.requests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bratenix.api.requests.payload.InstagramLoginPayload;
import com.bratenix.api.requests.payload.InstagramLoginResult;

import lombok.SneakyThrows;

public class InstagramLoginRequest extends InstagramPostRequest<InstagramLoginResult> {

    private InstagramLoginPayload payload;

    public InstagramLoginRequest(InstagramLoginPayload payload) {
        this.payload = payload;
    }

    @Override
    @SneakyThrows
    public String getPayload() {
        // @SneakyThrows rethrows Jackson's checked JsonProcessingException without declaring it,
        // so a payload that cannot be serialized fails the call directly.
        return new ObjectMapper().writeValueAsString(this.payload);
    }

    @Override
    public InstagramLoginResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramLoginResult.class);
    }


    @Override
    public String getUrl() {
        return "accounts/login/";
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

}
