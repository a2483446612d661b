/*
 * Reads the display size from the window manager's default display. Width and height are each
 * cached in a static field on first read, so later calls return the first value even after a
 * rotation or with another context. getDisplayMetrics is not cached and queries the display every
 * time.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenMetrics {

    /**
     * Null means not read yet; once set, neither field is cleared.
     */
    private static Integer cachedWidth = null;
    private static Integer cachedHeight = null;

    public static int getScreenHeight(Context context) {
        if (cachedHeight != null) {
            return cachedHeight;
        }

        cachedHeight = getDisplayMetrics(context).heightPixels;
        return cachedHeight;
    }

    public static int getScreenWidth(Context context) {
        if (cachedWidth != null) {
            return cachedWidth;
        }

        cachedWidth = getDisplayMetrics(context).widthPixels;
        return cachedWidth;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        d.getMetrics(outMetrics);
        return outMetrics;
    }

}
