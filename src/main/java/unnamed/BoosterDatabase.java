/*
 * Adds a lazily built singleton, seed rows and background writes to the package table. When the
 * table is first created, one fixed set of packages is stored as hidden and another as kept
 * running. Reads through fillAppInfos run on the caller's thread. saveAppInfos and saveAppInfo
 * queue their writes on a dedicated handler thread, so the writes run one at a time in the order
 * they were posted.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import me.everything.cleaner.core.cleaner.AppInfo;

/**
 * Keeps track of apps in DB.
 */
public class BoosterDatabase extends PackageDatabase {

    private static volatile BoosterDatabase instance = null;
    private HandlerThread dbThread;
    private Handler dbHandler;

    /**
     * This class is a singleton; use this function rather than the constructor
     */
    public static BoosterDatabase getInstance(Context context) {
        // Double-checked locking; the field is volatile, so no thread sees a partly built instance.
        if (instance == null) {
            synchronized (BoosterDatabase.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton does not hold on to
                    // whichever activity or service asked for it first.
                    instance = new BoosterDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public BoosterDatabase(Context context) {
        super(context);
        // Started once per instance and never quit here; dbHandler posts every background write to
        // its looper.
        dbThread = new HandlerThread("booster_db_thread");
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // Runs after super.onCreate, which both creates the table and stores db as the writable
        // handle. The seed writes then go through that same handle instead of reopening the
        // database while it is still being created.
        insertDefaultPackages();

    }

    private void insertDefaultPackages() {
        addHiddenPackage("me.everything.launcher");
        addHiddenPackage("me.everything.mole");
        addHiddenPackage("me.everything.cleaner");
        addHiddenPackage("me.everything.backstage");
        addHiddenPackage("me.everything.launcher.notification");
        addHiddenPackage("com.google.android.gms");
        addHiddenPackage("com.android.settings");
        addHiddenPackage("com.samsung.helphub");
        addHiddenPackage("com.sec.kidsplat.installer");
        addHiddenPackage("com.android.systemui");
        addHiddenPackage("com.sec.android.inputmethod");

        addKeepRunningPackage("com.android.voicedialer");
        addKeepRunningPackage("com.android.mms");
        addKeepRunningPackage("com.google.android.googlequicksearchbox");
        addKeepRunningPackage("com.touchtype.swiftkey");

    }

    private void addHiddenPackage(String packageName) {
        AppInfo info = new AppInfo(packageName);
        info.setHidden(true);
        // storeAppInfo passes a termination time of -1, which leaves last_termination_time out of
        // the seeded row.
        super.storeAppInfo(info);
    }

    private void addKeepRunningPackage(String packageName) {
        AppInfo info = new AppInfo(packageName);
        info.setKeepRunning(true);
        super.storeAppInfo(info);
    }

    /**
     * Fills each AppInfo in place with one query per package, and adds a row for any package not
     * yet stored.
     */
    public void fillAppInfos(ArrayList<AppInfo> installedPackages) {
        for (int i = 0; i < installedPackages.size(); i++) {
            loadAppInfo(installedPackages.get(i));
        }
    }

    public void saveAppInfos(final List<AppInfo> appInfos) {
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                // One timestamp is taken per batch, so every app saved in the same call records
                // the same termination time.
                long lastTerminationTime = System.currentTimeMillis();
                for (int i = 0, size = appInfos.size(); i < size; i++) {
                    replaceAppInfo(appInfos.get(i), lastTerminationTime);
                }
            }
        });
    }

    public void saveAppInfo(final AppInfo info) {
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                // Updates only the keep_running column of the row whose id the info carries; if
                // that id matches no row, nothing is written.
                setBooleanValue(info.getAppId(), "keep_running", info.isKeepRunning());
            }
        });
    }
}
