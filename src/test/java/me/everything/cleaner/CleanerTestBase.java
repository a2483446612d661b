/*
 * Shared base for the app's Robolectric tests, run on one fixed screen configuration with
 * ActivityManager shadowed so that per-process memory comes from the PSS map. runApp and
 * runProcess fake installed packages, running processes and device memory. launch records each
 * activity controller so that resetAppStatics can finish it after the test. idle, idleUntil and
 * assertStill drive the main looper's clock; stats and anyStat read back the events the stats
 * sender logged.
 */
package me.everything.cleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController;
import me.everything.cleaner.core.Preferences;
import unnamed.AppController;
import unnamed.BoosterDatabase;
import unnamed.StatsStore;
import unnamed.TerminatorController;
import unnamed.UiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the device's running apps and memory, the activity's lifecycle, waiting for
 * the app's background threads, and the stats the app sent. Robolectric keeps the app's statics
 * from one test to the next, so each test ends by putting them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CleanerTestBase.ShadowProcessMemory.class)
public abstract class CleanerTestBase {

    /** PSS in KB of each running pid. */
    static final Map<Integer, Integer> PSS = new HashMap<>();

    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            // One MemoryInfo per pid, in the order of the request; a pid missing from PSS gets 0,
            // and only otherPss is set.
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = PSS.getOrDefault(pids[i], 0);
            }
            return infos;
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller launched in the test, in order. lastController uses the last one, and
     * resetAppStatics destroys whichever are still alive.
     */
    private final List<ActivityController<CleanerActivity>> activities = new ArrayList<>();
    /**
     * Grows with each runProcess call, because setProcesses replaces the shadow's whole list each
     * time it is called.
     */
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    /** Frames wait for the clock like any delayed task, so the app's looping animations let idle() end. */
    @Before
    public void delayFrames() {
        // At 16 ms per frame, each 50 ms step of idle runs about three frames.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    /**
     * Order matters here. Activities are destroyed and the looper run first, so their pending work
     * ends before the UI state, database and stats store are released and their static fields
     * nulled. PSS is cleared last because the map is static and shared by all tests.
     */
    @After
    public void resetAppStatics() throws Exception {
        for (ActivityController<CleanerActivity> controller : activities) {
            // A test may already have destroyed its activity, as the sparks and screen-off tests
            // do, so such controllers are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle(Duration.ofMillis(50));
        UiState.getInstance().release();
        BoosterDatabase.getInstance(app).close();
        StatsStore.getInstance(app).close();
        AppController.getInstance().getStatsSender().stopThread();
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(BoosterDatabase.class, "instance", null);
        setStatic(StatsStore.class, "instance", null);
        setStatic(TerminatorController.class, "current", null);
        PSS.clear();
    }

    /**
     * Writes a static field by reflection, even a private one. getDeclaredField only looks at that
     * exact class, so a wrong name throws NoSuchFieldException and fails the cleanup.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected Preferences prefs() {
        return AppController.getInstance().getPreferences();
    }

    /**
     * Tests that need the main screen call this before launch; notActivatedSendsNothing leaves it
     * out on purpose.
     */
    protected void activate() {
        prefs().putBoolean(Preferences.LifeCycle.IS_ACTIVATED, true);
    }

    /**
     * CleaningTest calls this before the scan; without it, clean asks the user to turn the service
     * on instead of starting the run.
     */
    protected void enableAccessibilityService() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "me.everything.cleaner/.services.CleanerAccessibilityService");
    }

    /** Installs a package and runs one process of it; memory in KB. */
    protected void runApp(String packageName, String label, int pid, int pssKb) {
        // The label is non-localized, so it is the name that CleaningTest's fake Settings pages
        // show for the app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        runProcess(packageName, pid, pssKb);
    }

    /**
     * pssKb goes into PSS for the shadow to report, while the process is appended to the running
     * list.
     */
    protected void runProcess(String packageName, int pid, int pssKb) {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        processes.add(process);
        PSS.put(pid, pssKb);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        // Total is 2048 MB and available is 1024 MB on each call. This is where CleaningTest's
        // expected used memory of 1024 and fraction of 0.5 come from.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2048L * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
    }

    protected CleanerActivity launch() {
        return launch(new Intent(app, CleanerActivity.class));
    }

    protected CleanerActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test gets it.
        ActivityController<CleanerActivity> controller = Robolectric.buildActivity(CleanerActivity.class, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    protected ActivityController<CleanerActivity> lastController() {
        // Throws if nothing has been launched in this test yet.
        return activities.get(activities.size() - 1);
    }

    /** Moves the clock on in small steps, so each step's animation frames run. */
    protected static void idle(Duration duration) {
        // Rounds up to whole 50 ms steps: 100 ms is two steps, 120 ms is three (at 0, 50 and 100),
        // and zero runs no step.
        for (long step = 0; step < duration.toMillis(); step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Fails if an animation still moves the view's scale or alpha within the next 1.7 s. */
    protected static void assertStill(View view) {
        final float scale = view.getScaleX();
        final float alpha = view.getAlpha();
        // Seventeen checks of 100 ms each make 1.7 s; the zero tolerance means any frame that
        // moves the view fails the test.
        for (int i = 0; i < 17; i++) {
            idle(Duration.ofMillis(100));
            assertEquals(scale, view.getScaleX(), 0f);
            assertEquals(alpha, view.getAlpha(), 0f);
        }
    }

    /** Runs the main looper, letting the app's background threads work, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds. That is 10 s of looper clock and about 5 s of real sleep before the
        // final assert fails with "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Real sleep gives threads that are not on the looper wall-clock time to finish their
            // work.
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** The stats the app sent, each as its event map's text. */
    protected static List<String> stats() {
        // Only VERBOSE entries under the StatsSender tag count; other levels from that tag are
        // dropped.
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsSender")) {
            if (item.type == Log.VERBOSE) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    /**
     * True only when a single stat holds every part. Parts spread over different stats do not
     * match. With no parts, any stat at all makes it true.
     */
    protected static boolean anyStat(String... parts) {
        for (String stat : stats()) {
            boolean all = true;
            for (String part : parts) {
                all &= stat.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    protected static LayoutController.State layoutState() {
        return UiState.getInstance().getLayoutController().getState();
    }
}
