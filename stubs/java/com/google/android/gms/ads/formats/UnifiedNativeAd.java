// Stand-in for Google Mobile Ads (an ad service): only the type of a field the app declares.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
