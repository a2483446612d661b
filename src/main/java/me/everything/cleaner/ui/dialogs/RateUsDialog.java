/*
 * Builds the rate-us dialog from a layout and fills the bar with the stored last rating. It logs a
 * view stat each time the dialog is created. Any change to the rating stores it as a whole number
 * and logs it. A rating of 4 or more opens the store and anything lower opens feedback, then the
 * dialog closes.
 */
package me.everything.cleaner.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import me.everything.cleaner.R;
import me.everything.cleaner.core.Preferences;

import unnamed.AppController;
import unnamed.ExternalNavigator;
import unnamed.RatingNavigator;
import unnamed.UiState;

/**
 * Asks the user for a rating; the chosen rating decides where the user is sent next.
 */
public class RateUsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = UiState.getInstance().getLayoutInflater();
        View layout = inflater.inflate(R.layout.rate_us_dialog, null, false);

        final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.rating_bar);
        final Preferences preferences = AppController.getInstance().getPreferences();

        setInitialRating(preferences, ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates the value. For example, 4.5 is stored and logged as 4 and
                // still opens the store, while 3.5 becomes 3 and opens feedback.
                preferences.putInt(Preferences.Cleaner.LAST_RATING, (int)rating);
                AppController.getInstance().getStatsSender().logRateUsAction((int)rating);
                // The test uses the raw float, not the truncated int, though both give the same
                // branch for ratings from 0 to 5.
                if (rating >= 4.0f){
                    RatingNavigator.openStore(getActivity());
                } else {
                    ExternalNavigator.sendFeedback(getActivity());
                }

                // Dismissing here means one change triggers one navigation and the dialog never
                // stays open after a rating.
                dismiss();
            }
        });
        builder.setView(layout);
        AppController.getInstance().getStatsSender().logRateUsView();
        return builder.create();
    }
	
	
	private void setInitialRating(Preferences preferences, RatingBar ratingBar){
        int lastSavedRating = preferences.getInt(Preferences.Cleaner.LAST_RATING);
        // Only a positive stored rating is applied. A stored -1, which CelebrationScreen treats as
        // never rated, or 0 leaves the bar at its layout default.
        if (lastSavedRating > 0){
            ratingBar.setProgress(lastSavedRating);
        }
    }
	
	
}
