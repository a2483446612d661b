/*
 * Robolectric tests of the scan screen. Each test starts apps or processes through the base class,
 * launches an activated CleanerActivity and waits until the shared RunningAppsProvider has a
 * snapshot and enough simulated time has passed for the result to show. The tests then read the
 * result list, its title, the layout state and recorded stats events. The adapter holds one item
 * more than the apps it lists, so app rows are read from position 1. rescan asks that same
 * provider for a fresh scan, so a test can check what a later scan reports without relaunching.
 */
package me.everything.cleaner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.everything.cleaner.activities.CleanerActivity;
import me.everything.cleaner.core.LayoutController.State;
import me.everything.cleaner.core.cleaner.AppInfo;
import unnamed.BoosterDatabase;
import unnamed.RunningAppsProvider;
import unnamed.RunningAppsSnapshot;
import unnamed.UiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends CleanerTestBase {

    /** Launches the activated app and waits until the scan's list, title and Clean button are in. */
    private CleanerActivity scan() throws Exception {
        activate();
        CleanerActivity activity = launch();
        idleUntil(() -> UiState.getInstance().getRunningApps().getSnapshot() != null);
        // A snapshot alone is not enough, because the list is filled only once the scan animation
        // ends (see the animation test below). The ten extra seconds of simulated time cover that.
        idle(Duration.ofSeconds(10));
        return activity;
    }

    private static RecyclerView list(CleanerActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.scan_results_list);
    }

    private static String rowText(CleanerActivity activity, int position, int id) {
        RecyclerView list = list(activity);
        // This works only for rows that are laid out, since RecyclerView has a view holder only
        // for bound, attached positions.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String title(CleanerActivity activity) {
        // The lookup is scoped to the title container because each row also uses R.id.title, as
        // the row reads in the first test show.
        return ((TextView) activity.findViewById(R.id.scan_result_title_container).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Names come back in getAllApps order, so a test can check where a package sits in a scan.
     */
    private static List<String> packages(RunningAppsSnapshot snapshot) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : snapshot.getAllApps()) {
            names.add(app.getPackageName());
        }
        return names;
    }

    private static RunningAppsSnapshot rescan() throws Exception {
        final RunningAppsProvider provider = UiState.getInstance().getRunningApps();
        // The test waits for a snapshot after refresh and returns it as the result of this scan.
        provider.refresh();
        idleUntil(() -> provider.getSnapshot() != null);
        return provider.getSnapshot();
    }

    @Test
    public void scanListsTheAppsToStopLargestFirst() throws Exception {
        // The last argument is in KB: 60 * 1024 shows as "60.00 MB".
        runApp("com.example.small", "Small", 101, 20 * 1024);
        runApp("com.example.big", "Big", 102, 60 * 1024);
        runApp("com.android.systemui", "System UI", 103, 90 * 1024);
        CleanerActivity activity = scan();

        // Three items cover the extra first item plus Big and Small, so the System UI package is
        // not listed. Big (60 MB) sorts before Small (20 MB). The title sums 60 + 20 = 80 MB for 2
        // apps, and the complete event lists the packages in that same order.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("Big", rowText(activity, 1, R.id.title));
        assertEquals("60.00 MB", rowText(activity, 1, R.id.app_memory));
        assertEquals("Small", rowText(activity, 2, R.id.title));
        assertEquals("2 apps · 80 MB", title(activity));
        assertTrue(activity.findViewById(R.id.btn_clean).isShown());
        assertTrue(anyStat("type=scan", "action=start"));
        assertTrue(anyStat("type=scan", "action=complete", "packagenames={com.example.big,com.example.small}"));
    }

    @Test
    public void untickedAppKeepsRunningInTheNextScan() throws Exception {
        runApp("com.example.small", "Small", 101, 20 * 1024);
        runApp("com.example.big", "Big", 102, 60 * 1024);
        CleanerActivity activity = scan();

        // Unticking Big's checkbox leaves only Small selected, so the title drops to 1 app and 20
        // MB.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals("1 app · 20 MB", title(activity));

        // The test rescans until a scan puts com.example.big at index 1 of all apps while exactly
        // one app is visible. The unticked app is still reported, but not as visible.
        idleUntil(() -> {
            RunningAppsSnapshot snapshot = rescan();
            return packages(snapshot).get(1).equals("com.example.big") && snapshot.getVisibleApps().size() == 1;
        });
    }

    @Test
    public void packageWithTwoProcessesShowsTheirSum() throws Exception {
        runApp("com.example.big", "Big", 102, 60 * 1024);
        // A second pid under the same package is merged into one row. The count is 2 (the extra
        // item plus Big), and the memory is 60 + 30 = 90.00 MB.
        runProcess("com.example.big", 104, 30 * 1024);
        CleanerActivity activity = scan();

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("90.00 MB", rowText(activity, 1, R.id.app_memory));
    }

    @Test
    public void recentlyStoppedAppIsLeftOutUntilItGrows() throws Exception {
        runApp("com.example.big", "Big", 102, 100 * 1024);
        launch();
        // Big's record is saved from the first scan, and later scans then leave Big out. Raising
        // the memory for pid 102 from 100 * 1024 to 115 * 1024 makes the next scan list it again.
        BoosterDatabase.getInstance(app).saveAppInfos(rescan().getAllApps());

        idleUntil(() -> rescan().getAllApps().isEmpty());

        PSS.put(102, 115 * 1024);
        assertEquals(1, rescan().getAllApps().size());
    }

    @Test
    public void nothingToStopShowsTheAlreadyOptimizedScreen() throws Exception {
        // Only the System UI package runs, and the first test shows it is never listed. That
        // leaves nothing to stop.
        runApp("com.android.systemui", "System UI", 103, 90 * 1024);
        scan();
        assertEquals(State.ALREADY_OPTIMIZED_CELEBRATION_SCREEN, layoutState());
    }

    @Test
    public void cleanWithNoAppSelectedShowsTheToastAndStartsNothing() throws Exception {
        runApp("com.example.big", "Big", 102, 60 * 1024);
        CleanerActivity activity = scan();

        // Clicking the row itself, not only its checkbox, unselects Big. That leaves no app
        // selected.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(activity.getString(R.string.scan_result_title_no_apps_selected), title(activity));
        activity.findViewById(R.id.btn_clean).performClick();

        assertEquals(activity.getString(R.string.no_apps_selected_msg), ShadowToast.getTextOfLatestToast());
        // Clean with nothing selected only shows the toast. No activity starts, the button stays
        // enabled and the screen stays on SCAN_SCREEN.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.btn_clean).isEnabled());
        assertEquals(State.SCAN_SCREEN, layoutState());
    }

    @Test
    public void resultBeforeTheScanAnimationEndsFillsTheListOnceWhenItEnds() throws Exception {
        runApp("com.example.big", "Big", 102, 60 * 1024);
        activate();
        CleanerActivity activity = launch();
        // A one-element array lets the anonymous observer count onChanged calls through a final
        // local.
        final int[] fills = {0};
        list(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                fills[0]++;
            }
        });
        idleUntil(() -> UiState.getInstance().getRunningApps().getSnapshot() != null);
        // The scan result is already there, but the list is not filled yet.
        assertEquals(0, fills[0]);

        idle(Duration.ofSeconds(10));
        // After the animation time, the list is filled exactly once.
        assertEquals(1, fills[0]);
        assertEquals("Big", rowText(activity, 1, R.id.title));
    }

    @Test
    public void leavingDuringTheIntroStartsNoScanResults() throws Exception {
        runApp("com.example.big", "Big", 102, 60 * 1024);
        activate();
        View memory = launch().findViewById(R.id.mem_info_container);
        // After 200 ms of intro, the activity is torn down. The memory container must still be
        // INVISIBLE, meaning no scan result was shown.
        idle(Duration.ofMillis(200));
        lastController().pause().stop().destroy();
        assertEquals(View.INVISIBLE, memory.getVisibility());
    }

    @Test
    public void leavingAfterTheScanStopsTheRings() throws Exception {
        runApp("com.example.big", "Big", 102, 60 * 1024);
        // The rings come from a finished scan. After the lifecycle ends they are checked with the
        // base class's assertStill.
        View ring = scan().findViewById(R.id.ring1);
        lastController().pause().stop().destroy();
        assertStill(ring);
    }
}
