package com.bratenix;

/**
 * Log helper with the same method names as android.util.Log; the methods only
 * check the message for null and write nothing.
 */

public final class DebugLog {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private DebugLog() {
    }

    /**
     * The early return leaves every method a no-op, whether or not message is null. The tag is
     * never read.
     */
    public static void i(String tag, String message) {
        if (isNotNull(message))
            return;
    }

    public static void d(String tag, String message) {
        if (isNotNull(message))
            return;
    }

    public static void e(String tag, String message) {

        if (isNotNull(message))
            return;
    }

    public static void v(String tag, String message) {

        if (isNotNull(message))
            return;
    }

    public static void w(String tag, String message) {
        if (isNotNull(message))
            return;
    }

    private static boolean isNotNull(String data) {
        return data != null;
    }
}
