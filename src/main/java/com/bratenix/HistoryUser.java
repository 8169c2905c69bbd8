package com.bratenix;

import android.net.Uri;

/**
 * One line of the history file: a visited profile (username, picture, thumbnail, link) or a
 * visited post, which adds its media id and size. localFileUri is the downloaded copy, if any.
 */
public class HistoryUser {

    private String username;
    private String pic_url;
    private String thumb_url;
    private String link;
    private String media_id;
    private int width;
    private int height;
    private Uri localFileUri;

    HistoryUser(String username, String pic_url, String thumb_url, String link) {
        this.username = username;
        this.pic_url = pic_url;
        this.thumb_url = thumb_url;
        this.link = link;
    }

    HistoryUser(String username, String pic_url, String thumb_url, String link, String media_id, int width, int height) {
        this(username, pic_url, thumb_url, link);
        this.media_id = media_id;
        this.width = width;
        this.height = height;
    }

    public String getUsername() {
        return username;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getLink() {
        return link;
    }

    public String getMedia_id() {
        return media_id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Uri getLocalFileUri() {
        return localFileUri;
    }

    public void setLocalFileUri(Uri localFileUri) {
        this.localFileUri = localFileUri;
    }
}
