package com.nativex.advertiser;

/**
 * Implemented by the app to receive the server's answers.
 */
public interface AdvertiserListener {
    /**
     * Called once when an app-run or action request ends, on the request's background thread.
     * @param success  True when the server answered 200.
     * @param response The answer's body, or null when the request failed.
     */
    void onRequestCompleted(boolean success, String response);
}
