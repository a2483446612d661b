/*
 * Runs only while enabled. DailyReportReceiver turns it on when the device is offline. On each
 * network change it ignores the event while still offline. Once connected, it posts a TimeEvent
 * and disables itself, so later changes do nothing until setReceiverEnabled(true) is called again.
 */
package me.everything.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import unnamed.AppLog;
import unnamed.ConnectivityUtils;
import unnamed.EventPoster;
import unnamed.TimeEvent;

public class NetworkStateChangedReceiver extends BroadcastReceiver {
    private static final String logTag = AppLog.getTag(NetworkStateChangedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!ConnectivityUtils.isConnected(context)) {
            AppLog.debug(logTag, "Received network state changed event but device is still not connected - doing nothing");
            // The receiver stays enabled, so the next network change is checked again.
            return;
        }

        AppLog.debug(logTag, "Received network state changed event - device connected");
        EventPoster.post(new TimeEvent());

        // Disabling comes after posting, so one event is posted for each offline period.
        setReceiverEnabled(context, false);
    }

    public static void setReceiverEnabled(Context context, boolean enabled) {
        AppLog.debug(logTag, enabled ? "enabling" : "disabling", " NetworkStateChangedReceiver");

        PackageManager pm = context.getPackageManager();
        ComponentName receiver = new ComponentName(context, NetworkStateChangedReceiver.class);

        // The component state is stored by the package manager and lasts across restarts.
        // DONT_KILL_APP keeps the running process alive when the state changes.
        pm.setComponentEnabledSetting(receiver,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
