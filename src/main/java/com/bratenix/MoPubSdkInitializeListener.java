package com.bratenix;

/**
 * Told once the ad SDK has been initialised.
 */
public interface MoPubSdkInitializeListener {
    void initialized();
}
