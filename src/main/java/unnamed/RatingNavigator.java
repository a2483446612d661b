/*
 * Opens the running app's own listing through a market URI built from its package name.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RatingNavigator {

    /**
     * The app's page in the store.
     */
    public static void openStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
