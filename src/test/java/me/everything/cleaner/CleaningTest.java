/*
 * Tests the cleanup run from end to end: a scan of fake apps, the clean button, the overlay, then
 * the accessibility service clicking Force stop and OK on each app's Settings page, ending with
 * the celebration intent. Settings pages are simulated by showWindow, which hands the service a
 * window-state event whose root holds the given nodes. nextSettingsPage and nextCleanerActivity
 * drain the queue of started activities, discarding intents that don't match, so each call
 * consumes what came before it. Further tests cover the service being off, greyed buttons, the
 * overlay's stop button and the screen turning off mid-run.
 */
package me.everything.cleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController.State;
import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.services.AccessibilitySettingsService;
import me.everything.cleaner.services.CleanerAccessibilityService;
import me.everything.cleaner.ui.views.TerminatorOverlay;
import unnamed.StatsStore;
import unnamed.TerminatorController;
import unnamed.UiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CleaningTest extends CleanerTestBase {

    /**
     * Created on the first showWindow and kept for the rest of the test, so every window reaches
     * the same service instance.
     */
    private CleanerAccessibilityService service;

    /** Two apps running, the scan done and its list in. */
    private CleanerActivity scanned() throws Exception {
        // Memory is given in KB: Small uses 20 MB and Big 60 MB. The tests expect Big's page to
        // open first.
        runApp("com.example.small", "Small", 101, 20 * 1024);
        runApp("com.example.big", "Big", 102, 60 * 1024);
        activate();
        CleanerActivity activity = launch();
        // The snapshot comes from a background thread, so idleUntil waits for it. Ten more seconds
        // then lets the scan screen's animations settle.
        idleUntil(() -> UiState.getInstance().getRunningApps().getSnapshot() != null);
        idle(Duration.ofSeconds(10));
        return activity;
    }

    /** Clean, then the overlay comes in and the first app's page opens. */
    private void clean(CleanerActivity activity) {
        // Two seconds covers the overlay coming in and the first Settings page being started.
        activity.findViewById(R.id.btn_clean).performClick();
        idle(Duration.ofSeconds(2));
        assertEquals(State.CLEANING_OVERLAY, layoutState());
        assertNotNull(TerminatorController.getCurrent());
    }

    /**
     * Reads the package name from the details intent's data URI. Because non-matching intents are
     * consumed, null means no page was opened after the previous call.
     */
    private String nextSettingsPage() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
                return intent.getData().getSchemeSpecificPart();
            }
        }
        return null;
    }

    private Intent nextCleanerActivity() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents such as the Settings pages have no component, so they are checked
            // for null first.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CleanerActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Clickable and with text, like a Settings button. A false enabled flag makes the node a label
     * or a greyed-out button.
     */
    private static AccessibilityNodeInfo node(String text, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setEnabled(enabled);
        node.setClickable(true);
        return node;
    }

    /** Shows the service a Settings window holding the nodes under a root. */
    private void showWindow(AccessibilityNodeInfo... children) {
        if (service == null) {
            service = Robolectric.setupService(CleanerAccessibilityService.class);
        }
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        // The same root is both the active window's root and the event's source, since the service
        // may read either.
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /** Force stop on the app's page (which shows its name, as Settings does), then OK. */
    private void stopOnPage(String appName) {
        AccessibilityNodeInfo forceStop = node("Force stop", true);
        showWindow(node(appName, false), forceStop);
        assertTrue(clicked(forceStop));
        AccessibilityNodeInfo ok = node("OK", true);
        showWindow(ok);
        assertTrue(clicked(ok));
    }

    private TerminatorOverlay overlay() {
        // The overlay is added through the window manager, not the activity, so it is found among
        // Robolectric's window views.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view instanceof TerminatorOverlay) {
                return (TerminatorOverlay) view;
            }
        }
        return null;
    }

    @Test
    public void cleanStopsEachAppAndOpensTheCelebration() throws Exception {
        enableAccessibilityService();
        CleanerActivity activity = scanned();
        // Scan-time intents are dropped, so the first nextSettingsPage call sees only the
        // cleanup's pages.
        shadowOf(app).clearNextStartedActivities();
        clean(activity);
        assertNotNull(overlay());

        assertEquals("com.example.big", nextSettingsPage());
        stopOnPage("Big");
        assertEquals("com.example.small", nextSettingsPage());
        stopOnPage("Small");
        idle(Duration.ofSeconds(1));

        assertNull(TerminatorController.getCurrent());
        Intent celebration = nextCleanerActivity();
        assertEquals(State.CELEBRATION_SCREEN.name(), celebration.getStringExtra("extraState"));
        // 80 MB is Big's 60 plus Small's 20. Used memory 1024 and fraction 0.5 follow from
        // runProcess's 2048 MB total and 1024 MB available.
        assertEquals(80f, celebration.getFloatExtra("extraMemoryCleared", 0), 0.01);
        assertEquals(1024f, celebration.getFloatExtra("extraUsedMemory", 0), 0.01);
        assertEquals(0.5f, celebration.getFloatExtra("extraMemoryPercentage", 0), 0.01);
        assertNull(overlay());

        assertEquals(List.of("com.example.big", "com.example.small"), StatsStore.getInstance(app).getPackages());
        assertTrue(prefs().getLong(Preferences.Cleaner.LAST_CLEAN_TIME) > 0);
        assertTrue(anyStat("type=cleanup", "action=start", "stopped_packages={com.example.big,com.example.small}"));
        assertTrue(anyStat("type=cleanup", "action=complete", "stopped_packages={com.example.big,com.example.small}"));

        // Stopped apps stay out of a scan within five minutes.
        idleUntil(() -> {
            UiState.getInstance().getRunningApps().refresh();
            idleUntil(() -> UiState.getInstance().getRunningApps().getSnapshot() != null);
            return UiState.getInstance().getRunningApps().getSnapshot().getAllApps().isEmpty();
        });
    }

    @Test
    public void serviceOffAsksForItThenReturnsAndStartsTheCleanup() throws Exception {
        // The service is not enabled, so clicking clean shows the dialog asking for it instead of
        // starting the run.
        CleanerActivity activity = scanned();
        activity.findViewById(R.id.btn_clean).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(prefs().getBoolean(Preferences.LifeCycle.RETURN_TO_CLEANER));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AccessibilitySettingsService.class.getName(), started.getComponent().getClassName());

        // The user leaves for Settings and turns the service on.
        lastController().pause().stop();
        // Runs the waiting service with the intent the app started. For the first second, with the
        // service still off, it must not bring the cleaner back.
        ServiceController<AccessibilitySettingsService> waiting =
                Robolectric.buildService(AccessibilitySettingsService.class, started).create().startCommand(0, 1);
        idle(Duration.ofSeconds(1));
        assertNull(nextCleanerActivity());
        enableAccessibilityService();
        idle(Duration.ofSeconds(1));

        Intent back = nextCleanerActivity();
        assertEquals(State.SCAN_SCREEN_AUTO_START_CLEANUP.name(), back.getStringExtra("extraState"));
        assertFalse(prefs().getBoolean(Preferences.LifeCycle.RETURN_TO_CLEANER));
        // Once it has sent the cleaner back, the waiting service has stopped itself.
        assertTrue(shadowOf(waiting.get()).isStoppedBySelf());

        // Delivers the return intent to the existing activity, as when it comes back to the front;
        // the auto-start state must begin the cleanup without a second click.
        lastController().newIntent(back).restart().resume();
        idle(Duration.ofSeconds(2));
        assertEquals(State.CLEANING_OVERLAY, layoutState());
        assertEquals("com.example.big", nextSettingsPage());
    }

    @Test
    public void disabledForceStopCountsOnlyTheAppWhosePageIsOpen() throws Exception {
        enableAccessibilityService();
        // A third app using 10 MB, which the tests expect to be visited after Big and Small.
        runApp("com.example.tiny", "Tiny", 103, 10 * 1024);
        clean(scanned());
        assertEquals("com.example.big", nextSettingsPage());
        stopOnPage("Big");
        assertEquals("com.example.small", nextSettingsPage());

        // Big's page, drawn again with its button greyed out, does not count Small.
        AccessibilityNodeInfo greyed = node("Force stop", false);
        showWindow(node("Big", false), greyed);
        assertFalse(clicked(greyed));
        assertNull(nextSettingsPage());
        stopOnPage("Small");
        assertEquals("com.example.tiny", nextSettingsPage());

        // Tiny's own page with a greyed button: Tiny is stopped already.
        showWindow(node("Tiny", false), node("Force stop", false));
        assertNull(TerminatorController.getCurrent());
        assertEquals(90f, nextCleanerActivity().getFloatExtra("extraMemoryCleared", 0), 0.01);
    }

    @Test
    public void stopButtonEndsWithTheAppsStoppedSoFar() throws Exception {
        enableAccessibilityService();
        clean(scanned());
        nextSettingsPage();
        stopOnPage("Big");
        assertEquals("com.example.small", nextSettingsPage());

        // Stopping partway through keeps Big, which was already stopped, so 60 MB is reported and
        // no further page opens.
        overlay().findViewById(R.id.btn_stop).performClick();
        idle(Duration.ofSeconds(1));

        assertNull(TerminatorController.getCurrent());
        assertEquals(List.of("com.example.big"), StatsStore.getInstance(app).getPackages());
        assertEquals(60f, nextCleanerActivity().getFloatExtra("extraMemoryCleared", 0), 0.01);
        assertNull(nextSettingsPage());
        assertNull(overlay());
    }

    @Test
    public void screenOffEndsTheRunOnce() throws Exception {
        enableAccessibilityService();
        clean(scanned());
        nextSettingsPage();
        stopOnPage("Big");
        // Settings is in front; the system has reclaimed the cleaner's activity.
        lastController().pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();

        // Screen-off is sent twice; the second must not add a second celebration or a second
        // completion stat.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofSeconds(1));

        assertNull(TerminatorController.getCurrent());
        // The cleaner restarted, and the celebration opened once.
        List<String> opened = new java.util.ArrayList<>();
        // Counts every CleanerActivity intent left in the queue; the one without a state extra is
        // the plain restart.
        for (Intent intent; (intent = nextCleanerActivity()) != null; ) {
            opened.add(intent.getStringExtra("extraState"));
        }
        assertEquals(2, opened.size());
        assertTrue(opened.contains(null) && opened.contains(State.CELEBRATION_SCREEN.name()));
        assertEquals(List.of("com.example.big"), StatsStore.getInstance(app).getPackages());
        int completions = 0;
        for (String stat : stats()) {
            completions += stat.contains("action=complete") && stat.contains("type=cleanup") ? 1 : 0;
        }
        assertEquals(1, completions);
    }
}
