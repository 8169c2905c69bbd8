// Stand-in for the PRDownloader library (not served): told when the download is cancelled.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
