/*
 * Drives a cleaning run over the list last set on RunningAppsProvider, kept in a static field
 * while it runs. run registers a screen-off receiver and the event bus, mutes audio and attaches
 * the overlay. Once the overlay is in place, each onAppStopped call counts one app and opens the
 * next. finish, reached after the last app or from pause, acts once: it releases the
 * registrations, saves and logs the result and opens the celebration screen.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController;
import me.everything.cleaner.core.Preferences;
import me.everything.cleaner.core.cleaner.AppInfo;
import me.everything.cleaner.core.cleaner.MemoryHelper;
import me.everything.cleaner.receivers.ScreenOffBroadcastReceiver;
import me.everything.cleaner.stats.StatConstants;
import me.everything.cleaner.ui.views.TerminatorOverlay;

/**
 * One cleaning run: opens each chosen app's page in Settings in turn, where the accessibility
 * service stops it, while the overlay animates; then stores the result and opens the celebration.
 */
public class TerminatorController {
    private static final String TAG = AppLog.getTag(TerminatorController.class);

    /**
     * The run under way, null when there is none.
     */
    private static TerminatorController current;

    private final Context appContext;
    private final ArrayList<AppInfo> apps;
    /**
     * Grows by one per stopped app, in the order of apps, so its size is the index of the app now
     * open.
     */
    private final List<AppInfo> stopped = new ArrayList<AppInfo>();
    private final ScreenOffBroadcastReceiver screenOffReceiver = new ScreenOffBroadcastReceiver();
    private TerminatorOverlay overlay;
    /**
     * Guards finish and onAppStopped, so a late stop callback or a second finish does nothing.
     */
    private boolean finished;

    private TerminatorController(Context appContext, ArrayList<AppInfo> apps) {
        this.appContext = appContext;
        this.apps = apps;
    }

    public static void start() {
        final Context appContext = AppController.getInstance().getContext();
        // The list is the same object held by RunningAppsProvider, used as it stands.
        current = new TerminatorController(appContext, UiState.getInstance().getRunningApps().getApps());
        current.run(new MemoryHelper(appContext));
    }

    public static TerminatorController getCurrent() {
        return current;
    }

    private void run(MemoryHelper memoryHelper) {
        AppLog.info(TAG, "Stopping ", apps.size(), " apps");
        // Registered before the overlay is attached; the overlay's entry animation ending is
        // signalled through OverlayClosedEvent.
        screenOffReceiver.register(this);
        EventPoster.register(this);
        SystemUtils.muteAudio(appContext);
        overlay = TerminatorOverlay.createAndAttach(appContext, this, memoryHelper);
    }

    /**
     * The overlay is in place: the apps animate and the first app's page opens.
     */
    public void onEventMainThread(OverlayClosedEvent event) {
        overlay.animateApps(apps);
        openNextApp();
    }

    /**
     * Told by the accessibility service that the app whose page is open has stopped.
     */
    public void onAppStopped() {
        if (finished) {
            return;
        }
        // The app just stopped is the one at index stopped.size(). With 3 apps and 1 stopped,
        // apps[1] is added and apps[2] opens next.
        stopped.add(apps.get(stopped.size()));
        openNextApp();
    }

    /**
     * The app whose page the run has open (or opens first).
     */
    public AppInfo getCurrentApp() {
        return apps.get(stopped.size());
    }

    private void openNextApp() {
        // All apps are done; with 3 apps this is reached after the third onAppStopped.
        if (stopped.size() == apps.size()) {
            finish();
            return;
        }
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + apps.get(stopped.size()).getPackageName()));
        // NEW_TASK is needed because the start uses the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * The stop button: no further app is opened, the run ends with the apps stopped so far.
     */
    public void pause() {
        finish();
    }

    public void finish() {
        if (finished) {
            return;
        }
        // Set first, so any further call returns at once.
        finished = true;
        current = null;
        screenOffReceiver.unregister();
        EventPoster.unregister(this);
        SystemUtils.unmuteAudio(appContext);

        // Only apps actually stopped are saved and queued for the daily report; after pause this
        // may be fewer than apps, or none.
        BoosterDatabase.getInstance(appContext).saveAppInfos(stopped);
        StatsStore.getInstance(appContext).addApps(stopped);

        float memoryCleared = 0f;
        for (AppInfo app : stopped) {
            // Freed memory is the sum of the stopped apps' PSS in MB; apps of 120.5 and 80 give
            // 200.5.
            memoryCleared += app.getTotalPssMb();
        }
        // A fresh reading taken after the stops, used for both the saved value and the celebration
        // extras.
        final MemoryHelper memoryAfter = new MemoryHelper(appContext);
        final Preferences preferences = AppController.getInstance().getPreferences();
        preferences.putLong(Preferences.Cleaner.LAST_CLEAN_TIME, System.currentTimeMillis());
        preferences.putFloat(Preferences.Cleaner.LAST_CLEAN_FINAL_USED_MEMORY_AMOUNT, memoryAfter.getUsedMemoryMb());

        final List<AppInfo> keptRunning = new ArrayList<AppInfo>();
        final RunningAppsSnapshot snapshot = UiState.getInstance().getRunningApps().getSnapshot();
        if (snapshot != null) {
            keptRunning.addAll(snapshot.getAllApps());
            // Kept-running apps are all scanned apps minus the visible ones, matched by AppInfo
            // equality. With no snapshot, while a refresh is under way, the list stays empty.
            keptRunning.removeAll(snapshot.getVisibleApps());
        }
        AppController.getInstance().getStatsSender().logCleanup(StatConstants.Action.COMPLETE, stopped, keptRunning);

        overlay.animateOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.hide();
            }
        });

        final Intent intent = new Intent(appContext, CleanerActivity.class);
        // CLEAR_TASK with NEW_TASK replaces CleanerActivity's existing task with the celebration
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extraState", LayoutController.State.CELEBRATION_SCREEN.name());
        intent.putExtra("extraMemoryCleared", memoryCleared);
        intent.putExtra("extraUsedMemory", memoryAfter.getUsedMemoryMb());
        intent.putExtra("extraMemoryPercentage", memoryAfter.getUsedFraction());
        appContext.startActivity(intent);
    }

    public Context getContext() {
        return appContext;
    }
}
