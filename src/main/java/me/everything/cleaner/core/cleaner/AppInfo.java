/*
 * Holds per-package data that the cleaner uses to decide which running apps to end, and in what
 * order. The PackageManager constructor loads the label and icon, and sorts the app into user,
 * system or unknown. The ActivityManager constructor also adds one process's PSS, and
 * updateMemoryUsage can be called again to add more processes to the same total. shouldTerminate
 * compares that total with the last termination PSS and time set from outside. compareByPriority
 * orders apps for sorting, and setKeepRunning saves the whole object to the database at once.
 */
package me.everything.cleaner.core.cleaner;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import me.everything.cleaner.utils.ProcessManager;

import unnamed.AppController;
import unnamed.AppLog;
import unnamed.AppPackages;
import unnamed.BoosterDatabase;

/**
 * A class to store information about an application.<br>
 * Used for informing the cleaner about which application characteristics.
 */
public class AppInfo implements Serializable, Comparable {
    private static final long serialVersionUID = -7317102498150560079L;
    private static final String logTag = AppLog.getTag(AppInfo.class);
    /**
     * Five-minute window after the last termination during which shouldTerminate only ends an app
     * whose PSS has grown enough.
     */
    private static final long terminationGraceMillis = TimeUnit.MINUTES.toMillis(5);

    /**
     * The package name of this application.
     */
    private final String mPackageName;

    /**
     * The application id.
     */
    private long mAppId = -1;
    private String mAppName;

    /**
     * The application's icon. Not serialized.
     */
    private transient Drawable icon;

    /**
     * Application's last known PSS.
     */
    private int mTotalPss = 0;
    /**
     * Stays 0 until set, and shouldTerminate treats any value of 0 or below as "never terminated".
     */
    private int mLastTerminationPss;
    private long mLastTerminationTime;

    /**
     * One of {@link me.everything.cleaner.core.cleaner.AppInfo.Type}
     */
    private Type mApplicationType;
    private boolean mHidden;

    private boolean mKeepRunning;

    public AppInfo(String packageName) {
        mPackageName = packageName;
    }

    public AppInfo(String packageName, PackageManager packageManager) {
        this(packageName);

        // If no ApplicationInfo is found, classifyApplicationType marks the app as UNKNOWN.
        ApplicationInfo info = AppPackages.findApplicationInfo(packageManager, packageName);
        mAppName = AppPackages.getAppLabel(packageManager, info);
        icon = AppPackages.getAppIcon(packageManager, packageName);
        classifyApplicationType(info);
    }

    public AppInfo(ActivityManager activityManager,
                   PackageManager packageManager,
                   String packageName,
                   ProcessManager.ProcessInfo processInfo) {
        this(packageName, packageManager);

        updateMemoryUsage(activityManager, processInfo);
    }

    /**
     * The PSS is added to the running total, so each process of a package adds its share, and
     * passing the same process twice counts it twice.
     */
    public void updateMemoryUsage(ActivityManager activityManager,
                                  ProcessManager.ProcessInfo processInfo) {
        // Update this object's fields
        Debug.MemoryInfo[] processesMemoryInfo = activityManager
                .getProcessMemoryInfo(new int[] {processInfo.getPid()});

        // Only one pid is requested, so the result array has a single entry; the value is in KB.
        mTotalPss += processesMemoryInfo[0].getTotalPss();
    }

    public boolean isHidden() {
        return mHidden;
    }
    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }

    public boolean isKeepRunning() {
        return mKeepRunning;
    }
    /**
     * The flag is saved straight away through the database singleton, which needs AppController's
     * context to be available.
     */
    public void setKeepRunning(boolean keepRunning) {
        mKeepRunning = keepRunning;
        BoosterDatabase.getInstance(AppController.getInstance().getContext()).saveAppInfo(this);
    }

    public long getAppId() {
        return mAppId;
    }

    /**
     * @return PSS in KB
     */
    public int getTotalPss() {
        return mTotalPss;
    }

    /**
     * For example, 1536 KB gives "1.50 MB". The default locale decides the decimal separator.
     */
    public String getFormattedTotalPss() {
        return String.format("%.2f", mTotalPss / 1024f) + " MB";
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public Type getApplicationType() {
        return mApplicationType;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setLastTerminationPss(int lastTerminationPss) {
        mLastTerminationPss = lastTerminationPss;
    }

    public void setLastTerminationTime(long lastTerminationTime) {
        mLastTerminationTime = lastTerminationTime;
    }

    public void setAppId(long appId) {
        mAppId = appId;
    }

    /**
     * One of the constants defined within.
     */
    public enum Type {
        USER_APPLICATION,
        SYSTEM_APPLICATION,
        UNKNOWN
    }

    private void classifyApplicationType(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            AppLog.error(logTag, mAppName, " [", mPackageName, "]  --  ", Type.UNKNOWN);
            mApplicationType = Type.UNKNOWN;
        }
        else {
            // True when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set, so this marks a
            // plain user application; an updated system app falls to the else branch.
            boolean isUserApp = (applicationInfo.flags
                    & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
            if (isUserApp) {
                AppLog.info(logTag, mAppName, " [", mPackageName, "]  --  ", Type.USER_APPLICATION);
                mApplicationType = Type.USER_APPLICATION;
            } else {
                AppLog.warn(logTag, mAppName, " [", mPackageName, "]  --  ", Type.SYSTEM_APPLICATION);
                mApplicationType = Type.SYSTEM_APPLICATION;
            }
        }
    }

    @Override
    public String toString() {
        return mPackageName;
    }

    /**
     * @return The total PSS of this app in MB
     */
    public float getTotalPssMb() {
        // Float division keeps the fraction; e.g. 1536 KB gives 1.5 MB.
        return mTotalPss / 1024f;
    }

    /**
     * Worked example: last termination PSS is 1000 KB, two minutes ago. The threshold is 1100, so
     * a current 1050 returns false and 1200 returns true. After five minutes, or with no earlier
     * termination, the result is always true.
     */
    public boolean shouldTerminate(long currentTimeMillis) {
        boolean terminate = true;

        if (mLastTerminationPss <= 0) {
            AppLog.info(logTag, "marking ", mPackageName, " for termination [never terminated]");
        } else if (currentTimeMillis - mLastTerminationTime < terminationGraceMillis) {
            // The app is ended again inside the window only once it has grown by at least 10%
            // since its last termination.
            if (mTotalPss < mLastTerminationPss * 1.1F) {
                AppLog.verbose(logTag, mPackageName, " doesn't need to be terminated. [", mTotalPss, "<", mLastTerminationPss * 1.1F, "]");
                terminate = false;
            } else {
                AppLog.info(logTag, mPackageName, " marked for termination. [", mTotalPss, ">", mLastTerminationPss * 1.1F, "]");
            }
        } else {
            AppLog.info(logTag, "marking ", mPackageName, " for termination");
        }

        return terminate;
    }

    /**
     * Gives a negative result when this app should come first. An app that is not kept running
     * comes before one that is. Otherwise the larger PSS comes first, and equal PSS gives 0.
     */
    public int compareByPriority(AppInfo other) {
        int priority = 0;

        if (other.isKeepRunning() != mKeepRunning) {
            priority = mKeepRunning ? 1 : -1;
        }
        else if (mTotalPss >= other.mTotalPss) {
            priority = mTotalPss > other.mTotalPss ? -1 : 0;
        } else {
            priority = 1;
        }

        return priority;
    }

    @Override
    public int compareTo(Object another) {
        return compareByPriority((AppInfo) another);
    }
}
