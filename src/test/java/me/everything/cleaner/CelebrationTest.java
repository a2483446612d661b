/*
 * Tests the celebration screen that the cleaner activity opens in the CELEBRATION_SCREEN state. It
 * covers the memory figures drawn from the launch intent's extras and the rating dialog that
 * appears a few seconds later. Each test launches through celebrate, then moves the main looper's
 * clock with idle to reach or pass the dialog's delay. rateUs looks the dialog up by its fragment
 * tag and rate sets stars on its bar. The tests then check the stored rating, the store or
 * feedback intent that was started, and the stats that were sent.
 */
package me.everything.cleaner;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController.State;
import me.everything.cleaner.core.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CelebrationTest extends CleanerTestBase {

    /**
     * The app is marked activated before launch. The extras carry memory cleared in MB, used
     * memory and a fraction; the fraction 0.45 is what the screen must show as "45% memory".
     */
    private CleanerActivity celebrate(float memoryCleared) {
        activate();
        Intent intent = new Intent(app, CleanerActivity.class)
                .putExtra("extraState", State.CELEBRATION_SCREEN.name())
                .putExtra("extraMemoryCleared", memoryCleared)
                .putExtra("extraUsedMemory", 900f)
                .putExtra("extraMemoryPercentage", 0.45f);
        return launch(intent);
    }

    /**
     * Returns null until the fragment has been added, so a test can assert that the dialog has not
     * appeared yet.
     */
    private static Dialog rateUs(CleanerActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(
                "ev.CelebrationScreen");
        return fragment == null ? null : fragment.getDialog();
    }

    private static void rate(Dialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
    }

    @Test
    public void celebrationShowsTheMemoryFreedThenAsksForARating() {
        // 150.4 MB cleared must appear as whole megabytes, "150 MB".
        CleanerActivity activity = celebrate(150.4f);
        assertEquals(State.CELEBRATION_SCREEN, layoutState());
        assertEquals("150 MB", ((TextView) activity.findViewById(R.id.memory)).getText().toString());
        assertEquals("45% memory", ((TextView) activity.findViewById(R.id.mem_info_unavailable_percentage)).getText().toString());

        // At two seconds the dialog is absent and at four it is showing, so its delay falls
        // between the two.
        idle(Duration.ofSeconds(2));
        assertNull(rateUs(activity));
        idle(Duration.ofSeconds(2));
        Dialog dialog = rateUs(activity);
        assertTrue(dialog.isShowing());
        // The seen flag is set once the dialog shows; pausingBeforeTheDialogCancelsIt checks that
        // it stays unset when the dialog never shows.
        assertTrue(prefs().getBoolean(Preferences.Cleaner.SEEN_RATE_US_IN_CELEBRATION));

        // Five stars leads to the store page; fewerThanFourStarsOpenFeedback covers three stars,
        // which opens feedback instead.
        rate(dialog, 5);
        idle(Duration.ofMillis(100));
        assertEquals(5, prefs().getInt(Preferences.Cleaner.LAST_RATING));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=me.everything.cleaner", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(anyStat("screenname=rate us", "action=rate", "details=5"));
    }

    @Test
    public void sparksStopTwinklingOnceTheScreenIsGone() {
        View spark = celebrate(150f).findViewById(R.id.sparks3);
        // Four seconds lets the sparks start their animation before the activity is destroyed;
        // assertStill then requires 1.7 s with no change in scale or alpha.
        idle(Duration.ofSeconds(4));
        lastController().pause().stop().destroy();
        idle(Duration.ofSeconds(4));
        assertStill(spark);
    }

    @Test
    public void fewerThanFourStarsOpenFeedback() {
        CleanerActivity activity = celebrate(150f);
        idle(Duration.ofSeconds(4));
        // Three stars is below four, so a mail intent with the Feedback subject is started instead
        // of the store page.
        rate(rateUs(activity), 3);

        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:support@example.com", feedback.getDataString());
        assertEquals("Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(3, prefs().getInt(Preferences.Cleaner.LAST_RATING));
    }

    @Test
    public void savedRatingKeepsTheDialogAway() {
        // A rating already stored, here 4, must keep the dialog from showing even five seconds
        // after launch.
        prefs().putInt(Preferences.Cleaner.LAST_RATING, 4);
        CleanerActivity activity = celebrate(150f);
        idle(Duration.ofSeconds(5));
        assertNull(rateUs(activity));
    }

    @Test
    public void pausingBeforeTheDialogCancelsIt() {
        CleanerActivity activity = celebrate(150f);
        idle(Duration.ofSeconds(1));
        // Pausing at one second, before the dialog's delay, must keep the dialog away for good and
        // leave the seen flag false.
        lastController().pause();
        idle(Duration.ofSeconds(4));
        assertNull(rateUs(activity));
        assertFalse(prefs().getBoolean(Preferences.Cleaner.SEEN_RATE_US_IN_CELEBRATION));
    }

    @Test
    public void noMemoryClearedHidesTheMemoryText() {
        // With 0 MB cleared, both the amount and its subtitle are GONE rather than showing "0 MB".
        CleanerActivity activity = celebrate(0f);
        assertEquals(View.GONE, activity.findViewById(R.id.memory).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.memory_subtitle).getVisibility());
    }
}
