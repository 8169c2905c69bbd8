/*
 * Holds one stored session as three strings: a user id, a session id and a cookie number. It is
 * Serializable, so a whole instance can be stored or passed as one object. The round-robin
 * selection in InstagramGetRequest hands these objects out by index from the API's cookie list.
 */
package com.bratenix.api;

import java.io.Serializable;

public class InstagramUserCookie implements Serializable {

    private String ds_user_id;
    private String sessionid;
    private String cookieNumber;

    public InstagramUserCookie(String ds_user_id, String sessionid, String cookieNumber) {
        this.ds_user_id = ds_user_id;
        this.sessionid = sessionid;
        this.cookieNumber = cookieNumber;
    }

    public void setCookieNumber(String cookieNumber) {
        this.cookieNumber = cookieNumber;
    }

    public void setDs_user_id(String ds_user_id) {
        this.ds_user_id = ds_user_id;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    @Override
    public String toString() {
        // Reads through the getters, so unset values print as "null".
        return "InstagramUserCookie(ds_user_id=" + this.getDs_user_id() + ", sessionid=" + this.getSessionid() +
                ", cookieNumber=" + this.getCookieNumber() + ")";
    }

    public String getDs_user_id() {
        return this.ds_user_id;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    public String getCookieNumber() {
        return this.cookieNumber;
    }
}
