// Stand-in for Facebook's Audience Network SDK (an ad service): the app never runs in an ad
// network process here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
