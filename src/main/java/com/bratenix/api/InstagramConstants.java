package com.bratenix.api;

/**
 * Constants of the Instagram private API. The hosts can be pointed elsewhere with the system
 * property bratenix.instagram.url (a base URL ending in "/" that serves both the web paths and
 * api/v1/); without it they are Instagram's own.
 */
public class InstagramConstants {

    public static final String USER_AGENT = "Instagram 10.21.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_US)";

    public static String webUrl() {
        return System.getProperty("bratenix.instagram.url", "https://www.instagram.com/");
    }

    public static String apiUrl() {
        String base = System.getProperty("bratenix.instagram.url");
        return base == null ? "https://i.instagram.com/api/v1/" : base + "api/v1/";
    }
}
