/*
 * Reads device memory from ActivityManager and formats used and total amounts for the UI. The base
 * constructor always reads live values and picks MB or GB from the total size. The two-value
 * constructor then replaces used memory and percent with the caller's numbers, and the third adds
 * up the PSS of the apps to be killed. setUsedMemoryMb and removeAppMemory lower the used amount
 * and recompute the rounded percent.
 */
package me.everything.cleaner.core.cleaner;

import android.app.ActivityManager;
import android.content.Context;

import me.everything.cleaner.R;

import unnamed.AppController;
import unnamed.AppLog;

/**
 * A helper class used to compute ui updates with regard to memory
 */
public class MemoryHelper {
    private static final String logTag = AppLog.getTag(MemoryHelper.class);

    /**
     * The activity manager instance. Used to update the total memory info
     */
    private final ActivityManager activityManager;
    /**
     * The total amount of memory on the device
     */
    private float totalMemoryMb;
    /**
     * The amount of memory used on the device
     */
    private float usedMemoryMb;
    /**
     * The amount of memory available on the device
     */
    private float availableMemoryMb;
    /**
     * Used memory percent
     */
    private int usedMemoryPercent;
    /**
     * Total apps to kill size
     */
    private float appsToKillTotalMb;
    /**
     * A value representing with which data increment are we working with
     */
    private final DisplayMetric displayMetric;
    /**
     * Whether memory amounts are shown in megabytes
     */
    private final boolean useMegabytes;

    public MemoryHelper(Context context, float usedMemoryMb, int usedMemoryPercent, Iterable<AppInfo> appsToKill) {
        this(context, usedMemoryMb, usedMemoryPercent);

        computeAppsToKillSize(appsToKill);
    }

    public MemoryHelper(Context context, float usedMemoryMb, int usedMemoryPercent) {
        this(context);

        // The caller's percent is kept as given and is not recomputed from this used value.
        this.usedMemoryMb = usedMemoryMb;
        this.usedMemoryPercent = usedMemoryPercent;
        // totalMemoryMb was already set by the base constructor, so available memory can be
        // derived from it here.
        this.availableMemoryMb = totalMemoryMb - usedMemoryMb;
    }

    public MemoryHelper(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // The long division truncates before the conversion to float; for example, 3,000,000,000
        // bytes gives 2861 MB, not 2861.02.
        totalMemoryMb = memoryInfo.totalMem / (1024 * 1024);

        // Must run after totalMemoryMb is set, because used memory and percent are derived from
        // it.
        refreshMemoryInfo();

        // Only a total above 1024 MB switches to GB, so exactly 1024 MB stays in MB.
        if (totalMemoryMb > 1024) {
            useMegabytes = false;
            displayMetric = DisplayMetric.GB;
        }
        else {
            useMegabytes = true;
            displayMetric = DisplayMetric.MB;
        }
    }

    private void refreshMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        availableMemoryMb = memoryInfo.availMem / (1024 * 1024);
        usedMemoryMb = totalMemoryMb - availableMemoryMb;
        updateUsedPercent();

        AppLog.verbose(logTag, "availableMemoryMB: ", availableMemoryMb, "MB");
        AppLog.verbose(logTag, "usedMemoryMb: ", usedMemoryMb, "MB");
        AppLog.verbose(logTag, "totalMemoryMB: ", totalMemoryMb, "MB");
        AppLog.verbose(logTag, "usedMemoryPercentage: ", usedMemoryPercent, "%");
    }

    private void computeAppsToKillSize(Iterable<AppInfo> appsToKill) {
        // Reset first, so an empty list gives 0.
        appsToKillTotalMb = 0;
        for (AppInfo app : appsToKill) {
            appsToKillTotalMb += app.getTotalPssMb();
        }

        AppLog.verbose(logTag, "AppsToKill total size: ", appsToKillTotalMb, " MB");
    }

    private void updateUsedPercent() {
        // For example, 1500 MB used of 2861 MB is 52.43%, which rounds to 52.
        usedMemoryPercent = (int) Math.round((double) usedMemoryMb / totalMemoryMb * 100);
    }

    /** GETTERS AND SETTERS */
    public float getUsedMemoryMb() {
        return usedMemoryMb;
    }
    public void setUsedMemoryMb(float usedMemoryMb) {
        this.usedMemoryMb = usedMemoryMb;
        updateUsedPercent();
    }

    public float getTotalMemoryMb() {
        return totalMemoryMb;
    }

    public int getUsedMemoryPercent() {
        return usedMemoryPercent;
    }

    /**
     * In GB mode, 1536 MB is shown as "1.50 GB"; in MB mode it has no decimals.
     */
    public String getUsedMemoryText() {
        String usedMemory = useMegabytes ?
                String.format("%.0f", usedMemoryMb) :
                String.format("%.2f", usedMemoryMb / 1024);

        return usedMemory + " " + displayMetric.mName;
    }

    public String getSummaryText() {
        String usedMemory = useMegabytes ?
                String.format("%.0f", usedMemoryMb) :
                String.format("%.2f", usedMemoryMb / 1024);
        String totalMemory = useMegabytes ?
                String.format("%.0f", totalMemoryMb) :
                String.format("%.2f", totalMemoryMb / 1024);
        // The trailing enum prints its constant name, which matches mName for both MB and GB.
        // Neither unit has a space before it.
        return "<b>" + usedMemory + "</b>" + displayMetric.mName + " / <b>" + totalMemory + "</b>" + displayMetric;
    }

    public float getUsedFraction() {
        // Based on the rounded percent, so 52 gives 0.52.
        return usedMemoryPercent * 0.01f;
    }

    public String getUsedPercentLabel() {
        Context context = AppController.getInstance().getContext();
        String memoryTitle = context.getResources().getString(R.string.memory);
        return "<b>" + usedMemoryPercent + "%</b> " + memoryTitle;
    }

    /**
     * Only the used amount and percent change; available memory and the apps-to-kill total are
     * left as they were.
     */
    public void removeAppMemory(AppInfo app) {
        // The percentage is updated right after to stay in step.
        usedMemoryMb -= app.getTotalPssMb();

        updateUsedPercent();
    }

    /*
     * INNER ENUMS, INTERFACES
     */
    enum DisplayMetric {
        MB("MB"),
        GB("GB");

        private String mName;

        DisplayMetric(String name) {
            mName = name;
        }
    }
}
