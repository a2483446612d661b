/*
 * Starts activities outside the app: a mailto intent to the support address taken from resources,
 * with or without the feedback subject. It also shows a yes/no dialog that can finish the given
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import me.everything.cleaner.R;

/**
 * Leaves the app: support and feedback e-mails, and the exit prompt.
 */
public class ExternalNavigator {

    public static void openEmailSupport(Activity activity) {
        // Needs an app that handles ACTION_SENDTO with a mailto URI; without one, the platform's
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(emailIntent(activity));
    }

    public static void sendFeedback(Activity activity) {
        final Intent intent = emailIntent(activity);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        activity.startActivity(intent);
    }

    private static Intent emailIntent(Activity activity) {
        // ACTION_SENDTO with a mailto URI is the form that offers only e-mail apps; the address
        // comes from the support_email resource.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
    }

    /**
     * Yes finishes the activity, no closes the dialog.
     */
    public static void showExitPrompt(final Activity activity) {
        DialogBuilderFactory.createDialogBuilder(activity)
                .setMessage(R.string.exit_prompt)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
