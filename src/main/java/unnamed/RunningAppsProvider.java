/*
 * Scans on a new thread: running processes are merged into one AppInfo per package, filled from
 * BoosterDatabase, filtered and sorted. The main thread then stores the result as the snapshot and
 * posts it sticky in an ItemHolder. Separately, the provider holds a caller-set list of apps
 * chosen for stopping, which TerminatorController reads.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.stats.StatConstants;
import me.everything.cleaner.utils.ProcessManager;

/**
 * Scans the running apps off the main thread and holds the last result and the apps chosen for
 * stopping.
 */
public class RunningAppsProvider {
    private static final String TAG = AppLog.getTag(RunningAppsProvider.class);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because refresh clears it on the caller's thread while the main-thread post sets
     * it.
     */
    private volatile RunningAppsSnapshot snapshot;
    /**
     * Not touched by scans; only setApps changes it.
     */
    private ArrayList<AppInfo> apps;

    /**
     * Forgets the last snapshot and starts a new scan; its result is posted sticky as an
     * ItemHolder on the main thread.
     */
    public void refresh() {
        // Cleared before the thread starts. If two refreshes overlap, the scan that posts last
        // leaves its snapshot.
        snapshot = null;
        final Context context = AppController.getInstance().getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(context);
            }
        }, "RunningAppsScan").start();
    }

    private void scan(Context context) {
        final StatsSender statsSender = AppController.getInstance().getStatsSender();
        statsSender.logScan(StatConstants.Action.START, null);

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();

        // One AppInfo per package; further processes of the same package add their memory to it.
        final LinkedHashMap<String, AppInfo> byPackage = new LinkedHashMap<String, AppInfo>();
        for (ProcessManager.ProcessInfo process : ProcessManager.getRunningProcesses(context)) {
            final AppInfo app = byPackage.get(process.getPackageName());
            if (app == null) {
                byPackage.put(process.getPackageName(),
                        new AppInfo(activityManager, packageManager, process.getPackageName(), process));
            } else {
                app.updateMemoryUsage(activityManager, process);
            }
        }

        // Copied into an ArrayList so the iterator below can remove entries in place.
        final ArrayList<AppInfo> found = new ArrayList<AppInfo>(byPackage.values());
        BoosterDatabase.getInstance(context).fillAppInfos(found);

        // One timestamp is used for the whole filter, so every app is judged against the same
        // moment.
        final long now = System.currentTimeMillis();
        for (Iterator<AppInfo> it = found.iterator(); it.hasNext(); ) {
            final AppInfo app = it.next();
            // Drops hidden apps and apps whose shouldTerminate is false for now; only the rest are
            // logged and offered.
            if (app.isHidden() || !app.shouldTerminate(now)) {
                it.remove();
            }
        }
        Collections.sort(found);
        AppLog.debug(TAG, "Scan found ", found.size(), " apps");
        statsSender.logScan(StatConstants.Action.COMPLETE, found);

        final RunningAppsSnapshot result = new RunningAppsSnapshot(found);
        // The snapshot and the sticky post happen together on the main thread, so a subscriber
        // receiving the ItemHolder sees the same result from getSnapshot, unless a newer refresh
        // has cleared it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                snapshot = result;
                EventPoster.postSticky(new ItemHolder(result));
            }
        });
    }

    /**
     * Null while a scan is under way.
     */
    public RunningAppsSnapshot getSnapshot() {
        return snapshot;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    public ArrayList<AppInfo> getApps() {
        return apps;
    }
}
