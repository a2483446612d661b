/*
 * Turns ActivityManager's running app processes into pid and package-name pairs, one entry per
 * process, so a package with several processes appears several times. A null list from the system
 * gives an empty result.
 */
package me.everything.cleaner.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's running app processes.
 */
public class ProcessManager {

    public static List<ProcessInfo> getRunningProcesses(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
        final List<ActivityManager.RunningAppProcessInfo> running = activityManager.getRunningAppProcesses();
        if (running != null) {
            // For example, a process named com.example.app:remote with no package list is counted
            // under com.example.app, the part before the first colon.
            for (ActivityManager.RunningAppProcessInfo info : running) {
                // A process runs for its first package; without one its name starts with it.
                final String packageName = info.pkgList != null && info.pkgList.length > 0
                        ? info.pkgList[0] : info.processName.split(":")[0];
                processes.add(new ProcessInfo(info.pid, packageName));
            }
        }
        return processes;
    }

    /**
     * An immutable pair of a process id and the package that process is counted for.
     */
    public static class ProcessInfo {
        private final int pid;
        private final String packageName;

        public ProcessInfo(int pid, String packageName) {
            this.pid = pid;
            this.packageName = packageName;
        }

        public int getPid() {
            return pid;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
