package unnamed;

/**
 * Plain text rather than a string resource, so it does not follow the device language.
 */
public class FallbackLabels {
    /**
     * Label of a package that has no ApplicationInfo.
     */
    public static final String unknownApp = "Unknown app";
}
