/*
 * Tests the daily report. An alarm receiver starts the report service when the app is activated
 * and online. The service sends the stopped packages as a stat and empties the store. While the
 * device is offline, a network receiver is enabled, and once it has started the report it is
 * disabled again. The alarm's schedule must also survive a boot. Receivers are called directly
 * through onReceive, and runStartedReportService then runs whatever service they started.
 */
package me.everything.cleaner;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;

import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.receivers.BootCompletedBroadcastReceiver;
import me.everything.cleaner.receivers.DailyReportReceiver;
import me.everything.cleaner.receivers.NetworkStateChangedReceiver;
import me.everything.cleaner.services.DailyReportService;
import unnamed.StatsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DailyReportTest extends CleanerTestBase {

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the last argument changes; the tests treat State.DISCONNECTED as offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void storeStoppedApps() {
        // Two packages are stored as though a cleanup had stopped them, giving the report
        // something to send.
        StatsStore.getInstance(app).addApps(Arrays.asList(new AppInfo("com.example.big"), new AppInfo("com.example.small")));
    }

    /** The alarm goes off: the receiver runs as Android calls it. */
    private void alarm() {
        new DailyReportReceiver().onReceive(app, new Intent(app, DailyReportReceiver.class));
    }

    /** Runs the report service the receiver started, if it started one. */
    private boolean runStartedReportService() throws Exception {
        // Returns false when the receiver started no service. Otherwise it waits until the store
        // is empty, so a service that never empties it fails with a timeout.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return false;
        }
        assertEquals(DailyReportService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DailyReportService.class, started).create().startCommand(0, 1);
        idleUntil(() -> StatsStore.getInstance(app).getPackages().isEmpty());
        return true;
    }

    private int networkReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NetworkStateChangedReceiver.class));
    }

    @Test
    public void reportSendsTheStoppedPackagesAndEmptiesTheStore() throws Exception {
        activate();
        setConnected(true);
        storeStoppedApps();

        alarm();
        assertTrue(runStartedReportService());

        // The stat lists both stored packages in the order they were added.
        idleUntil(() -> anyStat("userEvent=deviceDailyReport", "apps={com.example.big,com.example.small}"));
        assertTrue(StatsStore.getInstance(app).getPackages().isEmpty());
        // The report's wake lock must be released once the report has been sent.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        idleUntil(() -> !wakeLock.isHeld());
    }

    @Test
    public void notActivatedSendsNothing() throws Exception {
        setConnected(true);
        storeStoppedApps();
        alarm();
        // Without activation no service starts, and both packages stay in the store.
        assertFalse(runStartedReportService());
        assertEquals(2, StatsStore.getInstance(app).getPackages().size());
    }

    @Test
    public void offlineWaitsForTheNetworkThenSends() throws Exception {
        activate();
        storeStoppedApps();
        setConnected(false);
        alarm();
        assertFalse(runStartedReportService());
        // Offline at alarm time, the report waits and the network receiver is switched on so it
        // can trigger the report later.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, networkReceiverState());

        setConnected(true);
        // Now connected, the network receiver starts the report and disables itself again.
        new NetworkStateChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(Duration.ofMillis(100));

        assertTrue(runStartedReportService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, networkReceiverState());
    }

    @Test
    public void reportTimeIsKeptWhenScheduledAgain() {
        // The report time is already set in the future by the time the test starts, before any
        // boot broadcast.
        long reportTime = prefs().getLong(Preferences.Cleaner.DAILY_REPORT_TIME);
        assertTrue(reportTime > System.currentTimeMillis());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(reportTime, prefs().getLong(Preferences.Cleaner.DAILY_REPORT_TIME));
        // The start's alarm and the boot's are one: the second replaced the first.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The boot schedules for the same stored time as before, repeating daily and waking the
        // device.
        assertEquals(reportTime, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    }
}
