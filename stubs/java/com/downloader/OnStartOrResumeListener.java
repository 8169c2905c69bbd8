// Stand-in for the PRDownloader library (not served): told when the download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
