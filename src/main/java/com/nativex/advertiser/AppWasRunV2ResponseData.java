/*
 * Holds the response to an app-was-run call. Gson fills the fields from JSON through the
 * SerializedName keys, and the getters and setters expose them. Every field is a boxed type, so a
 * key absent from the JSON leaves its field null rather than false or zero.
 */
package com.nativex.advertiser;

import com.google.gson.annotations.SerializedName;

public class AppWasRunV2ResponseData {
    /**
     * The JSON key is "IsFirstRun", but the field and its accessors are named newDevice.
     */
    @SerializedName("IsFirstRun")
    private Boolean newDevice;
    @SerializedName("ExternalTrackingTimeout")
    private Long externalTrackingTimeout;
    @SerializedName("AdvertiserSessionId")
    private String advertiserSessionId;
    /**
     * The JSON key "W3iDeviceId" is read as a Long here, while SharedPreferenceManager stores the
     * device id as a String.
     */
    @SerializedName("W3iDeviceId")
    private Long deviceId;
    @SerializedName("MediaBuyConversionUrl")
    private String mediaBuyURL;

    /**
     * This returns the boxed value, which can be null; unboxing it straight into a boolean would
     * then throw NullPointerException.
     */
    public Boolean isNewDevice() {
        return newDevice;
    }

    public void setNewDevice(Boolean newDevice) {
        this.newDevice = newDevice;
    }

    public Long getExternalTrackingTimeout() {
        return externalTrackingTimeout;
    }

    public void setExternalTrackingTimeout(Long externalTrackingTimeout) {
        this.externalTrackingTimeout = externalTrackingTimeout;
    }

    public String getAdvertiserSessionId() {
        return advertiserSessionId;
    }

    public void setAdvertiserSessionId(String advertiserSessionId) {
        this.advertiserSessionId = advertiserSessionId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }


    public String getMediaBuyURL() {
        return mediaBuyURL;
    }

    public void setMediaBuyURL(String mediaBuyURL) {
        this.mediaBuyURL = mediaBuyURL;
    }
}
