package unnamed;

import java.util.ArrayList;

import me.everything.cleaner.core.cleaner.AppInfo;

/**
 * The result of one scan: the apps found, apps to stop first.
 */
public class RunningAppsSnapshot {
    private final ArrayList<AppInfo> allApps;

    /**
     * The list is kept as passed, so changes made through getAllApps show through.
     */
    public RunningAppsSnapshot(ArrayList<AppInfo> allApps) {
        this.allApps = allApps;
    }

    public ArrayList<AppInfo> getAllApps() {
        return allApps;
    }

    /**
     * The apps not marked keep running.
     */
    public ArrayList<AppInfo> getVisibleApps() {
        // A new list is built on each call in allApps' order. Editing it leaves allApps unchanged.
        final ArrayList<AppInfo> visible = new ArrayList<AppInfo>();
        for (AppInfo app : allApps) {
            if (!app.isKeepRunning()) {
                visible.add(app);
            }
        }
        return visible;
    }
}
