/*
 * Holds one process-wide Instagram4Android client and shared session strings. getInstagramApi
 * returns null until setup has run once.
 */
package com.bratenix;

import android.content.Context;

import com.bratenix.api.Instagram4Android;

public abstract class InstagramAPI {

    private static Instagram4Android instagramApi;
    public static String sessionid;
    public static String ds_user_id;
    public static String query_hash;

    static void setup(Context context) {
        // The application context is used so the static client does not hold on to an activity.
        instagramApi= new Instagram4Android(context.getApplicationContext());
    }

    public static Instagram4Android getInstagramApi() {
        return instagramApi;
    }
}
