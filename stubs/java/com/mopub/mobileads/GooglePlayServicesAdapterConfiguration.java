// Stand-in for MoPub's Google mediation adapter (an ad service): only its class name is used.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
