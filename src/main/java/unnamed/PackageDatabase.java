/*
 * Stores one row per package in a SQLite table: its id, last termination time and memory, and its
 * hidden and keep-running flags, with the flags kept as 0 and 1. loadAppInfo copies a stored row
 * into an AppInfo or creates a row for it. replaceAppInfo writes a whole AppInfo back, and
 * setBooleanValue changes one flag by id. The readable and writable handles are cached after first
 * use and shared by these methods until closeDatabases drops them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import me.everything.cleaner.core.cleaner.AppInfo;

/**
 * DB for saving package infos
 * 
 */
class PackageDatabase extends SQLiteOpenHelper {

    private static final String LOG_TAG = AppLog.getTag(PackageDatabase.class);

    protected SQLiteDatabase readableDb, writableDb;
    /**
     * Assigned by subclasses; this class itself never reads it.
     */
    protected Handler mainHandler;

    public PackageDatabase(Context context) {
        // Schema version 1. Raising it sends an existing database through onUpgrade, which drops
        // every stored row.
        super(context, "evme_booster.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.debug(LOG_TAG, "creating table");
        db.execSQL("create table IF NOT EXISTS packages"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT, package VARCHAR NOT NULL,"
                + "last_termination_time INTEGER,last_termination_pss INTEGER,hidden INTEGER DEFAULT 0,"
                + "keep_running INTEGER DEFAULT 0)");
        // Kept so that writes made during creation, such as a subclass's onCreate, use this
        // already open handle.
        writableDb = db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Opened once and reused; the cached handle stays until closeDatabases clears it.
        readableDb = readableDb == null ? super.getReadableDatabase() : readableDb;
        return readableDb;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        writableDb = writableDb == null ? super.getWritableDatabase() : writableDb;
        return writableDb;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVer) {
        AppLog.warn(LOG_TAG, "Upgrading database from version " + old + " to " + newVer + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS packages");
        onCreate(db);
    }

    public void closeDatabases() {
        // Either handle may never have been opened.
        if (readableDb != null) {
            readableDb.close();
        }
        if (writableDb != null) {
            writableDb.close();
        }
        // Cleared so that the next get call opens fresh handles instead of returning closed ones.
        readableDb = writableDb = null;
    }

    protected void loadAppInfo(final AppInfo info) {

        String packageName = info.getPackageName();

        // Matches on package name only; when several rows share the name, only the first one
        // returned is used.
        Cursor cursor = getReadableDatabase().query("packages", new String[]{"id", "last_termination_time", "last_termination_pss",
                "keep_running", "hidden"}, "package" + "=?", new String[]{packageName}, null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            int appIdI = cursor.getColumnIndex("id");
            int lastTerminationTimeI = cursor.getColumnIndex("last_termination_time");
            int lastTerminationPssI = cursor.getColumnIndex("last_termination_pss");
            int keepRunningI = cursor.getColumnIndex("keep_running");
            int hiddenI = cursor.getColumnIndex("hidden");
            long appId = cursor.getInt(appIdI);
            // A NULL column reads back as 0 through getLong and getInt, so a row never given a
            // termination time yields 0.
            long lastTerminationTime = cursor.getLong(lastTerminationTimeI);
            int lastTerminationPss = cursor.getInt(lastTerminationPssI);
            boolean keepRunning = readBoolean(cursor, keepRunningI);
            boolean hidden = readBoolean(cursor, hiddenI);

            info.setAppId(appId);
            info.setLastTerminationTime(lastTerminationTime);
            info.setLastTerminationPss(lastTerminationPss);
            info.setKeepRunning(keepRunning);
            info.setHidden(hidden);
            AppLog.verbose(LOG_TAG, "<<< fillInfo [packageName: ", packageName, " id: ", appId, "]");
        } else {
            // no entry yet: insert one and only take over its new id
            long appId = insertPackage(packageName);
            // If the insert failed, insertPackage returned -1, and that becomes the app id.
            info.setAppId(appId);
            AppLog.verbose(LOG_TAG, "<<< fillInfo [packageName: ", packageName, " id: ", appId, "]");
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    protected long insertPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        AppLog.verbose(LOG_TAG, ">>> insertAppEntry [", packageName, "]");

        // insert returns the new row id, or -1 on failure.
        return getWritableDatabase().insert("packages", null, values);
    }

    protected void setBooleanValue(long appId, String key, boolean boolValue) {
        ContentValues nextCv = new ContentValues();
        nextCv.put(key, boolValue);
        boolean success = false;
        // update returns the number of rows changed, so success stays false when no row has this
        // id.
        int update = getWritableDatabase().update("packages", nextCv, "id" + "=?", new String[]{String.valueOf(appId)});
        if (update > 0) {
            success = true;
        }
        AppLog.verbose(LOG_TAG, ">>> setValue [", key, ": ", boolValue, "] ", success);
    }

    public void storeAppInfo(AppInfo info) {
        // A time of -1 is not positive, so the stored row gets no termination time.
        replaceAppInfo(info, -1);
    }

    protected boolean replaceAppInfo(AppInfo info, long lastTerminationTime) {
        String packageName = info.getPackageName();

        ContentValues contentValues = new ContentValues();

        // An id of 0 or less is left out, and replace then adds a new row with a fresh
        // autoincrement id; a positive id replaces the row that has that id.
        putOptionalLong(contentValues, "id", info.getAppId());
        contentValues.put("package", packageName);
        contentValues.put("last_termination_pss", info.getTotalPss());
        putOptionalLong(contentValues, "last_termination_time", lastTerminationTime);
        putBooleanAsInt(contentValues, "keep_running", info.isKeepRunning());
        putBooleanAsInt(contentValues, "hidden", info.isHidden());

        // replace deletes any row whose id conflicts and inserts this one. Columns left out of
        // contentValues therefore end up at their defaults, not at their old values.
        long rowId = getWritableDatabase().replace("packages", null, contentValues);
        // replace returns -1 on failure.
        boolean success = rowId != -1;
        AppLog.verbose(LOG_TAG, ">>> storeAppInfo [", packageName, "] ", success);
        return success;
    }

    private void putOptionalLong(ContentValues contentValue, String key, long value) {
        // Zero and negative values count as absent, so nothing is put for them.
        if (value > 0) {
            contentValue.put(key, value);
        }
    }

    private boolean readBoolean(Cursor cursor, int booleanValColumn) {
        // Any value other than 1, including 0 and NULL, reads as false.
        return cursor.getInt(booleanValColumn) == 1;
    }

    private void putBooleanAsInt(ContentValues contentValue, String key, boolean value) {
        contentValue.put(key, value ? 1 : 0);
    }
}
