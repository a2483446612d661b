/*
 * Opens the page named by the translation_url string resource with an ACTION_VIEW intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import me.everything.cleaner.R;

public class TranslationHelper {

    public static void openTranslation(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.translation_url))));
    }
}
