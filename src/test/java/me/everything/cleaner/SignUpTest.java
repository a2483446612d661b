/*
 * Robolectric tests of first-run onboarding: the splash screen, the sign-up screen with its
 * account-selector dialog, and the confirm dialogs that lead on to the scan screen. Accounts are
 * added to the shadow AccountManager, then the shared AccountsCollector is told to collect again
 * so the selector can offer them. Tests drive views and dialogs with performClick and check layout
 * state, saved preferences and stats events.
 */
package me.everything.cleaner;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController.State;
import me.everything.cleaner.core.Preferences;
import unnamed.AccountsCollector;
import unnamed.AppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends CleanerTestBase {

    private void addAccountsAndCollect(String... names) throws Exception {
        final AccountsCollector accounts = AppController.getInstance().getAccounts();
        // The helper waits for the collector's first result before adding accounts. It then
        // collects again and waits until the list size matches the names given, for example two in
        // the cancel test.
        idleUntil(() -> accounts.getAccounts() != null);
        for (String name : names) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        }
        accounts.collect();
        idleUntil(() -> accounts.getAccounts().size() == names.length);
    }

    private CleanerActivity launchPastSplash() {
        CleanerActivity activity = launch();
        // A launch that is not activated must begin on SPLASH_SCREEN. After 3 s of simulated time
        // it must reach SIGN_UP_SCREEN.
        assertEquals(State.SPLASH_SCREEN, layoutState());
        idle(Duration.ofSeconds(3));
        assertEquals(State.SIGN_UP_SCREEN, layoutState());
        return activity;
    }

    @Test
    public void freshLaunchSignsUpAndReachesScanScreen() throws Exception {
        addAccountsAndCollect("user@example.com");
        CleanerActivity activity = launchPastSplash();

        // The first account shows in the selector; choosing it and OK saves it as the e-mail.
        activity.findViewById(R.id.account_selection).performClick();
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("user@example.com", shadowOf(accounts).getItems()[0].toString());
        shadowOf(accounts).clickOnItem(0);
        accounts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("user@example.com", prefs().getString(Preferences.Cleaner.EMAIL));

        // The sign-up click sets IS_SIGNED_UP at once, before any confirmation. IS_ACTIVATED and
        // the scan screen follow only after the confirm dialog's positive button and 100 ms.
        activity.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(prefs().getBoolean(Preferences.LifeCycle.IS_SIGNED_UP));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));

        assertTrue(prefs().getBoolean(Preferences.LifeCycle.IS_ACTIVATED));
        assertEquals(State.SCAN_SCREEN, layoutState());
        assertTrue(anyStat("details=user@example.com", "onboardingWalkthroughAction"));
        assertTrue(anyStat("screenname=cleaner policy", "type=continue"));
    }

    @Test
    public void okAfterACancelledChoiceKeepsThePreselectedAccount() throws Exception {
        addAccountsAndCollect("first@example.com", "second@example.com");
        CleanerActivity activity = launchPastSplash();

        activity.findViewById(R.id.account_selection).performClick();
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the second account and then pressing Cancel discards the pick. Reopening the
        // dialog and pressing OK without a pick keeps the first account, both in prefs and in the
        // account text view.
        shadowOf(accounts).clickOnItem(1);
        accounts.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        activity.findViewById(R.id.account_selection).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));

        assertEquals("first@example.com", prefs().getString(Preferences.Cleaner.EMAIL));
        assertEquals("first@example.com", ((TextView) activity.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void activatedLaunchSkipsTheSplash() {
        // Being activated before launch goes straight to SCAN_SCREEN with no splash and no idling.
        activate();
        launch();
        assertEquals(State.SCAN_SCREEN, layoutState());
    }

    @Test
    public void negativeButtonKeepsTheSignUpScreenAndPauseClosesTheDialog() {
        CleanerActivity activity = launchPastSplash();

        // No thanks opens a confirm dialog without setting IS_SIGNED_UP. Its negative button
        // closes the dialog, and the app stays on the sign-up screen without activating.
        activity.findViewById(R.id.btn_no_thanks).performClick();
        assertFalse(prefs().getBoolean(Preferences.LifeCycle.IS_SIGNED_UP));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(confirm.isShowing());
        assertEquals(State.SIGN_UP_SCREEN, layoutState());
        assertFalse(prefs().getBoolean(Preferences.LifeCycle.IS_ACTIVATED));

        activity.findViewById(R.id.btn_sign_up).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // Pausing the activity dismisses the sign-up confirm dialog that is still showing.
        lastController().pause();
        assertFalse(again.isShowing());
    }

    @Test
    public void withNoAccountsTheSelectorDialogStaysClosed() throws Exception {
        // The test waits for the collector's result with no accounts added. The selector then has
        // nothing to offer and no dialog is created, so the latest alert dialog is null.
        idleUntil(() -> AppController.getInstance().getAccounts().getAccounts() != null);
        CleanerActivity activity = launchPastSplash();
        activity.findViewById(R.id.account_selection).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
