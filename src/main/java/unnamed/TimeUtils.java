package unnamed;

public class TimeUtils {

    /**
     * Milliseconds to whole seconds.
     */
    public static long toTimestamp(long millis) {
        // Integer division truncates toward zero: 1999 ms gives 1 s, and -1999 ms gives -1 s.
        return millis / 1000;
    }
}
