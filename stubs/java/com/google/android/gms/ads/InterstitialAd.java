// Stand-in for Google Mobile Ads (an ad service): only the type of fields the app declares.
package com.google.android.gms.ads;

public class InterstitialAd {
}
