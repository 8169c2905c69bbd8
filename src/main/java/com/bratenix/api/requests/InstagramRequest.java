package com.bratenix.api.requests;

import com.bratenix.DebugLog;
import com.bratenix.api.Instagram4Android;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A call to Instagram that gives a T. Instagram4Android sets itself as api before execute.
 */
public abstract class InstagramRequest<T> {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected Instagram4Android api;

    public void setApi(Instagram4Android api) {
        this.api = api;
    }

    public abstract String getUrl();

    public abstract String getMethod();

    public String getPayload() {
        return null;
    }

    public abstract T execute() throws IOException;

    public abstract T parseResult(int status, String resultStr);

    public boolean requiresLogin() {
        return true;
    }

    /** Reads the body into type; a body that does not fit gives null. */
    public <U> U parseJson(int status, String resultStr, Class<U> type) {
        try {
            return mapper.readValue(resultStr, type);
        } catch (IOException e) {
            DebugLog.e("hata", "cannot parse " + type.getSimpleName() + ": " + e);
            return null;
        }
    }
}
