// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
