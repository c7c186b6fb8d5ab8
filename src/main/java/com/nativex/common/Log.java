/*
 * Every write method checks the flag on each call, so enableLogging takes effect for the next
 * message, and while the flag is off, messages and throwables are dropped.
 */
package com.nativex.common;

/**
 * The SDK's log: a process-wide switch, off by default, in front of android.util.Log under one tag.
 */
public class Log {
    private static final String TAG = "AdvertiserSDK";
    private static boolean logging = false;

    private Log() {
    }

    public static boolean isLogging() {
        return logging;
    }

    /**
     * The AdvertiserSDK constructor calls this each time, so the last SDK built sets the flag for
     * the whole process.
     */
    public static void enableLogging(boolean isEnabled) {
        logging = isEnabled;
    }

    public static void i(String message) {
        if(logging) {
            android.util.Log.i(TAG, message);
        }
    }

    public static void d(String message) {
        if(logging) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if(logging) {
            android.util.Log.e(TAG, message);
        }
    }

    public static void e(String message, Throwable throwable) {
        if(logging) {
            android.util.Log.e(TAG, message, throwable);
        }
    }
}
