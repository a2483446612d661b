/*
 * Screen-off listener tied to a TerminatorController. register stores the host and registers for
 * ACTION_SCREEN_OFF on the host's context. When the screen turns off, the cleaner is restarted
 * through CleanerActivity and the host is finished. unregister uses the stored host, so it must
 * follow register on the same instance.
 */
package me.everything.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.everything.cleaner.activities.CleanerActivity;

import unnamed.AppLog;
import unnamed.TerminatorController;

/**
 *
 * Receives screen off broadcasts
 *
 */

public class ScreenOffBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = AppLog.getTag(ScreenOffBroadcastReceiver.class);

    private TerminatorController callbackHost;

    public ScreenOffBroadcastReceiver() {
    }

    public void register(TerminatorController callbackHost) {
        this.callbackHost = callbackHost;

        // Register our receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime on the host's context, so it only receives broadcasts while
        // registered.
        this.callbackHost.getContext().registerReceiver(this, intentFilter);
    }

    /**
     * Receives received broadcast intents
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.debug(logTag, "onReceive ", action);

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            CleanerActivity.restartCleaner();
            callbackHost.finish();
        }
    }

    /**
     * Unregister the receiver
     */
    public void unregister() {
        // callbackHost is set only by register, so calling this first fails.
        callbackHost.getContext().unregisterReceiver(this);
    }
}
