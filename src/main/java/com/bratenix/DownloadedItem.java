package com.bratenix;

/**
 * A downloaded file, by its path.
 */
public class DownloadedItem {

    private String filePath;

    public DownloadedItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
