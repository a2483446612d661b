/*
 * Wraps android.util.Log behind one static switch. It builds tags from class names with a prefix
 * and a 40-character budget, and builds messages by appending the extra arguments to the text.
 */
package unnamed;

import android.util.Log;

public class AppLog {
    private static final int evPrefixLength = "ev.".length();
    private static final int discoPrefixLength = "disco.".length();

    /**
     * Every level method logs only while this is true.
     */
    private static boolean enabled = true;

    /**
     * A name longer than 40 minus prefixLength is cut to one less than that. For example, with
     * "ev." (3) a 40-character name becomes 36 characters, 39 with the prefix, while names of up
     * to 37 characters stay whole.
     */
    public static String concatTruncated(String s, String prefix, int prefixLength) {

        if (s.length() > (40 - prefixLength)) {
            //Truncate
            s = s.substring(0, (40 - prefixLength) - 1);
            return prefix + s;
        } else {
            return prefix + s;
        }
    }

    public static String getTag(Class<?> clazz) {
        String className = clazz.getSimpleName();
        // getName gives the fully qualified name, which is used here only for the package test.
        final String packageName = clazz.getName();
        // Classes of the discovery SDK get their own prefix
        if ((packageName != null) && (packageName.startsWith("me.everything.discovery"))) {
            className = concatTruncated(className, "disco.", discoPrefixLength);
        } else {
            className = concatTruncated(className, "ev.", evPrefixLength);
        }
        return className;
    }

    /**
     * Arguments are appended with no separators, e.g. ("Found ", 3, " apps") gives "Found 3 apps".
     * A null args array leaves s unchanged.
     */
    private static String formatMessage(String s, Object[] args) {
        if (args != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(s);
            for (int i = 0; i < args.length; i++) {
                sb.append(args[i]);
            }
            s = sb.toString();
        }
        return s;
    }

    public static void verbose(String tag, String s, Object ... args) {
        if (enabled) {
            Log.v(tag, formatMessage(s, args));
        }
    }

    public static void debug(String tag, String s, Object ... args) {
        if (enabled) {
            Log.d(tag, formatMessage(s, args));
        }
    }

    public static void info(String tag, String s, Object ... args) {
        if (enabled) {
            Log.i(tag, formatMessage(s, args));
        }
    }

    public static void warn(String tag, String s, Object ... args) {
        if (enabled) {
            Log.w(tag, formatMessage(s, args));
        }
    }

    public static void error(String tag, String s, Object ... args) {
        if (enabled) {
            Log.e(tag, formatMessage(s, args));
        }
    }
}
