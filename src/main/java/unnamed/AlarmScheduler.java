/*
 * Schedules the daily-report broadcast to DailyReportReceiver with AlarmManager, keeping the first
 * chosen report time in preferences so every later scheduling reuses that time of day.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.receivers.DailyReportReceiver;

public class AlarmScheduler {
    private static final String TAG = AppLog.getTag(AlarmScheduler.class);

    /**
     * The first call picks the report time, one day from now, and saves it; every call sets the
     * daily alarm at that time's next occurrence, replacing any earlier one.
     */
    public static void scheduleDailyReport(Context context) {
        final Preferences preferences = AppController.getInstance().getPreferences();
        final long now = System.currentTimeMillis();
        long reportTime = preferences.getLong(Preferences.Cleaner.DAILY_REPORT_TIME);
        // A negative stored value is taken to mean that no time has been chosen yet.
        if (reportTime < 0) {
            reportTime = now + AlarmManager.INTERVAL_DAY;
            preferences.putLong(Preferences.Cleaner.DAILY_REPORT_TIME, reportTime);
        }
        if (reportTime <= now) {
            // Moves a past time forward by whole days to the first occurrence after now. If it was
            // saved at T and now is T plus 2.5 days, 2.5 days divided by one day gives 2, plus 1
            // adds 3 days, landing half a day ahead. The moved value is not saved back.
            reportTime += ((now - reportTime) / AlarmManager.INTERVAL_DAY + 1) * AlarmManager.INTERVAL_DAY;
        }

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DailyReportReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, reportTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        AppLog.debug(TAG, "Daily report scheduled at ", reportTime);
    }
}
