// Stand-in for the PRDownloader library (not served): one download, written straight to
// <dirPath>/<fileName>; a cancelled or failed download leaves no file.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private final String url, dirPath, fileName;
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;
    private OnCancelListener cancelListener;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Queues the download and returns its id. */
    public int start(OnDownloadListener listener) {
        if (PRDownloader.executor == null) {
            throw new IllegalStateException("PRDownloader.initialize was not called");
        }
        int id = PRDownloader.lastId.incrementAndGet();
        PRDownloader.running.put(id, this);
        PRDownloader.executor.execute(() -> {
            try {
                run(listener);
            } finally {
                PRDownloader.running.remove(id);
            }
        });
        return id;
    }

    void cancel() {
        cancelled = true;
    }

    private void post(Runnable runnable) {
        PRDownloader.mainHandler.post(runnable);
    }

    private void run(OnDownloadListener listener) {
        File file = new File(dirPath, fileName);
        try {
            if (startListener != null) post(startListener::onStartOrResume);
            // Opens a plain request with no range header, so every start downloads from the first
            // byte; PRDownloader can resume a partial download.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) break;
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        Progress progress = new Progress(done, total);
                        post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if (cancelled) {
                file.delete();
                if (cancelListener != null) post(cancelListener::onCancel);
                return;
            }
            post(listener::onDownloadComplete);
        } catch (IOException e) {
            file.delete();
            Error error = new Error(e.toString());
            post(() -> listener.onError(error));
        }
    }
}
