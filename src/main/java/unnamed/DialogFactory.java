/*
 * Builds the sign-up confirmation dialog on the context UiState holds, leaving both button actions
 * to the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import me.everything.cleaner.R;

public class DialogFactory {

    /**
     * The sign-up confirmation, on the attached activity.
     */
    public static Dialog createConfirmDialog(DialogInterface.OnClickListener positive,
                                             DialogInterface.OnClickListener negative) {
        // UiState's context is the attached activity and is null after UiState.release, so this is
        // meant to be called while CleanerActivity is attached.
        return DialogBuilderFactory.createDialogBuilder(UiState.getInstance().getContext())
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.confirm_message)
                .setPositiveButton(R.string.continue_action, positive)
                .setNegativeButton(R.string.cancel_action, negative)
                .create();
    }
}
