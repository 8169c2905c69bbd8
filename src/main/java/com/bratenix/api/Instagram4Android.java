/*
 * Holds the shared state that request objects use: one OkHttpClient, the Android context, a cookie
 * list with an index into it, and the last HTTP response. sendRequest hands this object to the
 * request before running it, so execute can reach the client and report back through
 * setLastResponse. The session id is read from InstagramAPI on each call rather than kept here.
 */
package com.bratenix.api;

import android.content.Context;

import com.bratenix.InstagramAPI;
import com.bratenix.api.requests.InstagramRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends requests to Instagram with the session the login keeps (InstagramAPI.sessionid).
 */
public class Instagram4Android {

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final List<InstagramUserCookie> cookies = new ArrayList<>();
    /**
     * Stays -1 until a caller sets an index into cookies.
     */
    private int lastCookieIndex = -1;
    private Response lastResponse;

    public Instagram4Android(Context context) {
        this.context = context;
    }

    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        // setApi must come first, because execute reads the client from this object.
        request.setApi(this);
        return request.execute();
    }

    public String getSessionId() {
        return InstagramAPI.sessionid;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Context getContext() {
        return context;
    }

    public void setLastResponse(Response lastResponse) {
        this.lastResponse = lastResponse;
    }

    public List<InstagramUserCookie> getCookies() {
        return cookies;
    }

    public int getLastCookieIndex() {
        return lastCookieIndex;
    }

    public void setLastCookieIndex(int lastCookieIndex) {
        this.lastCookieIndex = lastCookieIndex;
    }
}
