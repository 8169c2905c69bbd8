// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): renders native ads into a layout.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
