/*
 * Serves as the process-wide entry point: it starts crash reporting, builds and starts the shared
 * AppController, settles a persistent device id, and schedules the daily report alarm. It keeps
 * itself and the controller in static fields, so other code can reach them through getInstance and
 * getComponent once onCreate has run.
 */
package me.everything.cleaner.core;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.splunk.mint.Mint;

import java.util.Random;

import unnamed.AlarmScheduler;
import unnamed.AppController;
import unnamed.AppLog;
import unnamed.StatsStore;

public class CleanerApplication extends Application {

    private static final String TAG = AppLog.getTag(CleanerApplication.class);

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static CleanerApplication instance;
    private static AppController component;

    private String deviceId;

    public static CleanerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        AppLog.info(TAG, "Cleaner Application created");
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        component = new AppController(this);
        component.start();

        // initDeviceId reads preferences through AppController.getInstance(), so it must run after
        // the controller has been constructed and started.
        initDeviceId();
        AlarmScheduler.scheduleDailyReport(getApplicationContext());
    }

    /**
     * The id is chosen in this order: the stored value, then the platform's ANDROID_ID, then a
     * random long written in decimal, which may be negative and start with "-". Any newly chosen
     * id is saved, so later launches take the stored-value branch.
     */
    private void initDeviceId() {
        AppLog.debug(TAG, "initDeviceId()");
        final Preferences preferences;
        try {
            preferences = AppController.getInstance().getPreferences();
            deviceId = preferences.getString(Preferences.Cleaner.DEVICE_ID);
            if (TextUtils.isEmpty(deviceId)) {
                AppLog.debug(TAG, ">>> First time, getting device id from Android...");
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(deviceId)) {
                    AppLog.error(TAG, ">>> Failed! generating a new deviceId...");
                    deviceId = String.valueOf(new Random().nextLong());

                }
                AppLog.error(TAG, ">>> Saving " + deviceId + " to preferences.");
                preferences.putString(Preferences.Cleaner.DEVICE_ID, deviceId);
            } else {
                AppLog.debug(TAG, ">>> Not the first time, we already have a device id");
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "Failed to read secure setting android_id");
        }
    }

    @Override
    public void onTerminate() {
        // The stats store is closed before the stats sender thread is stopped.
        StatsStore.getInstance(this).close();
        AppController.getInstance().getStatsSender().stopThread();
        super.onTerminate();
    }

    public AppController getComponent() {
        return component;
    }

    /**
     * Returns null if initDeviceId failed before assigning an id.
     */
    public String getCleanerDeviceId() {
        return deviceId;
    }

}
