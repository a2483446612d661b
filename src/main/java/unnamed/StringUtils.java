package unnamed;

public class StringUtils {
    public static final String EMPTY = "";

    /**
     * Treats null the same as an empty string.
     */
    public static boolean isEmpty(String s) {
        // A string of only whitespace counts as non-empty.
        return s == null || s.length() == 0;
    }
}
