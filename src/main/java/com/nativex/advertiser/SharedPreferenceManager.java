/*
 * Persists a first-run flag, a device id string, and an external tracking date and last-track time
 * under fixed keys in the private preferences file "com.nativex.advertiser". One static
 * SharedPreferences handle is shared by every instance: initialize sets it, release clears it, and
 * the instance methods read and write through it, so initialize must run first. Writes go through
 * an editor and commit, and errors are logged rather than thrown, except in isFirstRun. The two
 * load methods return sentinel longs instead of throwing.
 */
package com.nativex.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.nativex.common.Log;

/**
 * Stores and retrieves data passed via SharedPreferences
 */
public class SharedPreferenceManager{
    /**
     * This is null until initialize runs and again after release; isInitialized reports which
     * state it is in.
     */
    private static SharedPreferences sharedPreferences;


    public static void initialize(Context context){
        // Only the first call opens the file, so later calls with another Context keep the
        // existing handle until release is called.
        if(sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("com.nativex.advertiser", Context.MODE_PRIVATE);
        }
    }

    /**
     * Checks if this is the first time this device has run the sdk app
     * @return True if the stored "FirstRun" flag is set or missing.
     */
    protected boolean isFirstRun() {
        // This stays false if the stored "FirstRun" value is not a boolean, because the
        // ClassCastException is caught, so a wrongly typed entry reads as not a first run.
        boolean result = false;
        try {
            // The default of true makes a missing key count as a first run until
            // storeFirstRun(false) is saved. A null handle is not caught here, so this throws
            // before initialize.
            if (sharedPreferences.getBoolean("FirstRun", true)){
                result = true;
                Log.i("Run Status: Application is running for first time!");
            }else{
                Log.i("Run Status: This is not a first run of the application.");
            }
        } catch (ClassCastException e) {
            Log.e("Class Cast Exception in module isFirstRun: " + e);
        }
        return result;
    }



    public void storeFirstRun(final boolean firstRun) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FirstRun", firstRun);
            // commit writes synchronously and blocks the calling thread until the write finishes.
            editor.commit();
        }catch(Exception e){
            Log.e("SharedPreferenceManager: Exception caught while storing first run status", e);
        }
    }

    /**
     * Attempts to retrieve the DeviceId from SharedPreferences
     * @return the deviceId value or null if deviceId does not exist
     */
    public String getDeviceId() {
        String id = null;

        try {
            // A missing key leaves id null. Any exception, including a null handle before
            // initialize, is caught and also yields null.
            if (sharedPreferences.getString("DeviceIdString", null) == null) {
                Log.i("DeviceId was not found in shared preferences. Generating a new id.");
            } else {
                id = sharedPreferences.getString("DeviceIdString", null);
                Log.i("DeviceId was found in shared preferences.  This is a known device.");
            }
        } catch(Exception e) {
            Log.d("SharedPreferencesManager: Unexpected exception caught in getDeviceId()");
            e.printStackTrace();
        }

        return id;
    }



    /**
     * Stores the received deviceId in sharedPreferences and updates the DeviceManager's device id.
     * @param deviceId a String representing the deviceId stored at w3i
     */
    public void storeW3iDeviceId(String deviceId) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("DeviceIdString", deviceId);
            editor.commit();
            // This runs only after commit returns. An exception from it is caught by the same
            // block and logged as a DeviceId storing failure.
            DeviceManager.updateDeviceId();
        }catch(Exception e){
            Log.e("SharedPreferenceManager: Exception caught while storing DeviceId", e);
        }
    }

    public void storeExternalTrackingDeviceDate(final long date) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("ExternalTrackingDeviceDate", date);
            editor.commit();
        }catch(Exception e){
            Log.e("SharedPreferenceManager: Exception caught while storing external tracking start date", e);
        }
    }

    public void removeExternalTrackingRecord() {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Both tracking keys are removed in one editor, so a single commit clears them
            // together.
            editor.remove("ExternalTrackingDeviceDate");
            editor.remove("ExternalTrackingLastTrackTime");
            editor.commit();
        }catch(Exception e){
            Log.e("SharedPreferenceManager: Exception caught while erasing external tracking data", e);
        }
    }

    // Returns -1 when no date is stored and -2 when loading failed.
    public long loadExternalTrackingDeviceDate() {
        long date;
        try {
            // If the key holds a non-long value (ClassCastException) or the handle is null, the
            // exception is caught and the method returns -2.
            date = sharedPreferences.getLong("ExternalTrackingDeviceDate", -1L);
        }catch(Exception e){
            date = -2L;
            Log.e("SharedPreferenceManager: Exception caught while loading external tracking start date", e);
        }
        return date;
    }

    public void storeLastTrackTime(final long milliseconds) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("ExternalTrackingLastTrackTime", milliseconds);
            editor.commit();
        }catch(Exception e){
            Log.e("SharedPreferenceManager: Exception caught while storing external tracking track time", e);
        }
    }

    // Returns -1 when no time is stored and -2 when loading failed.
    public long loadExternalTrackingLastTrackTime() {
        long date;
        try {
            // After removeExternalTrackingRecord this key is gone, so the method returns -1 until
            // storeLastTrackTime is called again.
            date = sharedPreferences.getLong("ExternalTrackingLastTrackTime", -1L);
        }catch(Exception e){
            date = -2L;
            Log.e("SharedPreferenceManager: Exception caught while storing external tracking track time", e);
        }
        return date;
    }

    public static void release() {
        // Clearing the handle makes isFirstRun throw and the other instance methods fall into
        // their catch blocks until initialize is called again.
        sharedPreferences = null;
    }
    public static boolean isInitialized() {
        return sharedPreferences != null;
    }
}
