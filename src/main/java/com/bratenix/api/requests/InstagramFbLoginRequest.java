/*
 * Posts a Facebook sign-up payload to fb/facebook_signup/ and maps the reply onto an
 * InstagramLoginResult. The payload object is turned into a JSON string by Jackson on each
 * getPayload call. The request is marked as not requiring a login.
 */
package com.bratenix.api.requests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bratenix.api.requests.payload.InstagramFbLoginPayload;
import com.bratenix.api.requests.payload.InstagramLoginResult;

import lombok.SneakyThrows;

public class InstagramFbLoginRequest extends InstagramPostRequest<InstagramLoginResult> {

    private InstagramFbLoginPayload payload;

    public InstagramFbLoginRequest(InstagramFbLoginPayload payload) {
        this.payload = payload;
    }

    @Override
    @SneakyThrows
    public String getPayload() {
        // @SneakyThrows lets Jackson's checked JsonProcessingException escape without being
        // declared, so a payload that cannot be serialized fails the call directly.
        return new ObjectMapper().writeValueAsString(this.payload);
    }

    @Override
    public InstagramLoginResult parseResult(int status, String resultStr) {
        return parseJson(status, resultStr, InstagramLoginResult.class);
    }

    @Override
    public String getUrl() {
        return "fb/facebook_signup/";
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

}
