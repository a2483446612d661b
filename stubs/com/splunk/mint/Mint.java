/*
 * Stand-in for the Splunk MINT crash-reporting SDK, which no registry here serves. It is not the
 * service: it only writes what the app hands it to the device log.
 */
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    /**
     * This stub ignores apiKey, which the real SDK reports under.
     */
    public static void initAndStartSession(Application application, String apiKey) {
        Log.i(TAG, "Session started for " + application.getPackageName());
    }

    public static void logEvent(String event, MintLogLevel level) {
        Log.println(level.priority, TAG, event);
    }

    public static void logExceptionMessage(String key, String value, Exception exception) {
        Log.e(TAG, key + ": " + value, exception);
    }
}
