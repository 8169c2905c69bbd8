// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): initialisation needs no network and
// reports itself finished on the main thread, after the caller's code has run, as the SDK does.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
