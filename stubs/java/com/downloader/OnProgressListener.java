// Stand-in for the PRDownloader library (not served): told when bytes arrive.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
