/*
 * Mutable holder for the inputs of a follow-list fetch; fields left unset keep Java defaults, 0
 * for pk and null for mediaId and next_max_id.
 */
package com.bratenix;

public class GetFollowListParams {

    private long pk;
    private String mediaId;
    private String next_max_id;

    public void setPk(long pk) {
        this.pk = pk;
    }
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
    public void setNext_max_id(String next_max_id) {
        this.next_max_id = next_max_id;
    }

    public long getPk() {
        return pk;
    }
    public String getNext_max_id() {
        return next_max_id;
    }
    public String getMediaId() {
        return mediaId;
    }
}
