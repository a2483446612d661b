package unnamed;

import android.os.Build;

/**
 * Flags fixed for the process, mostly which platform APIs may be used.
 */
public class AppFlags {
    /**
     * Read once when the class loads. SDK_INT does not change while the process runs.
     */
    public static final boolean IS_JELLY_BEAN_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean useNewListenerApi = IS_JELLY_BEAN_OR_LATER;
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean queryLaunchableIntents = true;
}
