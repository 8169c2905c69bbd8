/*
 * Implements all five callbacks of MoPub's InterstitialAdListener with empty bodies. Being
 * abstract, it is used only through subclasses that replace some of those bodies.
 */
package com.bratenix;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * An interstitial listener that does nothing; callers override the events they need.
 */
public abstract class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    }

    /**
     * A failed load is silently ignored unless a subclass overrides this. Code waiting for an ad
     * must handle it here, or it will never learn that the load failed.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
