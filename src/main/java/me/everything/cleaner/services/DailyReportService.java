package me.everything.cleaner.services;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import me.everything.cleaner.receivers.DailyReportReceiver;

import unnamed.AppController;
import unnamed.StatsStore;

/**
 * Sends the daily report of the packages stopped since the last one, then empties the store.
 */
public class DailyReportService extends IntentService {

    public DailyReportService() {
        super("DailyReportService");
    }

    /**
     * Runs on the IntentService worker thread. completeWakefulIntent comes last and releases the
     * wake lock held for this intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final StatsStore store = StatsStore.getInstance(this);
        final List<String> packages = store.getPackages();
        AppController.getInstance().getStatsSender().logDailyReport(packages);
        store.clear();
        DailyReportReceiver.completeWakefulIntent(intent);
    }
}
