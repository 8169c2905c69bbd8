/*
 * Drives the app's activities under Robolectric. With a session, MainActivity shows its three
 * tabs; without one, it starts LoginActivity and finishes. The login path runs from
 * LoginActivity's button through the web view page and back to the main screen. Host.start runs
 * before each test, but only the first test calls Host.signIn, so the other two begin without a
 * signed-in session.
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends HostedTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void startsIntoTheMainScreenWithItsTabs() {
        Host.signIn();
        MainActivity activity = Host.open(MainActivity.class, null);
        Host.settle();
        // Tab titles are read only after Host.settle, and any extra texts on the screen do not
        // fail the check.
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Popular", "Favorites", "History")));
    }

    @Test
    public void withoutASessionTheLoginOpens() {
        MainActivity activity = Host.open(MainActivity.class, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is expected both to start LoginActivity and to finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginKeepsTheSessionAndReturnsToTheMainScreen() {
        LoginActivity login = Host.open(LoginActivity.class, null);
        login.findViewById(R.id.loginBtn).performClick();
        // The button is expected to start an activity for a result; the intent it used opens the
        // web page here and later carries that page's result back.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();

        LoginWebViewActivity page = Host.open(LoginWebViewActivity.class, request.intent);
        WebView webView = page.findViewById(R.id.loginWebView);
        // Cookies are set on the exact URL the web view last loaded, and then onPageFinished is
        // called by hand as if that load had ended.
        String url = shadowOf(webView).getLastLoadedUrl();
        // What Instagram's login page leaves once the user has signed in.
        CookieManager.getInstance().setCookie(url, "sessionid=s3ss10n");
        CookieManager.getInstance().setCookie(url, "ds_user_id=42");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

        // The page is expected to finish with RESULT_OK and to have stored the sessionid both in
        // InstagramAPI and in TinyDB; ds_user_id is set but not checked.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("s3ss10n", InstagramAPI.sessionid);
        assertEquals("s3ss10n", new TinyDB(page).getString("sessionid"));

        // Feeding the page's result intent back to the login screen should make LoginActivity
        // start MainActivity.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
