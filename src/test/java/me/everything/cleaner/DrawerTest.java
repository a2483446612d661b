/*
 * Tests the cleaner activity's navigation drawer and back key. This covers the version label,
 * opening the drawer from the toolbar with its menuShow stat, each menu entry's started intent or
 * dialog together with its menuAction stat, the translate entry's visibility by locale, and the
 * confirmation before leaving on back. pick runs a menu item as a tap would and waits half a
 * second.
 */
package me.everything.cleaner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.everything.cleaner.activities.CleanerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends CleanerTestBase {

    private static Menu menu(CleanerActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private static DrawerLayout drawer(CleanerActivity activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    private static void pick(CleanerActivity activity, int id) {
        // performIdentifierAction returns false when no item handles the id, so the assert also
        // proves the entry exists.
        assertTrue(menu(activity).performIdentifierAction(id, 0));
        idle(Duration.ofMillis(500));
    }

    @Test
    @Config(qualifiers = "fr")
    public void eachMenuEntryOpensItsPage() {
        activate();
        CleanerActivity activity = launch();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // The toolbar's button opens the drawer; once it has settled open, the menu counts as shown.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The drawer button is an ImageButton child of the toolbar; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle(Duration.ofSeconds(1));
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));
        // Closed and reopened without animation, and the menuShow stat is then expected once the
        // drawer has settled open.
        drawer(activity).closeDrawer(Gravity.START, false);
        drawer(activity).openDrawer(Gravity.START, false);
        assertTrue(anyStat("userEvent=menuShow"));

        pick(activity, R.id.email_support);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:support@example.com", email.getDataString());

        pick(activity, R.id.rate_us);
        // Rate us opens the same rating bar dialog that the celebration screen uses.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar));

        pick(activity, R.id.help_translate);
        assertEquals("https://translate.example.org/", shadowOf(app).getNextStartedActivity().getDataString());

        pick(activity, R.id.send_feedback);
        assertEquals("Feedback", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // The stat details differ from some menu ids: help_translate is sent as translate and
        // send_feedback as feedback.
        for (String action : new String[]{"email_support", "rate_us", "translate", "feedback"}) {
            assertTrue(action, anyStat("userEvent=menuAction", "details=" + action));
        }
    }

    @Test
    public void translateIsHiddenInTheDefaultLanguage() {
        activate();
        // In the default language the translate entry is hidden.
        assertFalse(menu(launch()).findItem(R.id.help_translate).isVisible());
    }

    @Test
    @Config(qualifiers = "de")
    public void translateIsShownInAnotherLanguage() {
        activate();
        assertTrue(menu(launch()).findItem(R.id.help_translate).isVisible());
    }

    @Test
    public void backAsksBeforeLeaving() {
        activate();
        CleanerActivity activity = launch();

        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the activity open; the positive one below makes it finish.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
