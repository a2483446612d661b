/*
 * When boot completes, asks AlarmScheduler to schedule the daily report alarm. The receiver keeps
 * no state of its own.
 */
package me.everything.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AlarmScheduler;
import unnamed.AppLog;

/**
 * Boot Completed Broadcast Receiver
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    private static String logTag = AppLog.getTag(BootCompletedBroadcastReceiver.class);

	public BootCompletedBroadcastReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug(logTag, "boot completed");

        AlarmScheduler.scheduleDailyReport(context);
    }
}
