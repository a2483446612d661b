/*
 * Checks once a second, on the main thread, whether the cleaner's accessibility service is
 * enabled. Once it is, and the RETURN_TO_CLEANER preference is set, the service clears the flag
 * and brings CleanerActivity forward in the auto-start-cleanup state. In either case it then stops
 * itself.
 */
package me.everything.cleaner.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController;
import me.everything.cleaner.core.Preferences;

import unnamed.AppController;

/**
 * Waits while the user is in the accessibility settings; once the cleaner's service is on it
 * brings the cleaner back to start the cleanup.
 */
public class AccessibilitySettingsService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!CleanerAccessibilityService.isEnabled(AccessibilitySettingsService.this)) {
                // Not enabled yet, so this same runnable is posted again one second later; the
                // loop ends only when the service is on or when onDestroy removes it.
                handler.postDelayed(this, 1000);
                return;
            }
            final Preferences preferences = AppController.getInstance().getPreferences();
            if (preferences.getBoolean(Preferences.LifeCycle.RETURN_TO_CLEANER)) {
                // The flag is cleared before the activity starts, so a later enable does not bring
                // the cleaner back a second time.
                preferences.putBoolean(Preferences.LifeCycle.RETURN_TO_CLEANER, false);
                final Intent intent = new Intent(AccessibilitySettingsService.this, CleanerActivity.class);
                intent.putExtra("extraState", LayoutController.State.SCAN_SCREEN_AUTO_START_CLEANUP.name());
                // NEW_TASK is needed because the start comes from a Service context;
                // REORDER_TO_FRONT brings an existing CleanerActivity forward instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            stopSelf();
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, AccessibilitySettingsService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps a single pending check, even when start is called several times.
        handler.removeCallbacks(check);
        handler.postDelayed(check, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
