package com.bratenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bratenix.api.InstagramConstants;

/**
 * Shows Instagram's login page. Once a page of the site holds the sessionid cookie, the session
 * (sessionid and ds_user_id) is kept for the API and across restarts, and the activity finishes
 * with loggedIn = true.
 */
public class LoginWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web_view);

        WebView webView = findViewById(R.id.loginWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String cookies = CookieManager.getInstance().getCookie(url);
                String sessionid = cookieValue(cookies, "sessionid");
                if (!TextUtils.isEmpty(sessionid)) {
                    keepSession(sessionid, cookieValue(cookies, "ds_user_id"));
                }
            }
        });
        webView.loadUrl(InstagramConstants.webUrl() + "accounts/login/");
    }

    /** The value of a cookie in a "name=value; name2=value2" header, or null. */
    static String cookieValue(String cookies, String name) {
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) return pair[1];
        }
        return null;
    }

    private void keepSession(String sessionid, String dsUserId) {
        InstagramAPI.sessionid = sessionid;
        InstagramAPI.ds_user_id = dsUserId;
        TinyDB tinyDB = new TinyDB(this);
        tinyDB.putString("sessionid", sessionid);
        tinyDB.putString("ds_user_id", dsUserId == null ? "" : dsUserId);
        setResult(Activity.RESULT_OK, new Intent().putExtra("loggedIn", true));
        finish();
    }
}
