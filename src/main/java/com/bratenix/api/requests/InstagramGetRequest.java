/*
 * Serves as the base class for GET calls. execute joins a host chosen by baseUrl with the subclass
 * path and sends it with the stored session cookie through the shared API client. It then hands a
 * usable body to the subclass's parseResult. Without a session id, no network call is made at all.
 * A missing session, an empty body, a "fail" status in the body or a non-JSON reply all end in a
 * short toast and a null return, so callers must check for null.
 */
package com.bratenix.api.requests;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bratenix.DebugLog;
import com.bratenix.api.InstagramConstants;
import com.bratenix.api.InstagramUserCookie;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public abstract class InstagramGetRequest<T> extends InstagramRequest<T> {


    @Override
    public T execute() throws IOException {
        String url = baseUrl() + getUrl();
        String sessionid = api.getSessionId();

        DebugLog.i("bilgi", "sessionid present = " + !TextUtils.isEmpty(sessionid));
        String online_results;
        int status;
        if(!TextUtils.isEmpty(sessionid)){
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Cookie", "sessionid=" + sessionid)
                    .addHeader("Cookie2", "$Version=1")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("User-Agent", InstagramConstants.USER_AGENT)
                    .build();

            Response response = api.getClient().newCall(request).execute();
            api.setLastResponse(response);

            status = response.code();
            // string() reads the whole body and closes it, so this is the only read of the
            // response.
            online_results = response.body().string();
            DebugLog.i("bilgi", "code = " + status + ", content = " + online_results);
        } else {
            // no session: mark the request as not sent
            online_results = "";
            status = -100;
        }

        // The HTTP status is not checked here. A non-200 reply whose body passes the checks below
        // still reaches parseResult, which receives the status code.
        if(TextUtils.isEmpty(online_results) || status == -100) {
            warn("Error");

            return null;
        }

        // Matching is by exact substring, including the space after each colon. "\"status\":
        // \"fail\"" matches, but "\"status\":\"fail\"" does not.
        if(online_results.contains("\"status\": \"fail\"")){

            if (online_results.contains("\"message\": \"User not found\"")) {
                warn("User not found");
            } else if (online_results.contains("\"message\": \"Please wait a few minutes before you try again.\"")) {
                DebugLog.i("warn_bilgi", "request url = " + getUrl());
                warn("Please wait a few minutes before you try again.");
            } else{
                warn("Error");
            }
            return null;
        }else if(!online_results.contains("{")){
            warn("Error");
            return null;
        }

        return parseResult(status, online_results);
    }

    /**
     * Paths containing "explore/tags" go to the web host. All others go to the API host
     * (i.instagram.com/api/v1/).
     */
    protected String baseUrl() {
        return getUrl().contains("explore/tags") ? InstagramConstants.webUrl() : InstagramConstants.apiUrl();
    }

    private void warn(final String text){
        // Does nothing when no context is set. Posting to the main looper lets execute run on a
        // background thread while the toast is shown on the UI thread.
        if(api.getContext() != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(api.getContext(), text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Switch to next cookie and return this new cookie
     *
     * @return new cookie object
     */
    private InstagramUserCookie readNewCookie() {
        // Cycles round-robin through the API's cookie list. A saved index of -1 means none has
        // been used yet, so selection starts at 0. Otherwise the index advances and wraps modulo
        // the list size, e.g. index 2 of 3 cookies becomes 0. The new index is saved back so that
        // the next call continues from it.
        if (api.getCookies() == null || api.getCookies().isEmpty()) return null;
        int index = api.getLastCookieIndex();
        if (index != -1)
            index++;
        else
            index = 0;

        index %= api.getCookies().size();
        api.setLastCookieIndex(index);
        return api.getCookies().get(index);
    }


    @Override
    public  String getMethod() {
        return "GET";
    }
}
