/*
 * Decides whether the daily report trigger can go ahead. It stops if the user is not activated. If
 * the device is offline, it turns on NetworkStateChangedReceiver and stops. Otherwise it starts
 * DailyReportService through WakefulBroadcastReceiver, so a wake lock is held while the service
 * starts.
 */
package me.everything.cleaner.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.services.DailyReportService;

import unnamed.AppController;
import unnamed.AppLog;
import unnamed.ConnectivityUtils;

public class DailyReportReceiver extends WakefulBroadcastReceiver {
    private static final String logTag = AppLog.getTag(DailyReportReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug(logTag, "onReceive");

        Preferences preferences = AppController.getInstance().getPreferences();

        if (!preferences.getBoolean(Preferences.LifeCycle.IS_ACTIVATED)) {
            AppLog.error(logTag, "Daily report not sent. Reason: user not activated.");
            // Each early return releases the wake lock that may be held for this intent.
            completeWakefulIntent(intent);
            return;
        }

        if (!ConnectivityUtils.isConnected(context)) {
            AppLog.error(logTag, "Daily report not sent. Reason: no connection.");

            // Lets a later connectivity change reach NetworkStateChangedReceiver, which posts a
            // TimeEvent.
            NetworkStateChangedReceiver.setReceiverEnabled(context, true);
            completeWakefulIntent(intent);
            return;
        }

        Intent service = new Intent(context, DailyReportService.class);
        // The wake lock taken here stays held until completeWakefulIntent is called for the
        // service intent.
        startWakefulService(context, service);
    }
}
