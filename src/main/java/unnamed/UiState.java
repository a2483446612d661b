/*
 * Holds process-wide UI state: the activity attached last, its inflater, one layout controller
 * reused across attaches until release, and a lazily created running-apps provider that release
 * does not clear.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController;
import me.everything.cleaner.core.cleaner.MemoryHelper;

/**
 * The UI's process-wide state: the attached activity, its layout controller and the running apps.
 */
public class UiState {

    private static final UiState instance = new UiState();

    private Context context;
    private LayoutInflater layoutInflater;
    private LayoutController layoutController;
    private RunningAppsProvider runningApps;

    public static UiState getInstance() {
        return instance;
    }

    public void attach(CleanerActivity activity) {
        context = activity;
        layoutInflater = activity.getLayoutInflater();
        // Created once per release cycle; later attaches reuse it and call attach again, so a
        // recreated activity keeps the controller that was built with the first activity.
        if (layoutController == null) {
            layoutController = new LayoutController(activity, layoutInflater);
        }
        layoutController.attach();
    }

    public void attachWithState(CleanerActivity activity, LayoutController.State state) {
        attach(activity);
        // restore runs after attach, with the new activity's inflater.
        layoutController.restore(layoutInflater, state);
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void release() {
        if (layoutController != null) {
            layoutController.detach();
        }
        // release clears the controller and the context but not the inflater or the running-apps
        // provider.
        layoutController = null;
        context = null;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public LayoutController getLayoutController() {
        return layoutController;
    }

    /**
     * Synchronized so that concurrent first calls create only one provider.
     */
    public synchronized RunningAppsProvider getRunningApps() {
        if (runningApps == null) {
            runningApps = new RunningAppsProvider();
        }
        return runningApps;
    }

    /**
     * The device's memory now.
     */
    public MemoryHelper getMemoryHelper() {
        return new MemoryHelper(context);
    }
}
