/*
 * Keeps a one-table SQLite log of stopped package names, appended to after cleaning runs, read in
 * insertion order and emptied by the daily report. One instance is built on the application
 * context, and every access method is synchronized on it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import me.everything.cleaner.core.cleaner.AppInfo;

/**
 * The packages stopped since the last daily report.
 */
public class StatsStore extends SQLiteOpenHelper {

    private static StatsStore instance;

    private StatsStore(Context context) {
        // Database version 1; onCreate builds the table the first time the file is opened.
        super(context, "cleaner_stats.db", null, 1);
    }

    public static synchronized StatsStore getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the long-lived singleton does not hold on to an
            // activity.
            instance = new StatsStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stopped_packages (id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addApps(List<AppInfo> apps) {
        final SQLiteDatabase db = getWritableDatabase();
        // One insert per app with no transaction, so a package stopped in two runs appears twice;
        // an empty list writes nothing.
        for (AppInfo app : apps) {
            final ContentValues values = new ContentValues();
            values.put("package", app.getPackageName());
            db.insert("stopped_packages", null, values);
        }
    }

    public synchronized List<String> getPackages() {
        final List<String> packages = new ArrayList<String>();
        final Cursor cursor = getReadableDatabase().query("stopped_packages", new String[]{"package"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    public synchronized void clear() {
        getWritableDatabase().delete("stopped_packages", null, null);
    }
}
