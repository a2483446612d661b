/*
 * Reads string resources from another installed package by name, through the Resources of one of
 * its activities. initialize must succeed before getStringByName is used, since lookups go through
 * the resources object it sets; isInitialized reports whether it did.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * ResourcesCompat tied to external package. Used to extract resources for external dialogs (e.g. InstalledAppDetails()).
 * Reads string resources from another installed package, looked up by name.
 */
public class ExternalResources {

    private static final String TAG = AppLog.getTag(ExternalResources.class);
    private Resources resources;
    private boolean initialized = false;
    private String packageName;

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context, String packageName, String className) {
        try {
            AppLog.debug(TAG, "Initializing resources. [packageName: ", packageName, " className: ", className, "]");
            this.packageName = packageName;
            // The class name is appended to the package name. With package com.android.settings
            // and class name .InstalledAppDetails, the activity looked up is
            // com.android.settings.InstalledAppDetails.
            final ComponentName cn = new ComponentName(packageName, packageName + className);
            resources = context.getPackageManager().getResourcesForActivity(cn);
            initialized = true;
            AppLog.info(TAG, "ResourcesCompat initialized successfully");
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error(TAG, "Could not create Resources file for InstalledAppDetails activity");
            // A failed lookup marks the helper as not initialized but leaves any earlier resources
            // object in place.
            initialized = false;
        }
    }

    public String getStringByName(String name) {
        String extracted = null;
        int id = getResourceId(name);

        // getIdentifier returns 0 when no string of that name exists, so an unknown name gives
        // null rather than an exception.
        if (id > 0) {
            extracted = resources.getString(id);
        }
        AppLog.verbose(TAG, "getString(", name, "[resId: ", id, "]) = ", extracted);
        return extracted;
    }

    private int getResourceId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }

}
