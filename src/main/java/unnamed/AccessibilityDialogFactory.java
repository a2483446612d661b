/*
 * Builds the dialog that asks the user to turn on an accessibility service. Its only button does
 * four things in order: it records in preferences that the user should be returned to the cleaner,
 * opens the system accessibility settings, closes the dialog and starts
 * AccessibilitySettingsService.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import me.everything.cleaner.R;
import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.services.AccessibilitySettingsService;

public class AccessibilityDialogFactory {
    private static final String TAG = AppLog.getTag(AccessibilityDialogFactory.class);

    public Dialog createDialog(final Context context) {

        LayoutInflater inflater = UiState.getInstance().getLayoutInflater();
        // The view is inflated with no root so it can be handed to the dialog builder, and the
        // lint warning about a null parent is suppressed for that reason.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.enable_accessibility_dialog_layout, null, false);

        return DialogBuilderFactory.createDialogBuilder(context)
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppLog.debug(TAG, "btn enable accessibility service clicked");
                        // This is stored before the settings screen opens, so the flag is already
                        // in place by the time the user comes back.
                        AppController.getInstance().getPreferences().putBoolean(Preferences.LifeCycle.RETURN_TO_CLEANER, true);
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        // NEW_TASK lets the settings screen start from a context that need not be
                        // an activity. NO_HISTORY keeps that screen out of the back stack once the
                        // user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                        AccessibilitySettingsService.start(context);
                    }

                }).create();
    }
}
