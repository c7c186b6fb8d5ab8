/*
 * Keeps the publisher and advertiser session ids in static fields, so every caller in the process
 * shares one copy. The private constructor means they are reached only through the static setters
 * and getters.
 */
package com.nativex.advertiser;

import com.nativex.common.Utilities;

public class AdvertiserSessionManager {
    private static String publisherSessionId = null,
                          advertiserSessionId = null;

    private AdvertiserSessionManager() {
    }

    public static void setPublisherSession(String value) {
        publisherSessionId = value;
    }

    public static void setAdvertiserSession(String value) {
        advertiserSessionId = value;
    }

    public static String getAdvertiserSession() {
        return advertiserSessionId;
    }

    public static String getPublisherSession() {
        return publisherSessionId;
    }

    /**
     * Each has* method checks its id with Utilities.stringIsEmpty and inverts the result.
     */
    public static boolean hasPublisherSession() {
        return !Utilities.stringIsEmpty(publisherSessionId);
    }

    public static boolean hasAdvertiserSession() {
        return !Utilities.stringIsEmpty(advertiserSessionId);
    }
}
