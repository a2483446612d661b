package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Utility class to access PackageInfo of applications.
 */
public class AppPackages {

    private final static String tag = AppLog.getTag(AppPackages.class);

    /**
     * Return {@link ApplicationInfo} of an application by its packageName and the package manager,
     * or null if the package is not found.
     */
    public static ApplicationInfo findApplicationInfo(final PackageManager packageManager, final String packageName) {
        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            AppLog.warn(tag, "Name not found for packageName ", packageName);
        }
        return ai;
    }

    /**
     * Get the app label of the package. If ApplicationInfo is null - returns a fallback label string.
     *
     * @param ai             package
     * @return The app's label
     */
    public static String getAppLabel(final PackageManager packageManager, final ApplicationInfo ai) {
        CharSequence label;
        if (ai == null) {
            label = FallbackLabels.unknownApp;
        } else {
            label = packageManager.getApplicationLabel(ai);
        }
        return (label != null) ? label.toString() : null;
    }


    /**
     * Returns the applications icon, or null if the package is not found.
     */
    public static Drawable getAppIcon(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return null;
    }

    /**
     * Returns the package names of apps that have a launcher activity.
     */
    public static List<String> getLaunchableAppPackages(Context context) {

        List<String> appPackages;

        if (AppFlags.queryLaunchableIntents) {
            long startTime = System.currentTimeMillis();

            PackageManager packageManager = context.getPackageManager();
            final Intent intentLauncher = new Intent(Intent.ACTION_MAIN);
            intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> appResolveInfos = packageManager.queryIntentActivities(intentLauncher, PackageManager.GET_META_DATA);

            appPackages = toUniquePackageNames(appResolveInfos);

            AppLog.verbose(tag, "Found ", appPackages.size(), " launchable apps in ", (System.currentTimeMillis() - startTime), " millis");
        } else {
            appPackages = getLaunchableAppPackagesFromShell(context);
        }

        return appPackages;
    }

    /**
     * Lists installed packages with "pm list packages" and keeps those that have a launcher activity.
     *
     * @return The launchable package names.
     */
    private static List<String> getLaunchableAppPackagesFromShell(Context context) {
        long startTime = System.currentTimeMillis();
        List<String> appPackages = new ArrayList<String>();

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolved;

        BufferedReader resultReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("pm list packages");
            resultReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = resultReader.readLine()) != null) {
                int packageSignIndex = line.indexOf(':');
                String packageName = line.substring(packageSignIndex + 1);
                intent.setPackage(packageName);
                resolved = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
                if (!CollectionUtils.isNullOrEmpty(resolved)) {
                    appPackages.add(packageName);
                }
            }

            // Waits for the process after its output has been fully read, so the read loop cannot
            // block on a full output pipe.
            process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultReader != null) {
                try {
                    resultReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Also closes the process's other streams.
            if (process != null) {
                process.destroy();
            }
        }
        AppLog.verbose(tag, "Found ", appPackages.size(), " launchable apps in ", (System.currentTimeMillis() - startTime), " millis");

        return appPackages;
    }

    /**
     * A package with several launcher activities appears once; the result order follows the hash
     * set, not the query.
     */
    private static ArrayList<String> toUniquePackageNames(List<ResolveInfo> infos) {
        final int size = infos.size();
        // Get rid of duplicates..
        HashSet<String> packageTemp = new HashSet<String>(size);

        for (int i = 0; i < size; ++i) {
            final String packageName = infos.get(i).activityInfo.packageName;
            if (!packageTemp.contains(packageName)) {
                packageTemp.add(packageName);
            }
        }

        final ArrayList<String> packages = new ArrayList<String>();
        packages.addAll(packageTemp);

        return packages;
    }

    /**
     * Returns the component of the activity which is currently on top of the stack.
     * This method is only for devices with API level < 21 (Lollipop)
     */
    public static ComponentName getTopActivity(Context context) {
        // Only usable in API level < 21 (Lollipop)
        if (AppFlags.isLollipopOrLater) {
            throw new RuntimeException("getRunningTasks is not supported in Lollipop");
        }

        ComponentName componentName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        componentName = taskInfo.get(0).topActivity;
        AppLog.debug(tag, "current Activity: " + componentName.getClassName());

        return componentName;
    }
}
