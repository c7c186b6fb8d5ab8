package com.nativex.advertiser;

import android.app.Activity;

import com.nativex.common.Log;

/**
 * The AdvertiserManager class provides the necessary methods to initialize the AdvertiserSDK,
 * register the AdvertiserListener implementation as the receiver for response data,
 * register an app, and register an action.
 */
public class AdvertiserManager {
    /**
     * Holds the single manager; set by the constructor and cleared by release(), so every static
     * call works through this field.
     */
    private static AdvertiserManager instance = null;

    private AdvertiserSDK advertiser;
    private boolean initialized = false;

    /**
     * Registers itself as the singleton on construction, so calling the constructor again replaces
     * the instance.
     */
    protected AdvertiserManager() {
        instance = this;
    }

    /**
     * Creates the instance on demand; it does not initialize it, so checkInitialized() may still
     * throw afterwards.
     */
    protected static void checkInstance() {
        if(instance == null) {
            new AdvertiserManager();
        }
    }

    protected static void checkInitialized() {
        // Guards every SDK call; release() nulls the instance, so after release this throws until
        // initialize() runs again.
        if(instance == null || !instance.initialized) {        	
            throw new IllegalStateException("AdvertiserManager not initialized. Please call initialize() to do so.");
        }
    }


    /**
     * Initialize the AdvertiserSDK.
     * Note: This method keeps the current logging setting and does not provide an AdvertiserListener implementation. To set them,
     * use initialize(activity, enableLogging) or initialize(activity, listener), respectively.
     * @param activity  The Activity that needs access to the SDK. (Must not be null!)
     */
    public static void initialize(Activity activity) {
    	// Passes the current logging state so this overload leaves logging unchanged.
    	initialize(activity, Log.isLogging(), null);
    }

    /**
     * Initialize the AdvertiserSDK.
     * Note: This method will not provide an AdvertiserListener implementation. To do so, use initialize(activity, enableLogging, listener).
     * @param activity  The Activity that needs access to the SDK. (Must not be null!)
     * @param enableLogging If logging of SDK commands should be enabled.
     */
    public static void initialize(Activity activity, boolean enableLogging) {
    	initialize(activity, enableLogging, null);

    }

    /**
     * Initialize the AdvertiserSDK.
     * Note: This method keeps the current logging setting. To set logging as well, use initialize(activity, enableLogging, listener).
     * @param activity  The Activity that needs access to the SDK. (Must not be null!)
     * @param listener  The AdvertiserListener implementation that will handle response data. (Can be null)
     */
    public static void initialize(Activity activity, AdvertiserListener listener) {
    	initialize(activity, Log.isLogging(), listener);
    }

    /**
     * Initialize the AdvertiserSDK.
     * @param activity  The Activity that needs access to the SDK. (Must not be null!)
     * @param enableLogging If logging of SDK commands should be enabled.
     * @param listener  The AdvertiserListener implementation that will handle response data. (Can be null)
     */
    public static void initialize(Activity activity, boolean enableLogging, AdvertiserListener listener) {
        // Calling initialize again reuses the instance and replaces its AdvertiserSDK without
        // releasing the previous one.
        checkInstance();
        instance._initialize(activity, enableLogging, listener);
    }

    private void _initialize(Activity activity, boolean enableLogging, AdvertiserListener listener) {
    	// Checked before any state changes, so a failed call leaves an existing initialized SDK in
    	// place.
    	if(activity == null) {
    		throw new NullPointerException("AdvertiserManager: Initialization failed (Activity is null)");
    	}
        advertiser = new AdvertiserSDK(activity, enableLogging, listener);
        // Set only after the SDK is built; if the constructor throws, the manager stays
        // uninitialized.
        initialized = true;
    }

    /**
     * Set the AdvertiserListener to handle response data.
     * @param listener The AdvertiserListener implementation.
     */
    public static void setAdvertiserListener(AdvertiserListener listener) {
        checkInstance();
        checkInitialized();
        instance.advertiser.setAdvertiserListener(listener);
    }

    /**
     * Report that the app with the given AppId was run.
     * @param appId The app's unique identifier.
     */
    public static void appWasRun(int appId) {
        checkInstance();
        checkInitialized();
        instance.advertiser.appWasRun(appId);
    }
    
    /**
     * Enable/Disable logging.
     * @param isEnabled True to enable logging, false to disable it.
     */
    public static void enableLogging(boolean isEnabled) {
    	// Needs neither an instance nor initialization, so it can be called before initialize().
    	Log.enableLogging(isEnabled);
    }

    /**
     * Report the action that occurred.
     * @param actionId The action's unique identifier.
     */
    public static void actionTaken(int actionId) {
        checkInstance();
        checkInitialized();
        instance.advertiser.actionTaken(actionId);
    }

    /**
     * Cleanup resources claimed by the AdvertiserManager. Use initialize() if you need to reinitialize the SDK.
     */
    public static void release() {
    	// Safe to call repeatedly or before initialize(); a second call finds a null instance and
    	// does nothing.
    	if(instance != null) {
	        if(instance.advertiser != null) {
	        	instance.advertiser.release();
	        }
	        instance = null;
    	}
    }
}
