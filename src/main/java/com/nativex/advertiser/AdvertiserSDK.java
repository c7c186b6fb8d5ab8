/*
 * Reports app runs and actions to the server as GET requests and keeps what an app-run answer
 * carries. Each report builds a URL on the base URL read at construction. request runs it on a new
 * thread, hands a 200 body to a store step and only then tells the listener. storeAppWasRun saves
 * the device id, session and first-run flag, and may send a second GET to the media buy URL;
 * release stops later listener calls.
 */
package com.nativex.advertiser;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.common.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

/**
 * Sends the app's reports to the server, each on its own background thread, stores what the
 * answers carry and hands the outcome to the AdvertiserListener.
 */
public class AdvertiserSDK {
    private final String server;
    private final SharedPreferenceManager preferences = new SharedPreferenceManager();
    private volatile AdvertiserListener listener;
    /**
     * Read by each request thread before it calls the listener, so answers that arrive after
     * release are dropped.
     */
    private volatile boolean released = false;

    public AdvertiserSDK(Activity activity, boolean enableLogging, AdvertiserListener listener) {
        Log.enableLogging(enableLogging);
        SharedPreferenceManager.initialize(activity);
        DeviceManager.updateDeviceId();
        this.listener = listener;
        // The server's base URL, ending in "/".
        server = System.getProperty("advertiser.server", "http://localhost:8080/");
    }

    public void setAdvertiserListener(AdvertiserListener listener) {
        this.listener = listener;
    }

    public void appWasRun(int appId) {
        // IsFirstRun stays true until storeAppWasRun reads an answer, so a refused or unreadable
        // run leaves the next run still marked first.
        Uri.Builder url = Uri.parse(server + "AppWasRunV2").buildUpon()
                .appendQueryParameter("AppId", String.valueOf(appId))
                .appendQueryParameter("IsFirstRun", String.valueOf(preferences.isFirstRun()));
        appendDeviceId(url);
        if(AdvertiserSessionManager.hasPublisherSession()) {
            url.appendQueryParameter("PublisherSessionId", AdvertiserSessionManager.getPublisherSession());
        }
        request(url.build().toString(), this::storeAppWasRun);
    }

    public void actionTaken(int actionId) {
        Uri.Builder url = Uri.parse(server + "ActionTaken").buildUpon()
                .appendQueryParameter("ActionId", String.valueOf(actionId));
        appendDeviceId(url);
        if(AdvertiserSessionManager.hasAdvertiserSession()) {
            url.appendQueryParameter("AdvertiserSessionId", AdvertiserSessionManager.getAdvertiserSession());
        }
        // An action's answer is not stored; it only reaches the listener.
        request(url.build().toString(), response -> { });
    }

    public void release() {
        released = true;
        SharedPreferenceManager.release();
    }

    private static void appendDeviceId(Uri.Builder url) {
        if(DeviceManager.getDeviceId() != null) {
            url.appendQueryParameter("DeviceId", DeviceManager.getDeviceId());
        }
    }

    /**
     * A body Gson can't map throws, and so does an empty one, for which fromJson gives null.
     * request catches that and reports failure, and the steps after the failing line are left
     * undone.
     */
    private void storeAppWasRun(String response) {
        AppWasRunV2ResponseData data = new Gson().fromJson(response, AppWasRunV2ResponseData.class);
        if(data.getDeviceId() != null) {
            preferences.storeW3iDeviceId(String.valueOf(data.getDeviceId()));
        }
        AdvertiserSessionManager.setAdvertiserSession(data.getAdvertiserSessionId());
        preferences.storeFirstRun(false);

        if(data.getExternalTrackingTimeout() != null && !Utilities.stringIsEmpty(data.getMediaBuyURL())) {
            long now = System.currentTimeMillis();
            long start = preferences.loadExternalTrackingDeviceDate();
            // A negative value means no start is stored, so the tracking window opens at this run.
            if(start < 0) {
                start = now;
                preferences.storeExternalTrackingDeviceDate(start);
            }
            // Example: with a timeout of 86,400,000 ms and a start 172,800,000 ms ago, the window
            // has passed and the record is removed; at 3,600,000 ms the URL is fetched instead.
            if(now - start > data.getExternalTrackingTimeout()) {
                preferences.removeExternalTrackingRecord();
            } else if(get(data.getMediaBuyURL()) != null) {
                preferences.storeLastTrackTime(now);
            }
        }
    }

    /**
     * Sends the request on a new thread; on a 200 answer, store takes the body before the listener
     * is told.
     */
    private void request(final String url, final Consumer<String> store) {
        new Thread(() -> {
            String response = get(url);
            if(response != null) {
                try {
                    store.accept(response);
                } catch(RuntimeException e) {
                    Log.e("AdvertiserSDK: Unreadable answer from " + url, e);
                    response = null;
                }
            }
            // Read once, so a listener swapped or cleared by another thread after the check can't
            // be the one called.
            AdvertiserListener current = listener;
            if(!released && current != null) {
                current.onRequestCompleted(response != null, response);
            }
        }).start();
    }

    /**
     * @return the body of a 200 answer, or null.
     */
    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            Log.d("AdvertiserSDK: GET " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if(code != HttpURLConnection.HTTP_OK) {
                Log.e("AdvertiserSDK: " + url + " answered " + code);
                return null;
            }
            StringBuilder body = new StringBuilder();
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                for(String line = reader.readLine(); line != null; line = reader.readLine()) {
                    body.append(line);
                }
            }
            return body.toString();
        } catch(IOException e) {
            Log.e("AdvertiserSDK: Request failed: " + url, e);
            return null;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
