/*
 * Runs a small state machine that decides which screen fills the activity's content frame. Each
 * transition goes through changeState, which ignores repeats, builds the matching screen through
 * the factory or starts the cleaning overlay, posts a StatePair with the old and new state, and
 * records the new one. The splash screen arms a three-second main-thread timeout that moves on to
 * scan or sign-up depending on the stored activation flag. Transitions also arrive as bus events;
 * attach registers for them once, until a ScanStoppedEvent unregisters.
 */
package me.everything.cleaner.core;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import java.util.concurrent.TimeUnit;

import me.everything.cleaner.R;
import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.interfaces.ICleanerScreen;
import me.everything.cleaner.ui.ContentFrame;

import unnamed.AppController;
import unnamed.CleanerOnResumeEvent;
import unnamed.CleanerScreenFactory;
import unnamed.CleaningOverlayEvent;
import unnamed.DismissDialogEvent;
import unnamed.EventPoster;
import unnamed.LayoutStateHolder;
import unnamed.AppLog;
import unnamed.NoAppsToStopEvent;
import unnamed.ScanStoppedEvent;
import unnamed.SignUpCompletedEvent;
import unnamed.StatePair;
import unnamed.TerminatorController;

public class LayoutController {

    private static final String TAG = AppLog.getTag(LayoutController.class);

    public enum State {
        UNINITIALIZED, SPLASH_SCREEN, SIGN_UP_SCREEN, SCAN_SCREEN, SCAN_SCREEN_AUTO_START_CLEANUP, CLEANING_OVERLAY, CELEBRATION_SCREEN, ALREADY_OPTIMIZED_CELEBRATION_SCREEN
    }
    /**
     * Three seconds, that is 3000 ms.
     */
    private final static long splashDelayMillis = TimeUnit.SECONDS.toMillis(3L);

    /**
     * Starts as UNINITIALIZED, so the first change to any other state is never skipped as a
     * repeat.
     */
    private State state = State.UNINITIALIZED;
    /**
     * Bound to the main looper, so the splash runnable runs on the UI thread whichever thread
     * schedules it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final CleanerScreenFactory screenFactory;
    private final ContentFrame contentFrame;
    /**
     * Prevents a second registration with EventPoster; only a ScanStoppedEvent clears it.
     */
    private boolean registered;

