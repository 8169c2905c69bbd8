/*
 * Sends request objects end to end through the api that InstagramAPI builds from what Host.start
 * returns, with Host.signIn run before each test. The expectations rest on the data that host
 * serves: user 1001, "anna.travels", with 9 posts and 21 followers, and no user "nobody.here".
 */
package com.bratenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratenix.api.Instagram4Android;
import com.bratenix.api.requests.InstagramGetUserFollowersRequest;
import com.bratenix.api.requests.InstagramSearchUsernameRequest;
import com.bratenix.api.requests.payload.InstagramGetUserFollowersResult;
import com.bratenix.api.requests.payload.InstagramUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ApiTest extends HostedTest {

    private Instagram4Android api;

    @Before
    public void setUp() {
        InstagramAPI.setup(Host.start());
        api = InstagramAPI.getInstagramApi();
        Host.signIn();
    }

    @Test
    public void findsAUserByUsername() throws IOException {
        InstagramUser user = api.sendRequest(new InstagramSearchUsernameRequest("anna.travels")).getUser();
        assertEquals(1001L, user.getPk());
        assertEquals("Anna Travels", user.getFull_name());
        assertEquals(9, user.getMedia_count());
        assertEquals(21, user.getFollower_count());
    }

    @Test
    public void anUnknownUserAndAMissingSessionGiveNothing() throws IOException {
        // Both cases expect sendRequest to give null: an unknown name, and then a blank session,
        // even though this request's requiresLogin is false.
        assertNull(api.sendRequest(new InstagramSearchUsernameRequest("nobody.here")));
        // The session is dropped by blanking the static InstagramAPI.sessionid field directly.
        InstagramAPI.sessionid = "";
        assertNull(api.sendRequest(new InstagramSearchUsernameRequest("anna.travels")));
    }

    @Test
    public void followersComeInPagesFollowingNextMaxId() throws IOException {
        // A null maxId asks for the first page, and each next_max_id is fed back until it is null;
        // the page sizes must add up to the 21 followers that the lookup test reports.
        InstagramGetUserFollowersResult page = api.sendRequest(new InstagramGetUserFollowersRequest(1001, null));
        int count = page.getUsers().size();
        while (page.getNext_max_id() != null) {
            page = api.sendRequest(new InstagramGetUserFollowersRequest(1001, page.getNext_max_id()));
            count += page.getUsers().size();
        }
        assertEquals(21, count);
    }
}
