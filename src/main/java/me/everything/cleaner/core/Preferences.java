/*
 * Wraps one private SharedPreferences file in typed accessors, keyed by enum constants that each
 * carry a stored key string and a default value. Each getter passes the key's default to the
 * matching SharedPreferences read, and each setter writes one value through an editor with apply.
 */
package me.everything.cleaner.core;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringUtils;

public class Preferences {

    /**
     * The field is static, so every instance shares the handle set by the most recent constructor;
     * a Preferences must be constructed before any read or write.
     */
    private static SharedPreferences sharedPreferences;

    public Preferences(final Context context) {
        // MODE_PRIVATE limits the "CleanerPreferences" file to this app.
        this.sharedPreferences = context.getSharedPreferences("CleanerPreferences", Context.MODE_PRIVATE);
    }

    /**
     * The default is cast to the getter's type, so the key needs a default of that type; for
     * example, getString(Cleaner.LAST_CLEAN_TIME) throws ClassCastException on its Long default.
     */
    public String getString(final PreferenceKey key) {
        //noinspection ConstantConditions
        return sharedPreferences.getString(key.getKey(), (String) key.getDefaultValue());
    }

    public void putString(final PreferenceKey key, final String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        sharedPreferences
                .edit()
                .putString(key.getKey(), value)
                .apply();
    }

    public boolean getBoolean(final PreferenceKey key) {
        //noinspection ConstantConditions
        return sharedPreferences.getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
    }

    public void putBoolean(final PreferenceKey key, final boolean value) {
        sharedPreferences
                .edit()
                .putBoolean(key.getKey(), value)
                .apply();
    }

    public int getInt(final PreferenceKey key) {
        //noinspection ConstantConditions
        return sharedPreferences.getInt(key.getKey(), (Integer) key.getDefaultValue());
    }

    public void putInt(final PreferenceKey key, final int value) {
        sharedPreferences
                .edit()
                .putInt(key.getKey(), value)
                .apply();
    }

    public long getLong(final PreferenceKey key) {
        //noinspection ConstantConditions
        return sharedPreferences.getLong(key.getKey(), (Long) key.getDefaultValue());
    }

    public void putLong(final PreferenceKey key, final long value) {
        sharedPreferences
                .edit()
                .putLong(key.getKey(), value)
                .apply();
    }

    public void putFloat(final PreferenceKey key, final float  value) {
        sharedPreferences
                .edit()
                .putFloat(key.getKey(), value)
                .apply();
    }

    /**
     * getKey is the string stored on disk; the runtime type of getDefaultValue decides which
     * getter can read the key.
     */
    public interface PreferenceKey {
        public String getKey();
        public Object getDefaultValue();
    }

    public enum LifeCycle implements PreferenceKey {
        /**
         * Defaults apply until a value is written. Saved data is identified by these strings, not
         * by the constant names, so changing a string leaves any value already saved under the old
         * string unread.
         */
        IS_ACTIVATED("is_activated", false),
        IS_SIGNED_UP("is_signed_up", false),
        RETURN_TO_CLEANER("return_to_cleaner", false);

        private final String mKey;
        private final Object mValue;

        private LifeCycle(final String key, final Object value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public String getKey() {
            return mKey;
        }

        @Override
        public Object getDefaultValue() {
            return mValue;
        }
    }

    public enum Cleaner implements PreferenceKey {
        DEVICE_ID("device_id", StringUtils.EMPTY),
        EMAIL("email", StringUtils.EMPTY),
        /**
         * Typed defaults: LAST_CLEAN_TIME and DAILY_REPORT_TIME need getLong, and LAST_RATING
         * needs getInt; while unset, each reads as -1.
         */
        LAST_CLEAN_TIME("last_clean_time", -1L),
        LAST_CLEAN_FINAL_USED_MEMORY_AMOUNT("last_clean_unused_memory_amount", -1F),
        LAST_RATING("last_rating", -1),
        SEEN_RATE_US_IN_CELEBRATION("seen_rate_us_in_celebration", false),
        DAILY_REPORT_TIME("daily_report_time", -1L);

        private final String mKey;
        private final Object mValue;

        private Cleaner(final String key, final Object value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public String getKey() {
            return mKey;
        }

        @Override
        public Object getDefaultValue() {
            return mValue;
        }
    }

}