    // After the splash delay, go to the scan screen if activated, otherwise to sign-up
    private final Runnable splashTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if( isActivated() ) {
                changeState(State.SCAN_SCREEN);
            }
            else {
                changeState(State.SIGN_UP_SCREEN);
            }
        }
    };

    public LayoutController(final CleanerActivity cleanerActivity, LayoutInflater layoutInflater) {
        this.screenFactory = new CleanerScreenFactory(layoutInflater);
        // Looked up once from the activity's current layout, so the frame belongs to that activity
        // instance.
        contentFrame = (ContentFrame) cleanerActivity.findViewById(R.id.content_frame);
    }

    public void setInitialState(State requestedState) {
        applyInitialState(requestedState);
    }

    /**
     * With no requested state, an activated user goes straight to scan and everyone else sees the
     * splash first; a requested state is applied as given.
     */
    private void applyInitialState(State requestedState) {
        if( requestedState == null ) {
            if( AppController.getInstance().getPreferences().getBoolean(Preferences.LifeCycle.IS_ACTIVATED) ) {
                changeState(State.SCAN_SCREEN);
            }
            else {
                changeState(State.SPLASH_SCREEN);
            }
        }
        else {
            changeState(requestedState);
        }
    }

    private boolean isActivated() {
        return AppController.getInstance().getPreferences().getBoolean(Preferences.LifeCycle.IS_ACTIVATED);
    }

    public State getState() {
        return state;
    }

    private void changeState(State newState) {
        // A repeat is dropped with a warning and no StatePair is posted; for example, SCAN_SCREEN
        // to SCAN_SCREEN does not rebuild the screen.
        if( this.state == newState ) {
            AppLog.warn(TAG, "Tried to change state to ", newState, " but state is already ", newState);
            return;
        }
        final State oldState = this.state;

        AppLog.debug(TAG, "oldState: ", oldState, " newState: ", newState);

        switch(newState) {
            case SPLASH_SCREEN:
                showSplashScreen();
                break;
            case SIGN_UP_SCREEN:
                showScreen(ICleanerScreen.CleanerScreen.SIGN_UP_SCREEN);
                break;
            // No new screen is shown for this state, so the current screen stays, but the state
            // still changes and the event is still posted.
            case SCAN_SCREEN_AUTO_START_CLEANUP:
                break;
            case SCAN_SCREEN:
                showScreen(ICleanerScreen.CleanerScreen.SCAN_SCREEN);
                break;
            case CLEANING_OVERLAY:
                startCleaningOverlay();
                break;
            case CELEBRATION_SCREEN:
                showScreen(ICleanerScreen.CleanerScreen.CELEBRATION_SCREEN);
                break;
            case ALREADY_OPTIMIZED_CELEBRATION_SCREEN:
                showScreen(ICleanerScreen.CleanerScreen.ALREADY_OPTIMIZED_CELEBRATION_SCREEN);
                break;
            default:
                break;

        }

        // Posted after the screen is shown and before the field is updated; the pair carries the
        // old state captured above.
        EventPoster.post(new StatePair(oldState, newState));
        this.state = newState;
    }

    private void showSplashScreen() {
        // The state is set here because the LayoutStateHolder handler also calls this method
        // directly, bypassing changeState and its StatePair.
        state = State.SPLASH_SCREEN;
        showScreen(ICleanerScreen.CleanerScreen.SPLASH_SCREEN);
        scheduleSplashTimeout();
    }

    private void showScreen(ICleanerScreen.CleanerScreen screenType) {
        // Every call builds a new screen instance; nothing is reused between transitions.
        contentFrame.setScreen(screenFactory.createScreen(contentFrame, screenType));
    }

    private void scheduleSplashTimeout() {
        AppLog.debug(TAG, "Setting splash screen handler");
        // Removing first keeps at most one timeout pending, so each resume restarts the full 3000
        // ms countdown instead of adding a second one.
        handler.removeCallbacks(splashTimeoutRunnable);
        handler.postDelayed(splashTimeoutRunnable, splashDelayMillis);
    }

    private void startCleaningOverlay() {
        TerminatorController.start();
    }

    /**
     * A null state shows the splash even when the current state is already SPLASH_SCREEN, because
     * this path skips the repeat check.
     */
    public void onEventMainThread(final LayoutStateHolder event) {
        final State state = event.getState();
        if( state != null ) {
            changeState(state);
        }
        else {
            showSplashScreen();
        }
    }

    public void restore(LayoutInflater layoutInflater, State initialState) {
        screenFactory.setInflater(layoutInflater);
        // Resetting to UNINITIALIZED first makes the next transition differ from the current
        // state. For example, with state SCAN_SCREEN, a null request and an activated user, the
        // states go SCAN, UNINITIALIZED, SCAN, and the scan screen is rebuilt with the new
        // inflater. A non-null request equal to the current state is still skipped.
        if( initialState == null ) {
            changeState(State.UNINITIALIZED);
        }
        applyInitialState(initialState);
    }

    public void attach() {
        if( !registered ) {
            EventPoster.register(this);
            registered = true;
        }
        // The current screen is hidden on every attach, whether or not registration happened.
        contentFrame.hideScreen();
    }

    public void onEventMainThread(CleanerOnResumeEvent event) {
        AppLog.debug(TAG, "CleanerOnResumeEvent ", state);
        // In SPLASH_SCREEN the countdown cancelled on pause is re-armed; in UNINITIALIZED the
        // splash starts; any other state keeps its screen.
        switch (state) {
            case SPLASH_SCREEN:
                scheduleSplashTimeout();
                break;
            case UNINITIALIZED:
                changeState(State.SPLASH_SCREEN);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(final DismissDialogEvent event) {
        if( handler != null ) {
            handler.removeCallbacks(splashTimeoutRunnable);
        }
    }

    /**
     * After this, no bus events reach the controller until attach registers it again.
     */
    public void onEvent(final ScanStoppedEvent event) {
        AppLog.debug(TAG, "Unregistering from EventBus");
        EventPoster.unregister(this);
        registered = false;
    }

    public void detach() {
        // Only the frame is cleared; the state and the event registration stay as they were.
        contentFrame.clearScreen();
    }

    public void onEventMainThread(SignUpCompletedEvent event) {
        changeState(State.SCAN_SCREEN);
    }

    public void onEventMainThread(CleaningOverlayEvent event) {
        changeState(State.CLEANING_OVERLAY);
    }

    public void onEventMainThread(NoAppsToStopEvent event) {
        changeState(State.ALREADY_OPTIMIZED_CELEBRATION_SCREEN);
    }

}
