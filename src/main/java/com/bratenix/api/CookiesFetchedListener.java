/*
 * Callback for a cookie fetch, with one method for success and one for failure.
 */
package com.bratenix.api;

public interface CookiesFetchedListener {

    void cookiesFetched();
    void cookiesFailed();
}
