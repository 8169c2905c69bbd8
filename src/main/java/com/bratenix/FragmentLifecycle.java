/*
 * Pair of callbacks for a fragment's resume and pause, left to implementers.
 */
package com.bratenix;

public interface FragmentLifecycle {
    void onResumeFragment();
    void onPauseFragment();
}
