package com.bratenix;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Relative times in the device language: how long ago a post was taken, and when a story expires.
 */
public class TimeAgo {

    private Context context;

    public TimeAgo locale(Context context) {
        this.context = context;
        return this;
    }

    public String getTimeAgo(long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public String getExpireString(long expireMillis) {
        return context.getString(R.string.story_expires, getTimeAgo(expireMillis));
    }
}
