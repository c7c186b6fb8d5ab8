package com.nativex.advertiser;

/**
 * Holds the device id that the server gave this device; null until it has given one.
 */
public class DeviceManager {
    private static volatile String deviceId = null;

    private DeviceManager() {
    }

    /**
     * Reloads the device id from SharedPreferences.
     */
    public static void updateDeviceId() {
        // Needs SharedPreferenceManager initialized first. The cached id changes only when this
        // runs again.
        deviceId = new SharedPreferenceManager().getDeviceId();
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
