package unnamed;

/**
 * Constants rather than string resources, so they do not follow the device language.
 */
public class StringConstants {
    /**
     * Text sent in place of a missing list.
     */
    public static final String DEFAULT_VALUE = "N/A";
}
