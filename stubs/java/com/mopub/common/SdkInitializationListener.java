// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): told when the SDK is initialised.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
